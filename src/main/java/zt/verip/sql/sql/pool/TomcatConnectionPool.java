/*
 * Gets connections from a DataSource that init looks up by the context's jndi name. init must run
 * first: until then ds is null, and getConnection catches the resulting exception and returns
 * null. A failed lookup prints the stack trace and throws a RuntimeException naming the config.
 * The no-argument getConnection turns auto-commit off.
 */
package zt.verip.sql.sql.pool;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import zt.verip.sql.config.DBContextConfig;

/**
 * 容器数据源连接池: the container's DataSource, found by the context's jndi name through the
 * default InitialContext.
 */
public class TomcatConnectionPool implements ConnectionPool {
    private DataSource ds = null;

    public void init(DBContextConfig dbcc) {
        try {
            ds = (DataSource) new InitialContext().lookup(dbcc.getJndi());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Fail!!Connect to Database Failed!!" + dbcc);
        }
    }

    public Connection getConnection() {
        return getConnection(false);
    }

    /**
     * Any failure, whether getting the connection or setting auto-commit, is caught and gives
     * null, so callers must check for null.
     */
    public Connection getConnection(boolean autocommit) {
        try {
            Connection conn = ds.getConnection();
            conn.setAutoCommit(autocommit);
            return conn;
        } catch (Exception e) {
            return null;
        }
    }
}
