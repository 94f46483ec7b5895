/*
 * Adapts ZTConnectionPool to the ConnectionPool interface: init builds the pool from the config's
 * properties, and both getConnection methods hand requests to it. A full pool or a driver error is
 * printed and returns null instead of a connection.
 */
package zt.verip.sql.sql.pool;

import java.sql.Connection;
import java.sql.SQLException;

import zt.verip.sql.config.DBContextConfig;

/**
 * APPLICATION自带连接池管理类
 * 
 */
public class ApplicationConnectionPool implements ConnectionPool {

	public Connection getConnection() {
		try {
			return pool.getConnection();
		}catch(PoolFullException e) {
			System.out.println(e.getMessage());
		}catch(SQLException e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

	public Connection getConnection(boolean autocommit) {
		try {
			return pool.getConnection(autocommit);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		}
	}
	
	private ZTConnectionPool pool = null;

	/**
	 * Must run before any getConnection call, since pool is null until it succeeds; a failure is
	 * printed and rethrown as RuntimeException that includes the config.
	 */
	public void init(DBContextConfig dbcc) {
		try {
			pool = ZTConnectionPoolFactory.createConnectionPool(dbcc.getProp());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Fail!! ZTPool Connect to Database Failed!!" + dbcc);
		}
	}

}
