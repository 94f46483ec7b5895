/*
 * Contract for a named, size-bounded cache that maps string keys to ICacheObject wrappers. Plain
 * adds report a duplicate key or an exceeded maximum size, while addObjectByRemoveInertObject
 * declares only the duplicate case. Lookup, update and delete report an absent key through
 * ObjectNotFoundException.
 */
package zt.verip.sql.cache;

import java.io.Serializable;

import zt.verip.commons.core.DataList;

public interface ICache extends Serializable
{
	
	public void setCacheMaxSize(int max_size);
	
	
	public void addObject(String key, ICacheObject o) throws DuplicateKeyException, ExceedMaxCacheSizeException;
	
	
	public void addObjectByRemoveInertObject(String key, ICacheObject o) throws DuplicateKeyException;
	
	public void updateObject(String key, ICacheObject o) throws ObjectNotFoundException;
	
	
	public ICacheObject deleteObject(String key) throws ObjectNotFoundException;
	
	
	public ICacheObject getObject(String key) throws ObjectNotFoundException;
	

	public boolean hasObject(String key);
	

	public void clear();
	
	public void clearExpireObjects();
	
	public boolean isFull();
	
	public int getFreeSize();
	
	public int getCacheSize();
	
	public int getCacheMaxSize();
	
	public String getCacheInfo();
	
	public String getKey();
	
	public void setKey(String key);
	
	public DataList<ICacheObject> getCachedObjects();
}
