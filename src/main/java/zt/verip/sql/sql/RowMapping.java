/*
 * Turns the current ResultSet row into one result object, as Query's mappers do.
 */
package zt.verip.sql.sql;

import java.sql.ResultSet;

public abstract interface RowMapping
{
  public abstract Object mapping(ResultSet rs)
    throws Exception;
}
