/*
 * Subclass of TripSQLException, so it is unchecked and is caught by any catch of TripSQLException;
 * its constructors only forward message and cause.
 */
package zt.verip.sql.sql;

public class TrasnactionNeedException extends TripSQLException
{
	private static final long serialVersionUID = -7695012148130227029L;

	public TrasnactionNeedException()
	{
	}

	public TrasnactionNeedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TrasnactionNeedException(String message)
	{
		super(message);
	}

	public TrasnactionNeedException(Throwable cause)
	{
		super(cause);
	}
}
