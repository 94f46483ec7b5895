/*
 * Builds a SELECT * for one table that matches rows by their primary-key columns, and reports
 * those columns as the statement's parameters. The stored positions index the full column list
 * rather than a key list, so parameter lookups go through table.getCol.
 */
package zt.verip.sql.sql.config;

import java.util.ArrayList;
import java.util.List;

import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.SQL;

/**
 * FIND query sql
 */
public class FindSQL implements SQL {
	private String sql = "";
	private int paramLenth = 0;
	/**
	 * Positions of key columns in table.getCols(). For columns [name, id, code] with id and code
	 * as keys it holds [1, 2], giving "SELECT * FROM T WHERE id=? AND code=?".
	 */
	private List<Integer> created = new ArrayList<Integer>();
	private Table table = null;
	/**
	 * Create Find SQL
	 * @param table Entity Info
	 */
	public FindSQL(Table table) {
		this.table = table;
		List<Column> cols = table.getCols();
		
		Column c = null;
		String wh = null;

		for(int i=0; i<cols.size(); i++) {
			c = cols.get(i);
			if(c.isPrimaryKey()) {
				created.add(i);
				paramLenth++;
				
				if(wh == null) {
					wh = c.getField() + "=?";
				} else {
					wh += " AND " + c.getField() + "=?";
				}
			}
		}
		
		// With no key columns there is no WHERE clause and no parameters, so the query selects
		// every row.
		wh = wh == null ? "" : " WHERE " + wh;
		sql = "SELECT * FROM " + table.getTableName() + wh;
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
		return table.getCol(created.get(index)).getField();
	}

	public int getParamLength() {
		return paramLenth;
	}

	public String getParamProp(int index) {
		return table.getCol(created.get(index)).getProp();
	}

	public int getParamType(int index) {
		return table.getCol(created.get(index)).getType();
	}

	/**
	 * Each row maps to an instance of the table's entity class.
	 */
	public Class<?> getReturn(int objIndex) {
		return table.getObjectClass();
	}

	public int getReturnObjectLength() {
		return 1;
	}

	public String getSQL() {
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
		return table.getCol(created.get(index)).isLob();
	}

}
