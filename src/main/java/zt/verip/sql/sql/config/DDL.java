/*
 * Builds a TableForDefine from an annotated entity class, then runs its CREATE statement and any
 * initialization SQL on a connection. The constructor collects each declared field that has a
 * Column annotation and sorts the columns by their position in the class's ENTITY_FIELDS list.
 * executeDDL reads the product name, picks the dialect through ddlsql, and runs each statement
 * separately, logging failures and carrying on.
 */
package zt.verip.sql.sql.config;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.ZT;
import zt.verip.commons.beans.BeanHelper;
import zt.verip.sql.sql.PK;

public class DDL
{
	
	zt.verip.sql.sql.Table table = null;
	
	Class<?> clz = null;
	
	TableForDefine TD = null;

	public DDL(Class<?> c, zt.verip.sql.sql.Table tb)
	{
		clz = c;
		table = tb;
		String[] allfs = BeanHelper.strsval(c, "ENTITY_FIELDS").split(",");
		TD = new TableForDefine();
		TD.tableName = tb.name();
		if(TD.tableName == null || "".equals(TD.tableName))
		{
			// Without a table name, the simple class name is used, as ParseEntity does: User gives
			// User.
			TD.tableName = c.getSimpleName();
		}
		TD.charset = tb.charset();
		Field[] fs = c.getDeclaredFields();
		for(int i = 0; i < fs.length; i ++ )
		{
			zt.verip.sql.sql.Column cl = fs[i].getAnnotation(zt.verip.sql.sql.Column.class);
			PK pk = fs[i].getAnnotation(PK.class);
			if(cl != null)
			{
				ColumnForDefine cd = new ColumnForDefine(fs[i], cl, pk);
				// The position comes from cl.field() and not from the Java field name, so a column
				// whose annotation leaves field empty gets the position of an unlisted name.
				cd.setShoworder(getOd(cl.field(), allfs));
				TD.addColumn(cd);
			}
		}
		Collections.sort(TD.column);
	}
	
	/**
	 * Returns the 1-based position of f in allfs, or allfs.length when f is absent, because the
	 * counter keeps rising to the end. With id,name,age, name gives 2 and an unknown name gives 3,
	 * tying with age.
	 */
	private int getOd(String f, String[] allfs)
	{
		int i = 0;
		for(String s:allfs)
		{
			i ++;
			if(f.equals(s))
			{
				break;
			}
		}
		return i;
	}
	
	/**
	 * Matches lowercase substrings as ColumnForDefine.getDBType does, but returns null for a
	 * database that matches nothing.
	 */
	String ddlsql(String type)
	{
		if(type.indexOf("mysql") >= 0)
		{
			return TD.getDDLMysql();
		}
		else if(type.indexOf("oracle") >= 0)
		{
			return TD.getDDLOracle();
		}
		else if(type.indexOf("postgres") >= 0)
		{
			return TD.getDDLPGSQL();
		}
		else if((type.indexOf("sqlserver") >= 0) || (type.indexOf("microsoft sql server") >= 0) ||
				(type.indexOf("mssql") >= 0))
		{
			return TD.getDDLSQLServer();
		}
		return null;
	}
	
	void executeDDL(Connection conn)
	{
		// 执行错误时不管
		try
		{
			DatabaseMetaData md = conn.getMetaData();
			// Lowercased because the dialect tests in ddlsql look for lowercase substrings.
			String name = md.getDatabaseProductName().toLowerCase();
			String ddl = ddlsql(name);
			List<String> sqls = new ArrayList<String>();
			sqls.add(ddl);
			String iss = table.initSQLs();
			if(iss != null && !"".equals(iss))
			{
				// 系统初始化SQL
				String[] ddlss = iss.split(";");
				for(String ds:ddlss)
				{
					sqls.add(ds);
				}
			}
			for(String sql:sqls)
			{
				Statement st = null;
				// 执行sql语句
				try
				{
					st = conn.createStatement();
					System.out.println("[INFO] Execute DDL: " + sql);
					ZT.log("CreateTable", new String[]{"ExecuteDDL:" + sql});
					boolean b =  st.execute(sql);
					System.out.println("[INFO] Execute DDL: " + b);
					ZT.log("CreateTable", new String[]{"ExecuteDDL:" + b});
				}
				catch(Throwable tx)
				{
					// 有异常，回滚
					try
					{
						// A failing statement is rolled back and logged, and the loop goes on to
						// the next one, so one bad initialization statement does not stop the
						// rest.
						conn.rollback();
					}
					catch(Throwable txc)
					{
						
					}
					System.out.println("[ERROR] Auto SQL Error:" + sql + "/" + ZT.printExceptionToString(tx));
					ZT.log("CreateTable", new String[]{"[ERROR] Auto SQL Error:" + sql + "/" + ZT.printExceptionToString(tx)});
					if(GlobalContext.getInstance().isDebug())
					{
						tx.printStackTrace();
					}
				}
				finally
				{
					// 关闭statement
					if(st != null)
					{
						try
						{
							st.close();
						}
						catch(Throwable tx)
						{
							
						}
					}
					st = null;
				}
			}
		}
		catch(Throwable tx)
		{
			ZT.log("CreateTable", new String[]{"[ERROR] Auto Create Error:/" + ZT.printExceptionToString(tx)});
			tx.printStackTrace();
			if(GlobalContext.getInstance().isDebug())
			{
				tx.printStackTrace();
			}
		}
		
	}
}
