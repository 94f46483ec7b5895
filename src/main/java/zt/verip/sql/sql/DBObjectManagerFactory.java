package zt.verip.sql.sql;

/**
 * 数据对象管理工厂
 *
 */
public interface DBObjectManagerFactory {
	/**
	 * 创建一个对象管理器
	 * @return
	 */
	DBObjectManager createManager();

	/**
	 * 创建一个带缓存的管理器
	 * @return
	 */
	DBObjectManager createCachedManager();
	
	/**
	 * 关闭所有
	 */
	void closeAll();
	
	/**
	 * 此数据库工厂状态
	 * @return
	 */
	DBFactoryStatus getStatus();
	
	/**
	 * 获取其配置上下文
	 * @return
	 */
	String getContext();
}
