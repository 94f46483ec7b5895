package zt.verip.sql.cache;

/**
 * Thrown when a cache holds no object under the key.
 */
public class ObjectNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers must handle a lookup miss explicitly.
	 */
	public ObjectNotFoundException(String message)
	{
		super(message);
	}
}
