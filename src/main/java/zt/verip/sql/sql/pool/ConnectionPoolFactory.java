package zt.verip.sql.sql.pool;

import java.util.Hashtable;

import zt.verip.commons.GlobalContext;
import zt.verip.sql.config.DBContextConfig;
import zt.verip.sql.config.TripConfigFactory;

/**
 * 提供一个连接池管理的工厂方法，外部对象可通过此方法获取已配置好的连接池对象
 *  单实例
 */
public class ConnectionPoolFactory {
	//单实例
	private static ConnectionPoolFactory instance;
	
	//按上下文名称缓存的连接池
	private Hashtable<String,ConnectionPool> pools = new Hashtable<String,ConnectionPool>();
	
	/**
	 * 单实例管理
	 * @return
	 */
	public static synchronized ConnectionPoolFactory getInstance() {
		if(instance == null)
			instance = new ConnectionPoolFactory();
		return (instance);
	}
	
	/**
	 * 私有构造方法
	 */
	private ConnectionPoolFactory() {
		
	}
	
	/**
	 * 通过数据库参数配置，创建数据库连接池
	 * @param contextName
	 * @return
	 */
	public synchronized ConnectionPool getPool(String contextName){
		//已存在ConnectionPool 直接返回
		if(pools.containsKey(contextName)){
			// Pools are cached per context name, so init runs once per name and later calls reuse
			// the same instance.
			return pools.get(contextName);
		}
		
		DBContextConfig dbcc = TripConfigFactory.getTripConfig().getDBConfig(contextName);
		
		ConnectionPool p = null;
		try {
			//不存在该ContextConfig,使用默认配置
			if(dbcc == null) {
				// An unknown context name falls back to the "default" config but is cached under
				// the requested name.
				dbcc = TripConfigFactory.getTripConfig().getDBConfig("default");
				System.out.println("[WARNING] DatabaseContext:"+contextName+" is not configed. using default Config!");
			}
			//按配置的类名反射创建连接池
			 p = (ConnectionPool)Class.forName(dbcc.getClassName()).newInstance();
			 //将配置属性赋予对应的连接池
			 p.init(dbcc);
			//加入连接池列表
			pools.put(contextName, p);
		}catch(Exception e) {
			// On any failure nothing is cached and null is returned, so the next call for this
			// name retries the whole creation.
			System.out.println("[ERROR POOL] "+contextName+"/CONFIG:\r\n"+dbcc+"\r\n");
			if(GlobalContext.getInstance().isDebug()) {
				e.printStackTrace();
			}
		}
		
		// The check and the put run under one lock, so threads asking at once for a new name share
		// one pool.
		return p;
	}

}
