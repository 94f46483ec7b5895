/*
 * Process-wide registry of named objects, created once at class load and seeded with default
 * config, language and log paths, language zh-cn and charset gb2312 under JTripUtil keys; callers
 * bind and look up further entries.
 */
package zt.verip.sql;

import java.util.Hashtable;

public class JTripContext {
	private static JTripContext instance = new JTripContext();
	public static JTripContext getContext(){
		return instance;
	}
	private JTripContext(){
		this.bind(JTripUtil.CONFIG_PATH, ".\\zt-sdk-configs");
		this.bind(JTripUtil.LANG_PATH, ".\\languages");
		this.bind(JTripUtil.LOG_PATH, ".\\jtrip-logs");
		this.bind(JTripUtil.DEFAULT_LANG, "zh-cn");
		this.bind(JTripUtil.DEFAULT_CHARSET, "gb2312");
	}
	/**
	 * Hashtable rejects null keys and values, so binding a null throws NullPointerException.
	 */
	private Hashtable<String, Object> objects = new Hashtable<String, Object>();
	public void bind(String key, Object value){
		objects.put(key, value);
	}
	public Object lookup(String key){
		if(objects.containsKey(key)){
			return objects.get(key);
		}
		return null;
	}
	public String getString(String key){
		if(objects.containsKey(key)){
			return (String)objects.get(key);
		}
		return null;
	}
}
