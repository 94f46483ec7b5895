/*
 * Builds one parameterised UPDATE statement for a Table at construction: updatable columns form
 * the SET list and primary-key columns a WHERE clause joined by AND. created records the column
 * index behind each placeholder in the same order, so getParam, getParamProp, getParamType and
 * isLob map placeholder i to its column. Caching is off and the result is described as a single
 * Integer.
 */
package zt.verip.sql.sql.config;

import java.util.ArrayList;
import java.util.List;

import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.SQL;
import zt.verip.sql.sql.TripSQLException;

public class UpdateSQL implements SQL {
	private String sql="";
	private int paramLenth=0;
	private List<Integer> created=new ArrayList<Integer>();
	private Table table=null;
	public UpdateSQL(Table table){
		this.table=table;
		List<Column> cols=table.getCols();
		String names=null;
		String wh=null;
		Column c=null;
		// E.g. columns id (key), name and age (updatable) in table T give "UPDATE T set
		// name=?,age=? WHERE id=?", created [1,2,0] and three parameters. A column that is both
		// updatable and a key appears twice.
		for(int i=0;i<cols.size();i++){
			c=cols.get(i);
			 if(c.isAllowUpdate()){
				 created.add(i);
				 paramLenth++;
				 if(names==null){
					 names=c.getField()+"=?";
				 }else{
					 names=names+","+c.getField()+"=?";
				 }
			 }
		}
		for(int i=0;i<cols.size();i++){
			c=cols.get(i);
			 if(c.isPrimaryKey()){
				 created.add(i);
				 paramLenth++;
				 if(wh==null){
					 wh=c.getField()+"=?";
				 }else{
					 wh=wh+" AND "+c.getField()+"=?";
				 }
			 }
		}
		// With no key columns there is no WHERE clause, so getSQL refuses it rather than updating
		// every row; with no updatable columns names stays null and the SQL reads "set null".
		wh=wh==null?"":(" WHERE "+wh);
		sql="UPDATE "+table.getTableName()+" set "+names+wh;
		
		
		
	}
	@Override
	public DBQuery createQuery(Object param) {
		return null;
	}

	@Override
	public String getContext() {
		return table.getContext();
	}

	@Override
	public int getObjectIndex(String table) {
		return 0 ;
	}

	/**
	 * index counts placeholders from 0, not table columns.
	 */
	@Override
	public String getParam(int index) {
		return table.getCol(created.get(index)).getField();
	}

	@Override
	public int getParamLength() {
		return paramLenth;
	}

	@Override
	public String getParamProp(int index) {
		return table.getCol(created.get(index)).getProp();
	}

	@Override
	public int getParamType(int index) {
		return table.getCol(created.get(index)).getType();
	}

	@Override
	public Class<?> getReturn(int objIndex) {
		return Integer.class;
	}

	@Override
	public int getReturnObjectLength() {
		return 1;
	}

	@Override
	public String getSQL() {
		if (table.getPks().isEmpty()) throw new TripSQLException("No primary key to update by: " + table.getTableName());
		return sql;
	}

	@Override
	public String table(int index) {
		return table.getTableName();
	}

	@Override
	public String getCacheName() {
		return null;
	}

	@Override
	public long getCacheTimeout() {
		return 0;
	}

	@Override
	public int getMaxCachePage() {
		return 0;
	}

	@Override
	public boolean isAllowCache() {
		return false;
	}

	@Override
	public boolean isLob(int index) {
		return table.getCol(created.get(index)).isLob();
	}

}
