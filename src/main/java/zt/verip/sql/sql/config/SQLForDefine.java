/*
 * Holds a user-written SQL string and returns it as DDL, or an empty string when none was set.
 */
package zt.verip.sql.sql.config;

/**
 * SQL定义类 : 用于用户直接定义SQL操作
 *
 */
public class SQLForDefine
{
	/**
	 * 构造函数
	 */
	public SQLForDefine()
	{
		
	}
	
	String sql=null;
	
	public SQLForDefine(String ds)
	{
		this.sql=ds;
	}
	
	public String getDDL()
	{
		return sql==null?"":sql;
	}
}
