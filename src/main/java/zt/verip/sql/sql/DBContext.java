package zt.verip.sql.sql;

import java.util.Hashtable;

import zt.verip.sql.sql.spi.TripDBObjectManagerFactory;

/**
 * 数据库环境<br>
 * <br>
 * 按上下文名缓存数据对象管理工厂<br>
 * <p>
 */
public class DBContext {

	/**
	 * A null or empty name maps to "default", so both share one factory.
	 */
	public static DBObjectManagerFactory createDBFactory(String contextName) {
		if (contextName == null || "".equals(contextName)) {
			contextName = "default";
		}
		return getInstance().createDBContextFactory(contextName);
	}

	private static DBContext instance = new DBContext();

	private Hashtable<String, DBObjectManagerFactory> factories = new Hashtable<String, DBObjectManagerFactory>();

	public static DBContext getInstance() {
		return instance;
	}

	/**
	 * The check and the put run under one lock, so threads asking for the same name at once all
	 * get the one factory built for it.
	 */
	public synchronized DBObjectManagerFactory createDBContextFactory(String contextName) {
		if (factories.containsKey(contextName)) {
			return factories.get(contextName);
		}
		DBObjectManagerFactory fac = new TripDBObjectManagerFactory(contextName);
		factories.put(contextName, fac);
		return fac;
	}
}
