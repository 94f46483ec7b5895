/*
 * Contract for a cache entry: it holds one value plus its hit count, its timestamps, an expiry, a
 * description and a key. Entries are comparable to one another so that a cache can rank them.
 */
package zt.verip.sql.cache;

import java.io.Serializable;
import java.util.Date;

public interface ICacheObject<T > extends Serializable, Comparable<ICacheObject>
{
	
	public T getObject();
	

	public void setObject(T object);
	

	public int getHit();
	

	public void counter();
	

	public long getCreateDateTime();

	public long getLastVisitTime();
	

	public void setCreateDateTime(long time);
	

	public long getCachedTime();
	

	public long getNoVisitTime();
	
	
	public void setCachedExpireTime(long time);
	
	
	public boolean isExpired();
	
	public double visitFrequency();
	
	public double getFrequency();
	
	public long getIntFreq();
	
	public long getBegin();
	public long getExpms();
	public Date getBeginDate();
	public Date getExpDate();
	public Date getLastVisit();
	
	public String getCacheObjectInfo();
	
	public void setObjectDescription(String desc);
	
	public String getObjectDescription();
	
	public void setKey(String key);
	
	public String getKey();
}
