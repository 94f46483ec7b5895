/*
 * Wraps one cached value with its access statistics: hit count, creation time, last visit, an
 * absolute expiry timestamp, a description and a key. counter() records each visit, and the
 * frequency methods and compareTo derive their results from those timestamps. Under compareTo, the
 * longest-idle objects sort first, then those with lower frequency, then the older ones.
 */
package zt.verip.sql.cache;

import java.text.DateFormat;
import java.util.Date;

public class DefaultCacheObject<T> implements ICacheObject<T>
{
	private static final long serialVersionUID = 5264177965906450459L;
	

	
	private T data = null;
	

	private int hit = 0;
	

	private long begin = System.currentTimeMillis();
	

	private long lastVisit = 0;
	

	/**
	 * Absolute expiry time in epoch milliseconds; -1 means the object never expires.
	 */
	private long expired = -1;
	
	private String key = null;
	
	public DefaultCacheObject(T o)
	{
		this.data = o;
		this.begin = System.currentTimeMillis();
		this.lastVisit = this.begin;
		this.hit = 0;
		this.expired = -1;
	}
	
	public DefaultCacheObject()
	{
		this.data = null;
		this.begin = System.currentTimeMillis();
		this.lastVisit = this.begin;
		this.hit = 0;
		this.expired = -1;
	}
	
	public T getObject()
	{
		return this.data;
	}
	

	public void setObject(T o)
	{
		this.data = o;
	}
	

	public int getHit()
	{
		return this.hit;
	}
	

	/**
	 * Synchronized so that concurrent visits lose no increments and update the hit count and last
	 * visit together.
	 */
	public synchronized void counter()
	{
		this.hit ++;
		this.lastVisit = System.currentTimeMillis();
	}
	

	public long getCreateDateTime()
	{
		return this.begin;
	}
	

	public void setCreateDateTime(long time)
	{
		this.begin = time;
	}
	

	public long getCachedTime()
	{
		return System.currentTimeMillis() - this.begin;
	}
	

	public long getNoVisitTime()
	{
		return System.currentTimeMillis() - this.lastVisit;
	}
	
	
	/**
	 * Takes an absolute epoch-millisecond time, not a duration, because isExpired compares it
	 * directly with the clock.
	 */
	public void setCachedExpireTime(long time)
	{
		this.expired = time;
	}
	
	
	public boolean isExpired()
	{
		if (this.expired == -1)
		{
			return false;
		}
		return System.currentTimeMillis() > this.expired;
	}
	
	/**
	 * Hits per second since creation. For example, 5 hits after 2000 ms gives 5 / 2.0 = 2.5; zero
	 * hits returns 0.
	 */
	public double visitFrequency()
	{
		if (this.hit <= 0)
		{
			return 0;
		}
		double dt = (double)(System.currentTimeMillis() - this.begin);
		return ((double)this.hit) / (dt / 1000d);
	}
	
	public double getFrequency()
	{
		if (this.hit <= 0)
		{
			return 0;
		}
		double dt = (double)(System.currentTimeMillis() - this.begin);
		return ((double)this.hit) / (dt / 1000d);
	}
	
	/**
	 * Scales by 10^7 and truncates so compareTo can compare longs, e.g. 2.5 becomes 25,000,000.
	 */
	public long getIntFreq()
	{
		return (long)(getFrequency() * 10000000d);
	}
	
	
	/**
	 * Builds an HTML fragment with br breaks; the End line formats the raw expiry value as a date.
	 */
	public String getCacheObjectInfo()
	{
		String ret = "";
		ret += "Hit: "+this.getHit() + "<br>\r\n";
		ret += "Begin: "+DateFormat.getInstance().format(new Date(this.begin)) + "<br>\r\n";
		ret += "End: "+DateFormat.getInstance().format(new Date(this.expired)) + "<br>\r\n";
		ret += "VF: "+this.visitFrequency() + "<br>\r\n";
		ret += "DESC: "+this.desc + "<br><br>\r\n\r\n";
		return ret;
	}
	

	private String desc = "";
	

	public void setObjectDescription(String desc)
	{
		this.desc = desc;
	}
	

	public String getObjectDescription()
	{
		return this.desc;
	}
	
	public long getLastVisitTime()
	{
		return lastVisit;
	}
	
	/**
	 * A negative result means this object has been idle longer than o, so an ascending sort puts
	 * the longest-idle first. Ties fall back to the scaled frequency, then to the creation time,
	 * lower first.
	 */
	public int compareTo(ICacheObject o)
	{
		long v = o.getNoVisitTime() - this.getNoVisitTime();
		if (v != 0)
		{
			return (v < 0) ? -1 : 1;
		}
		v = this.getIntFreq() - o.getIntFreq();
		if (v == 0)
		{
			v = this.begin - o.getBegin();
		}
		return (v < 0) ? -1 : ((v == 0) ? 0 : 1);
	}

	@Override
	public long getBegin()
	{
		return begin;
	}

	@Override
	public long getExpms()
	{
		return expired;
	}

	@Override
	public Date getBeginDate()
	{
		return new Date(begin);
	}

	@Override
	public Date getExpDate()
	{
		return new Date(expired);
	}

	@Override
	public Date getLastVisit()
	{
		return new Date(lastVisit);
	}

	@Override
	public void setKey(String key)
	{
		this.key=key;
	}

	@Override
	public String getKey()
	{
		return this.key;
	}
}
