/*
 * Hands out managers that share one connection pool and keeps every manager it creates in a list,
 * so closeAll can close whichever are still listed. The context constructor looks the pool up by
 * name, marks the factory OPENED and starts the sweeper. The pool constructor does none of that,
 * so status stays CLOSED, no thread runs and getContext returns null. Setting status to CLOSED is
 * what ends the sweeper loop, at its next check after a sleep.
 */
package zt.verip.sql.sql.spi;

import java.util.Vector;

import zt.verip.sql.sql.DBFactoryStatus;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBObjectManagerFactory;
import zt.verip.sql.sql.pool.ConnectionPool;
import zt.verip.sql.sql.pool.ConnectionPoolFactory;

public class TripDBObjectManagerFactory implements DBObjectManagerFactory
{
    private ConnectionPool pool = null;
    private DBFactoryStatus status = DBFactoryStatus.CLOSED;
    private final Vector<DBObjectManager> list = new Vector<DBObjectManager>();
    private Thread thread = null;
    private String contextName;
    public TripDBObjectManagerFactory(String context)
    {
        this.contextName = context;
        this.pool = ConnectionPoolFactory.getInstance().getPool(context);
        this.status = DBFactoryStatus.OPENED;
        // background sweeper: drops closed managers every 3 seconds while the factory is open
        this.thread = new Thread(new Runnable()
        {
            public void run()
            {
                int i = 0;
                while (status==DBFactoryStatus.OPENED)
                {
                    try
                    {
                        // Walks from the end so that removing entry i never shifts an entry not
                        // yet visited.
                        for (i=list.size()-1; i>=0; i--)
                        {
                            if (list.get(i).isOpen()==false)list.remove(i);
                        }
                        // Any Throwable, an interrupt included, is swallowed and the loop goes on
                        // until status changes.
                        Thread.sleep(3000);
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        });
        thread.start();
    }
    public TripDBObjectManagerFactory(ConnectionPool pool)
    {
        this.pool = pool;
    }
    public void closeAll()
    {
        this.status = DBFactoryStatus.CLOSED;
        try
        {
            int i = 0;
            // Any exception from close ends the loop, so the managers at lower indexes stay open
            // and listed. The list's lock keeps the sweeper from removing entries meanwhile.
            synchronized (list)
            {
                for (i=list.size()-1; i>=0; i--)
                {
                    list.get(i).close();
                    list.remove(i);
                }
            }

        }
        catch (Throwable e)
        {

        }
    }

    /**
     * Registering the manager is what lets closeAll and the sweeper reach it; createCachedManager
     * does the same for the cached variant.
     */
    public DBObjectManager createManager()
    {
        TripDBObjectManager dbm = new TripDBObjectManager(this, this.pool);
        list.add(dbm);
        return dbm;
    }



    public DBFactoryStatus getStatus()
    {
        return this.status;
    }
    /**
     * Demonstrates backward removal: with 4343, 43, 56, 34, 45, 67 it prints 6, then the values
     * from last to first, then 2, since only 67 and 4343 are not below 60.
     */
    public static void main(String[] args)
    {
        Vector<Integer> v = new Vector<Integer>();
        v.add(4343);
        v.add(43);
        v.add(56);
        v.add(34);
        v.add(45);
        v.add(67);
        int i = 0;
        System.out.println(v.size());
        for (i=v.size()-1; i>=0; i--)
        {
            System.out.println(v.get(i));
            if (v.get(i)<60)
            v.remove(i);
        }
        System.out.println(v.size());
    }
    public String getContext()
    {
        return this.contextName;
    }
    public DBObjectManager createCachedManager()
    {
        TripDBObjectCachedManager dbm = new TripDBObjectCachedManager(this, this.pool);
        list.add(dbm);
        return dbm;
    }
}
