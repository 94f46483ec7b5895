/*
 * Builds a new ZTConnectionPool from the given properties on every call.
 */
package zt.verip.sql.sql.pool;

import java.util.Properties;

/**
 * <p>
 * 连接池创建工厂
 */
public class ZTConnectionPoolFactory {

	public static ZTConnectionPool createConnectionPool(Properties prop) {

		return new ZTConnectionPool(prop);
	}

}
