package zt.verip.commons.util;

/**
 * Stand-in for the host framework's string helper.
 */
public class StringHelper {
	/**
	 * Replaces every occurrence of the literal text.
	 */
	public static String $replace(String s, String from, String to) {
		return (s == null) ? null : s.replace(from, to);
	}
}
