/*
 * Builds an INSERT statement for a Table once, in the constructor, listing only the columns that
 * allow create, with one ? placeholder each. created maps each placeholder position back to its
 * column index, and the parameter accessors read field, property, type and lob flag through that
 * mapping.
 */
package zt.verip.sql.sql.config;

import java.util.ArrayList;
import java.util.List;

import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.SQL;

public class CreateSQL implements SQL
{
	private String sql = "";
	
	private int paramLenth = 0;
	
	/**
	 * Placeholder i binds table column created.get(i). Example: columns a, b and c, with b not
	 * creatable, give created [0, 2] and INSERT INTO t(a,c) values(?,?).
	 */
	private List<Integer> created = new ArrayList<Integer>();
	
	private Table table = null;
	
	public CreateSQL(Table table)
	{
		super();
		this.table = table;
		// 生成语句
		List<Column> cols = table.getCols();
		String names = null;
		String params = null;
		Column c = null;
		for(int i = 0; i < cols.size(); i ++)
		{
			c = cols.get(i);
			if(c.isAllowCreate())
			{
				created.add(i);
				paramLenth ++;
				if(names == null)
				{
					names = c.getField();
					params = "?";
				}
				else
				{
					names += ("," + c.getField());
					params += ",?";
				}
			}
		}
		// With no creatable column, both lists stay empty, giving INSERT INTO t() values().
		names = names == null ? "" : names;
		params = params == null ? "" : params;
		sql = "INSERT INTO " + table.getTableName() + "(" + names +") values(" + params +")";
		
	}

	@Override
	public DBQuery createQuery(Object param)
	{
		return null;
	}

	@Override
	public int getObjectIndex(String table)
	{
		return 0;
	}

	@Override
	public String getParam(int index)
	{
		return table.getCol(created.get(index)).getField();
	}

	@Override
	public String getParamProp(int index)
	{
		return table.getCol(created.get(index)).getProp();
	}

	@Override
	public int getParamType(int index)
	{
		return table.getCol(created.get(index)).getType();
	}

	@Override
	public Class<?> getReturn(int objIndex)
	{
		return Integer.class;
	}

	@Override
	public int getReturnObjectLength()
	{
		return 1;
	}

	@Override
	public String getSQL()
	{
		return sql;
	}

	@Override
	public String table(int index)
	{
		return null;
	}

	@Override
	public int getParamLength()
	{
		return paramLenth;
	}

	@Override
	public String getContext()
	{
		return table.getContext();
	}

	@Override
	public String getCacheName()
	{
		return null;
	}

	@Override
	public long getCacheTimeout()
	{
		return 0L;
	}

	@Override
	public int getMaxCachePage()
	{
		return 0;
	}

	@Override
	public boolean isAllowCache()
	{
		return false;
	}

	
	@Override
	public boolean isLob(int index)
	{
		return table.getCol(created.get(index)).isLob();
	}

}
