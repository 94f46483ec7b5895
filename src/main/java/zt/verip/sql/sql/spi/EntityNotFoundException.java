package zt.verip.sql.sql.spi;

/**
 * Thrown by find when no row has the given key.
 */
public class EntityNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of find need not declare it.
     */
    public EntityNotFoundException(String message)
    {
        super(message);
    }
}
