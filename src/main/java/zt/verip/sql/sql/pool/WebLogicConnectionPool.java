/*
 * Gets connections from a DataSource found through JNDI instead of keeping its own pool. init
 * first builds the naming context from the config's properties into ctx, then looks up the
 * config's JNDI name there, so the two steps must run in that order. The no-argument getConnection
 * turns auto-commit off. In both getConnection methods any failure, including a null ds before
 * init, returns null.
 */
package zt.verip.sql.sql.pool;

import java.sql.Connection;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import zt.verip.sql.config.DBContextConfig;

public class WebLogicConnectionPool implements ConnectionPool {
    
    private Context ctx = null;
    
    public Connection getConnection() {
        try {
            Connection conn = ds.getConnection();
            conn.setAutoCommit(false);
            return conn;
        }
        catch(Exception e) {
            return null;
        }
    }

    public Connection getConnection(boolean autocommit) {
        try {
            Connection conn = ds.getConnection();
            conn.setAutoCommit(autocommit);
            return conn;
        }catch(Exception e) {
            return null;
        }
    }

    private DataSource ds = null;

    public void init(DBContextConfig dbcc) {
        try {
            initialContext(dbcc.getProp());
            ds = (DataSource) ctx.lookup(dbcc.getJndi());
        }catch(Exception ex) {
           ex.printStackTrace();
           throw new RuntimeException("Fail!!Connect to Database Failed!!"+dbcc);
        }
    }

    /**
     * Maps context.fac and context.url to the standard naming factory and provider keys.
     * Credentials are set only when context.user is present, with a missing password sent as an
     * empty string. Because Properties rejects null values, an absent context.fac or context.url
     * throws at put; that exception is printed with the server URL and rethrown.
     */
    private void initialContext(Properties prop) throws Exception {

        String url = prop.getProperty("context.url");
        String user = prop.getProperty("context.user");
        String password = prop.getProperty("context.pass");
        Properties properties = null;
        try {
            properties = new Properties();
            
            
            properties.put("java.naming.factory.initial", prop.getProperty("context.fac"));
            properties.put("java.naming.provider.url", url);
            if (user != null) {
                properties.put("java.naming.security.principal", user);
                properties.put("java.naming.security.credentials", ((password == null) ? "" : password));
            }
            ctx = new InitialContext(properties);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to connect to WebLogic server at " + url);
            System.out.println("Please make sure that the server is running." + e);
            throw e;
        }
    }

}
