package zt.verip.sql.cache;

/**
 * Thrown when a key is added to a cache that already holds it.
 */
public class DuplicateKeyException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller that adds to a cache has to handle a clash.
	 */
	public DuplicateKeyException(String message)
	{
		super(message);
	}
}
