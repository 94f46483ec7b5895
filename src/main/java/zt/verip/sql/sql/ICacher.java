package zt.verip.sql.sql;

/**
 * 数据对象自动缓存接口<br>
 * 当实体类实现了此接口，所有的对象会自动缓存<br>
 * <br>
 * <p>
 */
public interface ICacher {
	/**
	 * Sets the cache name used for this object.
	 */
	void setCacheName(String string);

	/**
	 * Adds a cache name tied to remove events.
	 */
	void addRemoveEventCacheName(String string);
}
