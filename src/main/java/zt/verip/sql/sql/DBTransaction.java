/*
 * Transaction control for a manager: begin, commit or roll back, and reach its JDBC connection.
 */
package zt.verip.sql.sql;

import java.sql.Connection;

import zt.verip.sql.sql.spi.TempCacheObject;

/**
 * 数据库事务管理接口<br>
 * <br>
 * 主要定义了事务管理的基本操作
 * <p>
 */
public interface DBTransaction {
	void begin();
	void commit();
	void rollback();
	boolean isBegin();
	Connection getConnection();
	
	void addCacheObject(TempCacheObject tco);
}
