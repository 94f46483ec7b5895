/*
 * Checked exception ZTConnectionPool throws when its busy connections have reached the maximum, so
 * callers must catch or declare it.
 */
package zt.verip.sql.sql.pool;

public class PoolFullException extends Exception {
    private static final long serialVersionUID = 1008532150860264027L;

    public PoolFullException() {
        super();
    }

    public PoolFullException(String message) {
        super(message);
    }

    public PoolFullException(String message, Throwable cause) {
        super(message, cause);
    }

    public PoolFullException(Throwable cause) {
        super(cause);
    }

    
}
