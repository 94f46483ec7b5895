/*
 * Implements the SQL interface around a statement string and a parameter map keyed by integer. The
 * constructor stores both and counts the map's entries, while every interface method returns null,
 * zero or false without reading them.
 */
package zt.verip.sql.sql.spi;

import java.util.HashMap;

import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.SQL;

public class CommonSQL implements SQL{

	private String sql = "";
	
	private int paramLenth = 0;
	
	private HashMap<Integer,Object> params = null;
	
	public CommonSQL(){
		
	}
	
	/**
	 * params must not be null because its size is read here. The count is taken once, so later
	 * changes to the map do not update paramLenth.
	 */
	public CommonSQL(String sql,HashMap<Integer,Object> params){
		this.sql = sql;
		this.params = params;
		this.paramLenth = params.size();

	}
	
	public DBQuery createQuery(Object param) {
		return null;
	}

	public String getCacheName() {
		return null;
	}

	public long getCacheTimeout() {
		return 0;
	}

	public String getContext() {
		return null;
	}

	public int getMaxCachePage() {
		return 0;
	}

	public int getObjectIndex(String table) {
		return 0;
	}

	public String getParam(int index) {
		return null;
	}

	public int getParamLength() {
		return 0;
	}

	public String getParamProp(int index) {
		return null;
	}

	public int getParamType(int index) {
		return 0;
	}

	public Class getReturn(int objIndex) {
		return null;
	}

	public int getReturnObjectLength() {
		return 0;
	}

	public String getSQL() {
		return null;
	}

	public boolean isAllowCache() {
		return false;
	}

	public boolean isLob(int index) {
		return false;
	}

	public String table(int index) {
		return null;
	}

}
