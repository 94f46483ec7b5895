/*
 * Constant holder for national character type codes; the private constructor prevents instances.
 */
package zt.verip.sql.sql;

public final class Type
{
  public static final int NCHAR = -8;
  public static final int NVARCHAR = -9;
  public static final int NTEXT = -10;

  private Type()
  {
  }
}
