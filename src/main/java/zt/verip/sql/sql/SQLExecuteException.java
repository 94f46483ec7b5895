/*
 * Unchecked exception, so no throws clause is needed; the four constructors only pass message and
 * cause on to RuntimeException.
 */
package zt.verip.sql.sql;

public class SQLExecuteException extends RuntimeException
{
	private static final long serialVersionUID = 6441734880700030659L;

	public SQLExecuteException()
	{
	}

	public SQLExecuteException(String message)
	{
		super(message);
	}

	public SQLExecuteException(Throwable cause)
	{
		super(cause);
	}

	public SQLExecuteException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
