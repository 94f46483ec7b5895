/*
 * Size-bounded map of ICacheObject entries keyed by string, with counter tracking the entry count
 * against maxSize (5 by default). Public methods synchronize on the cache and delegate to Nosyn
 * helpers, which rely on that lock being held. When full, addObject evicts half the entries by
 * their natural order and then fails if still full, while addObjectByRemoveInertObject replaces
 * the single entry with the lowest visitFrequency. getObject counts a visit and removes an expired
 * entry on read; clearExpireObjects sweeps every expired one.
 */
package zt.verip.sql.cache;

import java.util.Collections;
import java.util.HashMap;

import zt.verip.commons.core.DataList;

/**
 * The Default Cache Implements
 */
public class DefaultCache implements ICache {
	private static final long serialVersionUID = -1809189962762212534L;
	private int maxSize = 5;
	private int counter = 0;
	private String key = null;
	private HashMap<String, ICacheObject<?>> objects = null;
	
	public DefaultCache(){
		objects = new HashMap<String, ICacheObject<?>>();
		maxSize = 5;
	}
	public DefaultCache(int maxSize){
		objects = new HashMap<String, ICacheObject<?>>();
		this.maxSize = maxSize;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public synchronized void setCacheMaxSize(int size) {
		// The limit never drops below the current count: with counter 8 and size 3 it becomes 13,
		// and a non-positive result falls back to 5.
		if (size < counter) size = counter + 5;
		maxSize = (size > 0 ? size : 5);
	}
	/**
	 * Sets the object's key so eviction can find it by getKey; callers check or remove the key
	 * first, because counter rises even when an existing key is overwritten.
	 */
	private void put(String key, ICacheObject object){
		object.setKey(key);
		objects.put(key, object);
		counter ++;
	}
	@SuppressWarnings("unchecked")
	public synchronized void addObject(String key, ICacheObject object)
			throws DuplicateKeyException, ExceedMaxCacheSizeException {
		if(objects.containsKey(key))
			throw new DuplicateKeyException("Duplicate Object in the Cache, cache object failed.");
		// With maxSize 10 and counter 10, the 5 entries lowest in ICacheObject ordering are
		// evicted; failures during eviction are ignored.
		if(isFullNosyn())
			try{
			this.clearLeastFreqObjects(0.5f);
			}catch(Throwable tx){
			}
		// Still full if eviction removed nothing, e.g. maxSize 1 gives (int)(1*0.5) = 0 deletions,
		// so the add fails.
		if(isFullNosyn())
			throw new ExceedMaxCacheSizeException("ExceedMaxCacheSizeException, The cache is full.");
		put(key, object);
	}

	@SuppressWarnings("unchecked")
	public synchronized void updateObject(String key, ICacheObject object)
			throws ObjectNotFoundException {
		// Throws ObjectNotFoundException for an absent key, so this cannot insert; counter is
		// unchanged because delete and put cancel out, and no size check applies.
		this.deleteObjectNosyn(key);
		put(key, object);
	}

	public synchronized ICacheObject deleteObject(String key)
			throws ObjectNotFoundException {
		return this.deleteObjectNosyn(key);
	}
	private ICacheObject deleteObjectNosyn(String key)
	throws ObjectNotFoundException{
		if(!objects.containsKey(key))
			throw new ObjectNotFoundException("Object not found. by key :"+key);
		counter --;
		return objects.remove(key);
	}
	public synchronized void clear() {
		DataList<String> keys = DataList.valueOf(objects.keySet());
		if(keys == null)
			return;
		// Each key goes through the delete helper so counter returns to 0 along with the map.
		for(String key : keys){
			try {
				this.deleteObjectNosyn(key);
			} catch (ObjectNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void clearExpireObjects() {
		DataList<String> keys = DataList.valueOf(objects.keySet());
		if(keys == null)
			return;
		for(String key : keys){
			try {
				if(key == null) continue;
				ICacheObject object = objects.get(key);
				// A failure on one entry is printed and the sweep goes on with the next key.
				if(object.isExpired())
					this.deleteObjectNosyn(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private boolean isFullNosyn(){
		return counter >= maxSize;
	}
	public synchronized boolean isFull() {
		return isFullNosyn();
	}

	public synchronized int getFreeSize() {
		return maxSize - counter;
	}

	public synchronized int getCacheSize() {
		return counter;
	}
	public synchronized int getCacheMaxSize(){
		return this.maxSize;
	}
	public synchronized ICacheObject getObject(String key)
			throws ObjectNotFoundException {
		if(!objects.containsKey(key))
			throw new ObjectNotFoundException("Object not found. by key :"+key);
		ICacheObject cache = objects.get(key);
		// Counts the visit before the expiry check; an expired object is removed and reported as
		// not found.
		cache.counter();
		if(cache.isExpired()){
			try{
			this.deleteObjectNosyn(key);
			}catch(Throwable tx){}
			throw new ObjectNotFoundException("Object expired. by key :"+key);
		}
		return cache;
	}
	public synchronized boolean hasObject(String key) {
		return objects.containsKey(key);
	}
	@SuppressWarnings("unchecked")
	public synchronized void addObjectByRemoveInertObject(String key,
			ICacheObject object) throws DuplicateKeyException {
		if(objects.containsKey(key))
			throw new DuplicateKeyException("Duplicate Object in the Cache, cache object failed.");
		if(isFullNosyn()){
			// Ties keep the first key found because the comparison is strict; if no key is chosen,
			// the object is not added and nothing is thrown.
			double min = Double.MAX_VALUE;
			String minKey = null;
			DataList<String> keys = DataList.valueOf(objects.keySet());
			for(String k : keys){
				if(k == null) continue;
				ICacheObject o = objects.get(k);
				if(o.visitFrequency() < min){
					min = o.visitFrequency();
					minKey = k;
				}
			}
			if(minKey != null)
				try {
					this.deleteObjectNosyn(minKey);
					this.put(key, object);
				} catch (ObjectNotFoundException e) {
				}
		}else
			this.put(key, object);
	}
	public synchronized String getCacheInfo(){
		DataList<String> keys = DataList.valueOf(objects.keySet());
		if(keys == null)
			return "No Object in this cache.\r\n<br>";
		String ret = "";
		try{
		for(String k : keys){
			if(k == null) continue;
			ICacheObject o = objects.get(k);
			ret += "KEY: "+k+"<br>\r\n";
			ret += o.getCacheObjectInfo();
		}
		}catch(Exception ex){}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	private void clearLeastFreqObjects(float fac){
		// Sorting uses the natural ordering of ICacheObject, so which entries count as least
		// frequent is defined there.
		DataList<ICacheObject<?>> cs = DataList.valueOf(objects.values());
		Collections.sort(cs);
		try {
			// delsize is fixed from counter before deleting: counter 10 with fac 0.5 gives 5,
			// counter 3 gives 1.
			int delsize = (int)(counter * fac);
			for (int i = 0; i < delsize && i < cs.size(); i++) {
				try{
					ICacheObject ic = cs.get(i);
					this.deleteObjectNosyn(ic.getKey());
				}catch(Throwable tx){
					
				}
			}
		} catch(Throwable tx){
			
		}
		cs.clear();
		cs = null;
	}

	@SuppressWarnings("unchecked")
	public synchronized DataList<ICacheObject> getCachedObjects() {
		DataList<ICacheObject> cs = new DataList<ICacheObject>();
		DataList<String> keys = DataList.valueOf(objects.keySet());
		// Objects are returned ordered by key, not by insertion or visit count.
		Collections.sort(keys);
		for (String key : keys) {
			try {
				ICacheObject o = objects.get(key);
				cs.add(o);
			} catch (Throwable tx) {
				// ignore
			}
		}
		keys.clear();
		keys = null;
		return cs;
	}
	
	

}
