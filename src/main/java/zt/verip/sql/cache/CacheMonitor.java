package zt.verip.sql.cache;

import zt.verip.web.core.IDestroyable;
import zt.verip.web.core.OmsContext;

/**
 * The Cache Checker Thread
 */
public class CacheMonitor implements Runnable, IDestroyable{
	/**
	 * Passed in by the CacheManager constructor; the monitor only clears expired objects through
	 * it.
	 */
	private CacheManager caches = null;
	private boolean begin = false;
	public CacheMonitor(CacheManager caches){
		this.caches = caches;
		// flag must be true before the thread starts, or run would exit at once.
		flag = true;
		try {
			OmsContext.getContext().addDestroyable(this);
		} catch (Exception ex) {
		}
	}
	private Object lock = new Object();
	private boolean flag = true;
	public void run() {
		begin = true;
		System.out.println("[INFO] Database Cache Started!");
		try {
			while(flag){
				try{
					caches.clearExpireCacheObject();
				}catch(Throwable ex){
				}
				try {
					synchronized (lock) {
						// Wakes every 10 minutes to sweep expired entries, or at once when destroy
						// notifies; a destroy that came before the wait is seen here.
						if(flag) lock.wait(600000L);
					}
				}catch(Throwable re){
					
				}
			}
		} catch (Throwable e) {
		}
		System.out.println("[INFO] Database Cache Exited!");
		begin = false;
	}
	public boolean isBegin() {
		return begin;
	}
	public void setBegin(boolean begin) {
		this.begin = begin;
	}
	/**
	 * Clears the flag before notifying so the woken loop exits instead of sleeping again.
	 */
	public void destroy() {
		flag = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
