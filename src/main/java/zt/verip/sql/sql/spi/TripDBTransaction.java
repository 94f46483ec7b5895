/*
 * Keeps one pool connection from begin until commit or rollback, and queues cache changes made
 * during that span so they reach the cache only after the database commit succeeds. Queries
 * consult isBegin and getConnection to run on the shared connection. Commit and rollback both
 * clear the flag and close the connection in finally, and rollback drops the queued cache changes
 * without applying them.
 */
package zt.verip.sql.sql.spi;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import zt.verip.sql.cache.CacheManager;
import zt.verip.sql.cache.DefaultCacheObject;
import zt.verip.sql.cache.ICache;
import zt.verip.sql.cache.ICacheObject;
import zt.verip.sql.sql.DBTransaction;
import zt.verip.sql.sql.TripSQLException;
import zt.verip.sql.sql.pool.ConnectionPool;

public class TripDBTransaction implements DBTransaction
{
    private boolean status = false;
    private Connection conn = null;
    private ConnectionPool pool = null;
    /**
     * Null until begin, so cache objects added before any begin are dropped by addCacheObject.
     */
    private List<TempCacheObject> tempCache = null;
    public TripDBTransaction(ConnectionPool pool)
    {
        this.pool = pool;
    }
    public void begin()
    {
        // The flag is set before the connection is fetched, so if the fetch throws, isBegin still
        // reports true.
        this.status = true;
        try
        {
            this.conn = pool.getConnection(false);
            this.tempCache = new ArrayList<TempCacheObject>();
        }
        catch (Exception e)
        {
            throw new TripSQLException(e);
        }
    }
    private void close()
    {
        try
        {
            if (this.conn != null)
            {
                this.conn.close();
            }
        }
        catch (Exception e)
        {
        }
    }
    public void commit()
    {
        this.status = false;
        try
        {
            if (this.conn != null)
            {
                // Cache changes are applied only after the database commit returns; a cache
                // failure is swallowed and cannot undo the commit, and the queue is cleared either
                // way.
                this.conn.commit();
                try
                {
                    this.commitCache();
                }
                catch (Exception ce)
                {
                }
                finally
                {
                    if (this.tempCache != null)
                    {
                        this.tempCache.clear();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new TripSQLException(e);
        }
        finally
        {
            // conn keeps its reference after closing, so getConnection returns the closed
            // connection until the next begin.
            this.close();
        }
    }
    protected void commitCache()
    {
        if (this.tempCache != null && this.tempCache.size() > 0)
        {
            for (int i = 0; i < this.tempCache.size(); i++)
            {
                TempCacheObject tco = this.tempCache.get(i);
                this.cacheObject(tco);
            }
        }
    }
    /**
     * Applies one queued change to the cache named by the entry; actions other than 0 and 1 change
     * nothing.
     */
    protected void cacheObject(TempCacheObject tco)
    {
        ICache cache = CacheManager.getInstance().createDefaultCache(tco.getCache());
        // action 1: delete the cached entry
        if (tco.getAction()==1)
        {
            if (cache.hasObject(tco.getKey()))
            {
                try
                {
                    cache.deleteObject(tco.getKey());
                }
                catch (Exception e)
                {
                }
            }
        }
        // action 0: put the object into the cache
        if (tco.getAction()==0)
        {
            // An existing cached object is updated instead of making a new one; a failed lookup
            // falls back to a new DefaultCacheObject.
            ICacheObject ico = null;
            if (cache.hasObject(tco.getKey()))
            {
                try
                {
                    ico = cache.getObject(tco.getKey());	
                }
                catch (Exception e)
                {
                }	
            }
            if (ico==null)
            {
                ico = new DefaultCacheObject();
            }
            try
            {
                ico.setCachedExpireTime(-1L);
                ico.setObject(tco.getObject());
                ico.setObjectDescription(tco.getKey());
                cache.addObjectByRemoveInertObject(tco.getKey(), ico);	
            }
            catch (Exception e)
            {
            }
        }
    }
    public boolean isBegin()
    {
        return this.status;
    }
    public void rollback()
    {
        this.status = false;
        try
        {
            if (this.conn != null)
            {
                this.conn.rollback();
            }
            // Queued cache changes are discarded along with the database work.
            if (this.tempCache != null)
            {
                this.tempCache.clear();
            }
        }
        catch (Exception e)
        {
            throw new TripSQLException(e);
        }
        finally
        {
            this.close();
        }
    }
    public Connection getConnection()
    {
        return this.conn;
    }
    public void addCacheObject(TempCacheObject obj)
    {
        if (this.tempCache != null && obj != null)
        {
            this.tempCache.add(obj);
        }
    }
}
