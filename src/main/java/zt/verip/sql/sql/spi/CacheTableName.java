/*
 * Process-wide map from keys to table names held in one instance, created when the class loads.
 * Hashtable locks each call, and adding an existing key replaces its name.
 */
package zt.verip.sql.sql.spi;

import java.util.Hashtable;

/**
 * 需要被缓存的表记录
 */
public class CacheTableName {
	private static CacheTableName instance;

	public static CacheTableName getInstance() {
		return instance;
	}
	
	static{
		instance = new CacheTableName();
	}
	private CacheTableName(){
		tables = new Hashtable<String,String>();
	}
	private Hashtable<String,String> tables;
	
	public boolean hasKey(String key){
		return tables.containsKey(key);
	}
	
	public String get(String key){
		return tables.get(key);
	}
	
	public void addKey(String key,String name){
		tables.put(key, name);
	}
}
