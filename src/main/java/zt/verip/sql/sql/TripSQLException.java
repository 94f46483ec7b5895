/*
 * Unchecked base exception that TrasnactionNeedException extends; the constructors only hand
 * message and cause to RuntimeException.
 */
package zt.verip.sql.sql;

public class TripSQLException extends RuntimeException
{
  private static final long serialVersionUID = 6913440513639352504L;

  public TripSQLException()
  {
  }

  public TripSQLException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public TripSQLException(String message)
  {
    super(message);
  }

  public TripSQLException(Throwable cause)
  {
    super(cause);
  }
}
