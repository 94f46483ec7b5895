/*
 * Declares an empty public class with no fields or methods.
 */
package zt.verip.sql.sql;

public class QueryParam
{
}
