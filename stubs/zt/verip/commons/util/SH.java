package zt.verip.commons.util;

/**
 * Stand-in for the host framework's short name of StringHelper.
 */
public class SH extends StringHelper {
}
