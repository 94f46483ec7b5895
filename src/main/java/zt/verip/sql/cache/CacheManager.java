/*
 * Lazily created singleton that owns named ICache instances and, on construction, starts a
 * CacheMonitor thread that sweeps expired entries through clearExpireCacheObject. Instance methods
 * synchronize on the manager, so creation, removal, sweeps and reports run one at a time. Caches
 * enter the map only through createDefaultCache, which reuses any cache already stored under the
 * key.
 */
package zt.verip.sql.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import zt.verip.commons.core.DataList;
import zt.verip.commons.management.VeripStatusWrapper;

/**
 * The Default Cache Manager
 */
public class CacheManager{
	private static CacheManager instance = null;
	private CacheMonitor cm = null;
	private Map<String, ICache> caches = null;
	private CacheManager(){
		caches = new HashMap<String, ICache>();
		cm = new CacheMonitor(this);
		Thread t = new Thread(cm);
		t.setName("JTrip_CacheManager");
		t.start();
	}
	public static void feedStatus(VeripStatusWrapper sb){
		try {
			CacheManager cm = CacheManager.getInstance();
			// Going through getInstance means a status request creates the manager and starts its
			// monitor thread if none exists yet.
			cm.feedStatusLocal(sb, cm);
		} catch (Throwable tx){
		}
	}
	private synchronized void feedStatusLocal(VeripStatusWrapper sb,CacheManager cm){
		try {
			sb.append("SQLCacheCount", cm.caches.size());
		} catch (Throwable tx){
		}
	}
	public static synchronized CacheManager getInstance(){
		if(instance == null){
			instance = new CacheManager();
		}
		return instance;
	}
	/**
	 * An existing cache for key is returned unchanged, so a second call never replaces it or
	 * resets its contents.
	 */
	public synchronized ICache createDefaultCache(String key){
		ICache cache = null;
		if(!caches.containsKey(key)){
			cache = new DefaultCache();
			cache.setKey(key);
			caches.put(key, cache);
		}else
			cache = caches.get(key);
		return cache;
	}
	public synchronized ICache getCache(String key){
		ICache cache = caches.get(key);
		return cache;
	}
	/**
	 * maxSize applies only when key is new; an existing cache keeps its own limit.
	 */
	public synchronized ICache createDefaultCache(String key, int maxSize){
		ICache cache = null;
		if(!caches.containsKey(key)){
			cache = new DefaultCache(maxSize);
			cache.setKey(key);
			caches.put(key, cache);
		}else
			cache = caches.get(key);
		return cache;
	}
	public synchronized void removeCache(String key){
		removeCacheNosyn(key);
	}
	/**
	 * Unsynchronized helper called only from synchronized methods; entries are cleared before the
	 * cache leaves the map.
	 */
	private void removeCacheNosyn(String key){
		if(caches.containsKey(key)){
			ICache cache = caches.get(key);
			cache.clear();
			caches.remove(key);
		}
	}
	public synchronized void clearExpireCacheObject(){
		DataList<String> keys = DataList.valueOf(caches.keySet());
		if(keys == null)
			return;
		for(String key : keys){
			if(key == null) continue;
			ICache cache = caches.get(key);
			cache.clearExpireObjects();
		}
	}
	public synchronized void clearAllCache(){
		DataList<String> keys = DataList.valueOf(caches.keySet());
		if(keys == null)
			return;
		for(String key : keys){
			if(key == null) continue;
			try{
				// A failing removal is ignored so the remaining caches are still removed.
				this.removeCacheNosyn(key);
			}catch(Exception ex){	//Ignore Exceptions.
			}
		}
	}
	public synchronized String getCacheInfo(){
		DataList<String> keys = DataList.valueOf(caches.keySet());
		if(keys == null)
			return "当前没有缓存。";
		String info = "";
		info = "当前缓存器数量："+caches.size()+"<br>\r\n<br>\r\n";
		try{
		for(String key : keys){
			if(key == null) continue;
			ICache cache = caches.get(key);
			// Each key becomes a link to cachedetails.jsp carrying the key; any exception ends the
			// loop and returns the text built so far.
			info += "Cache '<a href=\"cachedetails.jsp?key="+key+"\">"+key+"</a>' 是否满："+cache.isFull()+"<br>\r\n";
			info += "Cache '"+key+"' 的大小为："+cache.getCacheSize()+"<br>\r\n";
			info += "Cache '"+key+"' 的最大为："+cache.getCacheMaxSize()+"<br>\r\n";
			info += "<br>\r\n<br>\r\n<br>\r\n";
		}
		}catch(Exception ex){}
		return info;
	}
	public synchronized String getCacheInfo(String key){
		DataList<String> keys = DataList.valueOf(caches.keySet());
		if(keys == null)
			return "当前没有缓存。";
		String info = "";
		info = "当前缓存器数量："+caches.size()+"<br>\r\n<br>\r\n";
		ICache cache = caches.get(key);
		// A missing key returns Empty. instead of the header built above.
		if(cache == null)
			return "Empty.";
		info += "Cache '"+key+"' 是否满："+cache.isFull()+"<br>\r\n";
		info += "Cache '"+key+"' 的大小为："+cache.getCacheSize()+"<br>\r\n";
		info += "Cache '"+key+"' 的最大为："+cache.getCacheMaxSize()+"<br>\r\n";
		info += "<br>\r\n<br>\r\n<br>\r\n";
		info += cache.getCacheInfo();
		return info;
	}
	public synchronized DataList<ICache> getCacheList(){
		DataList<ICache> cs = new DataList<ICache>();
		DataList<String> keys = DataList.valueOf(caches.keySet());
		// Caches come back in natural String order of their keys, e.g. a, b, c, whatever the map
		// order.
		Collections.sort(keys);
		for(String key : keys){
			try{
				cs.add(caches.get(key));
			}catch(Throwable tx){
				//ignore
			}
		}
		return cs;
	}
}
