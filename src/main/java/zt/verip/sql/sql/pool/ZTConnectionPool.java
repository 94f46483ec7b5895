/*
 * Keeps JDBC connections, wrapped as ConnectionProxy objects, in a free list and a busy list. The
 * constructor reads sizes from the properties and opens the minimum at once. Each request takes
 * the first free proxy, growing the pool in steps when none is free, and moves it to busy.
 * swapBusyFree puts a proxy back, and destroy truly closes every proxy in both lists. Methods that
 * move proxies lock the pool itself.
 */
package zt.verip.sql.sql.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>
 * 数据库连接池
 */
public class ZTConnectionPool {

	private Vector<ConnectionProxy> freeConnections = new Vector<ConnectionProxy>();

	private Vector<ConnectionProxy> busyConnections = new Vector<ConnectionProxy>();

	private boolean bInit = false;
	private int min = 5; // 最低连接数
	private int max = 20; // 最高连接数
	private int icr = 5; // incr 递增连接数

	private int counter = 0;

	private Properties prop = null;
	
	/**
	 * A missing or non-numeric pool.min, pool.inc or pool.max makes parseInt throw, so that value
	 * falls back to 5, 5 or 20. A failed connection while opening the minimum escapes as
	 * RuntimeException.
	 */
	public ZTConnectionPool(Properties prop) {
		this.prop = prop;
		
		try{
			min = Integer.parseInt(prop.getProperty("pool.min"));		
	    }catch(Exception e){
	        min = 5;
	    }
		try{
			icr = Integer.parseInt(prop.getProperty("pool.inc"));
	    }catch(Exception e){
	        icr = 5;
	    }
	    try{
			max = Integer.parseInt(prop.getProperty("pool.max"));
	    }catch(Exception e){
	        max = 20;
	    }

		init();
	}

	/**
	 * bInit lets this run only once, so a later setMin opens no extra connections.
	 */
	private void init() {
		if (bInit)
			return;
		bInit = true;
		// 初始化将连接创建好，放在连接池中
		newConnection(min);
	}

	/**
	 * 获取此连接池中的一个连接对象（默认非自动提交，即事务均需要提交）
	 * 
	 * @return 连接对象
	 */
	public Connection getConnection() throws PoolFullException, SQLException {
		return findFreeConnection(false);
	}

	public Connection getConnection(boolean autoCommit) throws PoolFullException, SQLException {
		return findFreeConnection(autoCommit);
	}

	/**
	 * The limit counts only busy proxies. With max 20, icr 5 and 18 busy, dis is 2, so two
	 * connections are opened; with 12 busy, five are opened. A proxy found closed is removed from
	 * the free list and the search repeats.
	 */
	private synchronized Connection findFreeConnection(boolean autoCommit) throws PoolFullException, SQLException {
		ConnectionProxy cp = null;
		// 1. 寻找空闲链接
		if (freeConnections.size() > 0) {
			cp = freeConnections.get(0);
		} else { // 连接池中连接已全忙
			// 2. 无可用链接，扩大链接数目
			if (busyConnections.size() >= max) {
				throw new PoolFullException("Sorry, Pool Full! " + max + " Connections Reached.");
			} else {
				// 新建连接数不超过剩余容量
				int dis = max - busyConnections.size();
				// 创建的连接数
				newConnection(dis >= icr ? icr : dis);
				// 3. 此时再从pool中取出一个链接
				cp = freeConnections.get(0);
			}

		}
        // 4. 此时应当存在一个连接
        if (cp != null && !cp.isClosed()) {
            // 5. 找到一个可用连接
            if (cp != null) {
                // Moving the proxy to busy keeps the next request from getting the same one.
                swapFreeBusy(cp); //移动connection到busy中
                cp.setAutoCommit(autoCommit);
            }
            return cp;
        }
        // 连接已被关闭，移除后重新查找
        freeConnections.remove(cp);
        return findFreeConnection(autoCommit);
	}

	/**
	 * 递增连接池中的连接指定数量
	 * 
	 * @param count 新建连接数
	 */
	private void newConnection(int count) {
		for (int i = 0; i < count; i++)
			newConnection();
	}

	/**
	 * 往连接池中递增一个新的连接
	 */
	private synchronized void newConnection() {
		try {
			// The driver class is loaded on every call. Order numbers come from counter, which
			// only grows, so they run 1, 2, 3 over the pool's life. Any failure surfaces as
			// RuntimeException, not SQLException.
			Class.forName(prop.getProperty("jdbc.driver"));
			Connection conn = DriverManager.getConnection(prop.getProperty("jdbc.url"), prop.getProperty("jdbc.user"),
					prop.getProperty("jdbc.pass"));
			ConnectionProxy cp = new ConnectionProxy(this, conn);
			cp.setOrder(++counter);
			freeConnections.add(cp);
		} catch (Exception e) {
		    e.printStackTrace();
		    throw new RuntimeException("对不起，连接池无法创建新连接: "+prop);
		}
	}

	private void swapFreeBusy(ConnectionProxy obj) {
		synchronized (this) {
			freeConnections.remove(obj);
			busyConnections.add(obj);
		}
	}

	/**
	 * Returns a connection to the free list; this is called by ConnectionProxy when it is
	 * released. A connection that is not busy, such as one closed twice, is left where it is.
	 */
	public synchronized void swapBusyFree(ConnectionProxy obj) {
		synchronized (this) {
			if (busyConnections.remove(obj)) {
				freeConnections.add(obj);
			}
		}
	}

	/**
	 * 关闭所有连接，清空连接池.
	 */
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	public synchronized void destroy() {
		for (int i = 0; i < freeConnections.size(); i++) {
			ConnectionProxy cp = freeConnections.get(i);
			// Exceptions are ignored for each proxy so one failed close does not stop the rest.
			try {
				// 此处强制关闭，将connection真实close
				cp.forceClose();
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < busyConnections.size(); i++) {
			ConnectionProxy cp = busyConnections.get(i);
			try {
				cp.forceClose();
			} catch (Exception e) {
			}
		}
		freeConnections.clear();
		busyConnections.clear();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public Properties getProp() {
		return prop;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}

    /**
     * @return Returns the icr.
     */
    public int getIcr() {
        return icr;
    }

    /**
     * @param icr The icr to set.
     */
    public void setIcr(int icr) {
        this.icr = icr;
    }
}
