package zt.verip.sql.sql.pool;

import java.sql.Connection;

import zt.verip.sql.config.DBContextConfig;

/**
 * 数据库连接池
 * 反射配置--运行时创建
 */
public interface ConnectionPool{
	
	/**
	 * 初始化连接池
	 * @param dbcc  数据源配置
	 */
	public void init(DBContextConfig dbcc);
	
    /**
     * 获取数据库连接
     * @return 数据库连接
     */
    public Connection getConnection();
    
    /**
     * 获取数据库连接
     * @param autocommit 是否自动提交
     * @return 数据库连接
     */
    public Connection getConnection(boolean autocommit);
    
}
