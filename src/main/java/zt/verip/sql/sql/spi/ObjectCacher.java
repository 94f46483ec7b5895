/*
 * Declares an empty public class with no fields or methods.
 */
package zt.verip.sql.sql.spi;

public class ObjectCacher {
}
