/*
 * Background worker that periodically runs configured SQL probes against named databases. run
 * loops while the static flag holds, calling test and then waiting up to 10 s on the shared lock.
 * test throttles to the sqlbackedcheckintv interval and splits sqlbackedconfig on '#' into
 * database/SQL pairs for execute. The constructor registers a BackedEnd whose destroy calls stop,
 * which clears flag and wakes the loop so it exits.
 */
package zt.verip.sql;

import java.util.HashMap;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.annotation.BackedWorker;
import zt.verip.commons.config.SystemConfig;
import zt.verip.commons.thread.WorkMessage;
import zt.verip.sql.sql.Query;
import zt.verip.web.core.OmsContext;

@BackedWorker
public class SQLBackedTest implements WorkMessage {
    /**
     * 用于主动关闭
     */
    protected static boolean flag = true;
    protected static final Object lock = new Object();

    protected static void stop() {
	flag = false;
	synchronized (lock) {
	    lock.notifyAll();
	}

    }
    public SQLBackedTest() {
        try {
    	OmsContext.getContext().addDestroyable(new BackedEnd());
        } catch (Exception ex) {
        }
    }
    public void run() {
	System.out
		.println("[INFO] BackedSQL Checker Started!");
	while (flag) {
	    try {
		test();
	    } catch (Throwable ex) {
	    }
	    try {
			synchronized (lock) {
			    // Wakes every 10 s, but test() itself only queries once per configured interval;
			    // a stop() that came before the wait is seen here.
			    if (flag)
				lock.wait(10000L);
			}
	    } catch (Throwable ex) {
	    }
	}
	System.out.println("[INFO] BackedSQL Checker Exited!");
    }
    private long lastcheck = 0;

    private void test() {
	try {
		int intv = SystemConfig.getInstance().getInt("sqlbackedcheckintv", 180000);
	    long now = System.currentTimeMillis();
	    // intv defaults to 180000 ms; lastcheck starts at 0, so the first call runs at once and
	    // later calls return early until the interval has passed.
	    if (now - lastcheck < intv)
	    	return;
	    lastcheck = now;
	    String sbt = SystemConfig.getInstance().getPropertyValue("sqlbackedconfig");
	    // For example a#select 1#b#select 2 yields two pairs; an odd trailing element has no SQL
	    // and is skipped by the loop bound.
	    String[] args = sbt.split("#");
	    for (int i = 0; i < args.length - 1; i += 2){
	    	String db = args[i];
	    	String sql = args[i+1];
	    	if (db != null && !"".equals(db.trim()) && sql != null && !"".equals(sql.trim()))
	    		execute(db.trim(), sql.trim());
	    }
	} catch (Throwable tx) {
	}
    }
	/**
	 * One Query per database name is built on first use and reused, with its SQL replaced on each
	 * call.
	 */
	HashMap<String, Query<?>> qs = new HashMap<String, Query<?>>();
    private void execute(String db, String sql){
		try {
			Query<?> q = qs.get(db);
			if (q == null){
				q = Query.get(sql);
				q.using(db);
				qs.put(db, q);
			}
			q.using(db);
			q.SQL(sql);
			int v = q.getInt();
			if (GlobalContext.getInstance().isDebug())
				System.out.println("CheckSQL:" + db+"/"+sql+", Result: "+v);
		} catch (Throwable ex) {
			if (GlobalContext.getInstance().isDebug())
				ex.printStackTrace();
		}
    }
}
