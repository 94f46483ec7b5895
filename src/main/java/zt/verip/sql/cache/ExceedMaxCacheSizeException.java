/*
 * Checked exception declared by ICache.addObject; its four constructors only pass the message and
 * cause on to Exception.
 */
package zt.verip.sql.cache;

public class ExceedMaxCacheSizeException extends Exception
{
	private static final long serialVersionUID = -1847513693945381835L;

	public ExceedMaxCacheSizeException()
	{
	}

	public ExceedMaxCacheSizeException(String message)
	{
		super(message);
	}

	public ExceedMaxCacheSizeException(Throwable cause)
	{
		super(cause);
	}

	public ExceedMaxCacheSizeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
