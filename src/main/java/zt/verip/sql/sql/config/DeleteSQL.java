/*
 * Builds a parameterised DELETE for one table that matches a row by its primary-key columns, and
 * describes those parameters to callers through the SQL interface. The constructor fixes the
 * statement text and the list of key positions. getParam, getParamProp, getParamType and isLob
 * each map a parameter index to a key column through that list, so parameter i is the i-th key
 * column. For keys id and ver the text is "DELETE FROM T WHERE id=? AND ver=?".
 */
package zt.verip.sql.sql.config;

import java.util.ArrayList;
import java.util.List;

import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.SQL;
import zt.verip.sql.sql.TripSQLException;

/**
 * Delete SQL
 *
 */
public class DeleteSQL implements SQL {
	private String sql = "";
	private int paramLenth = 0;
	/**
	 * Positions into table.getPks(), one per parameter, filled as 0..n-1 in key order.
	 */
	private List<Integer> created = new ArrayList<Integer>();
	private Table table = null;
	
	/**
	 * Create Delete SQL
	 * @param table Entity Info
	 */
	public DeleteSQL(Table table) {
		this.table = table;
		List<Column> cols = table.getPks();
		
		String wh = null;
		Column c = null;
		for(int i=0; i<cols.size(); i++) {
			c = cols.get(i);
			created.add(i);
			paramLenth++;
			
			if(wh == null) {
				wh = c.getField() + "=?";
			} else {
				wh += " AND " + c.getField() + "=?";
			}
		}

		// With no key columns the SQL has no WHERE clause, so getSQL refuses it rather than
		// deleting every row of the table.
		wh = wh != null ? "WHERE " + wh : "";
		
		sql = "DELETE FROM " + table.getTableName() + " " + wh;
	}
	/**
	 * Calls getPks() on each lookup, so parameters follow the key list as it is at call time.
	 */
	private Column col(int index) {
		return this.table.getPks().get(index);
	}
	
	public DBQuery createQuery(Object param) {
		return null;
	}

	public String getContext() {
		return this.table.getContext();
	}

	public int getObjectIndex(String table) {
		return 0;
	}

	public String getParam(int index) {
		return col(created.get(index)).getField();
	}

	public int getParamLength() {
		return paramLenth;
	}

	public String getParamProp(int index) {
		return col(created.get(index)).getProp();
	}

	public int getParamType(int index) {
		return col(created.get(index)).getType();
	}

	public Class<?> getReturn(int objIndex) {
		return Integer.class;
	}

	public int getReturnObjectLength() {
		return 1;
	}

	/**
	 * The key check runs on every call, not when the text was built.
	 */
	public String getSQL() {
		if (table.getPks().isEmpty()) throw new TripSQLException("No primary key to delete by: " + table.getTableName());
		return sql;
	}

	public String table(int index) {
		return table.getTableName();
	}

	public String getCacheName() {
		return null;
	}

	public long getCacheTimeout() {
		return 0;
	}

	public int getMaxCachePage() {
		return 0;
	}

	public boolean isAllowCache() {
		return false;
	}

	public boolean isLob(int index) {
		return col(created.get(index)).isLob();
	}
}
