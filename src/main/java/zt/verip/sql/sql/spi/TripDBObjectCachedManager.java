/*
 * Implements DBObjectManager with a per-table object cache in front of the database. create,
 * update, delete and find look up the Table mapping for the class in the factory's context. They
 * run its generated SQL through a StandardSQLQuery on a pooled connection, then keep a cache,
 * named from the table and context and keyed by the primary-key string, in step. Writes refresh or
 * remove the cached entry, or queue the change on the transaction once one has begun; find reads
 * the cache first. Writes also clear the table's list caches and the shared default list cache,
 * and cache errors are swallowed so the database outcome stands.
 */
package zt.verip.sql.sql.spi;

import java.sql.Connection;
import java.util.List;

import zt.verip.commons.GlobalContext;
import zt.verip.sql.cache.CacheManager;
import zt.verip.sql.cache.DefaultCacheObject;
import zt.verip.sql.cache.ICache;
import zt.verip.sql.cache.ICacheObject;
import zt.verip.sql.cache.ICacherAdapter;
import zt.verip.sql.cache.RefCacheManager;
import zt.verip.sql.config.TripConfigFactory;
import zt.verip.sql.sql.DBEvent;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBObjectManagerFactory;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.DBTransaction;
import zt.verip.sql.sql.ParamSetter;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.config.Context;
import zt.verip.sql.sql.config.StandardSQLQuery;
import zt.verip.sql.sql.config.Table;
import zt.verip.sql.sql.pool.ConnectionPool;

public class TripDBObjectCachedManager implements DBObjectManager{

    private ConnectionPool pool = null;
    private DBObjectManagerFactory fac = null;
    /**
     * 1 while open, 0 after close; check and isOpen read it.
     */
    private int status = 0;
    /**
     * Built on the same pool in the constructor. create, update and delete queue cache changes on
     * it while isBegin() is true.
     */
    private DBTransaction trans = null;
    /**
     * The CacheManager singleton, shared with every other user of getInstance.
     */
    private CacheManager cm = CacheManager.getInstance();

    public TripDBObjectCachedManager(
            DBObjectManagerFactory fac,
            ConnectionPool pool)
    {
        this.fac = fac;
        this.pool = pool;
        this.status = 1;
        trans = new TripDBTransaction(pool);
    }

    /**
     * Precondition for every operation and query factory: once close has run, status is 0 and the
     * references are null, so this throws IllegalArgumentException.
     */
    private void check(){
        if (this.fac == null || this.pool == null || this.status==0)
            throw new IllegalArgumentException("Trip DbObjectManager(fac,pool,status is wrong argment)");
    }

    /**
     * After this, check rejects further calls and getFactory returns null.
     */
    public void close() {
        status = 0;
        pool = null;
        fac = null;
    }

    /**
     * A null object throws NullPointerException even before the open check.
     */
    public void create(Object obj){
        if (obj == null) throw new NullPointerException("Parameter Object is NULL.");
        check();
        Table t = Context.getInstance().getFactory(fac.getContext()).getTableByClassName(obj.getClass().getName());
        Connection conn = pool.getConnection();
        try{
            if (GlobalContext.getInstance().isDebug())
            System.out.println(t.getCreateSQL().getSQL());
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getCreateSQL(), obj);
            dbq.executeForUpdate();
            DBEvent.fireCreate(obj);
            
            // Per-table settings use keys of the form "<context>.<table>.object.cachesize" and
            // "<context>.<table>.object.maxcachetime".
            String cv = TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.cachesize");
            String mct = TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.maxcachetime");
            // Defaults: a cache size of 2000 and an expiry of -1, which means no expiry is set. A
            // blank or unparsable setting leaves the default in place.
            int ms = 2000;
            int vmct = -1;
            if (cv != null && !"".equals(cv)){
                try{ ms = Integer.parseInt(cv); }catch (Throwable tx){}                
            }
            if (mct != null && !"".equals(mct)){
                try{ vmct = Integer.parseInt(mct); }catch (Throwable tx){}                
            }
            // find, update and delete build this same name, so all four methods address one cache
            // per table and context pair.
            ICache ic = cm.createDefaultCache("ZT_TABLE_CACHE_OBJECTS_"+t.getTableName()+"____"+fac.getContext(),ms);
            try{
              String pk = t.getPKString(obj);
              // Inside a transaction the change waits for the commit.
              if (pk != null && trans.isBegin()) trans.addCacheObject(new TempCacheObject(ic.getKey(), 0, pk, obj));
              else if (pk != null){
                  // With maxcachetime set to 30, for example, the entry expires at the current
                  // time plus 30 × 1000 = 30000 ms. The long literal keeps the multiplication from
                  // overflowing int.
                  DefaultCacheObject<Object> oo = new DefaultCacheObject<Object>(obj);
                  if (vmct !=-1) oo.setCachedExpireTime(System.currentTimeMillis() + vmct*1000L);
                  ic.addObject(pk, oo);                
              }
            }catch (Exception e){
                // Ignore cachedError.
                if (GlobalContext.getInstance().isDebug()){
                    e.printStackTrace();
                }                
            }
            
            // The reference-cache refresh runs after the table cache step. Any Throwable from it
            // is swallowed, so the insert still counts as done.
            try{
                if (obj != null)
                    RefCacheManager.updateCacheRef(obj);
            }catch (Throwable tx){
                // ignore
            }            
        }finally {
            // The finally block runs even when the insert throws, so the table's list caches are
            // cleared on failure as well as on success.
            if (t!=null){
                clearCacheList(t.getTableName());                
            }
            t = null;
            conn = null;
        }
    }

    public DBQuery createDBQuery(String sql){
        check();
        // All plain query factories return a TripCachedQuery bound to this manager and its pool.
        return new TripCachedQuery(this, sql, pool);
    }

    public DBQuery createDBQuery(String sql, RowMapping mapper, ParamSetter setter){
        check();
        return new TripCachedQuery(this, sql, pool, setter, mapper);
    }

    public DBQuery createDBQuery(String sql, RowMapping mapper){
        check();
        // Delegates with a null ParamSetter, which is cast so the three-argument overload is
        // chosen.
        return createDBQuery(sql, mapper, (ParamSetter)null);
    }

    public DBQuery createDBQuery(String sql, Class objClass) {
        check();
        return new TripCachedQuery(this, sql, pool, objClass);
    }

    public DBQuery createDefinedDBQuery(String name) {
        check();
        return null;
    }

    public void delete(Object obj) {
        if (obj == null) throw new NullPointerException("Parameter Object is NULL.");
        check();

        Table t = Context.getInstance().getFactory(fac.getContext()).getTableByClassName(obj.getClass().getName());
        Connection conn = pool.getConnection();
        try{
            if (GlobalContext.getInstance().isDebug())            
            System.out.println(t.getDeleteSQL().getSQL());
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getDeleteSQL(), obj);
            // The affected-row count is used only for debug output; zero rows deleted is not
            // treated as an error.
            int affected = dbq.executeForUpdate();
            DBEvent.fireDelete(obj);
            if (GlobalContext.getInstance().isDebug())
                System.out.println("Delete Affect rows: "+affected);
            // Only the cache size is read here, since removal has no expiry to set.
            String cv = TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.cachesize");
            int ms = 2000;
            if (cv != null && !"".equals(cv)){
                try{ ms = Integer.parseInt(cv); }catch (Throwable tx){}
            }

            ICache ic = cm.createDefaultCache("ZT_TABLE_CACHE_OBJECTS_"+t.getTableName()+"____"+fac.getContext(),ms);
            try{
              String pk = t.getPKString(obj);
              // Code 1 marks a removal with no object, where create and update queue code 0 with
              // the object. With no else branch, the entry is removed from the cache at once even
              // when a removal is also queued.
              if (pk != null && trans.isBegin()) trans.addCacheObject(new TempCacheObject(ic.getKey(), 1, pk, null));
              if (pk != null)  ic.deleteObject(pk);
            }catch (Exception e){/*ignore cache error.*/}
        }finally {
            if (t!=null){
                // Unlike create, errors from clearing the list caches are swallowed here.
                try{clearCacheList(t.getTableName());}catch (Exception ex){}
            }
            try{
                // The object's reference cache is cleared whether or not the delete succeeded.
                RefCacheManager.clearRefCacheByObject(obj);            
            }catch (Throwable tx){}
            t = null;
            conn = null;
        }
    }

    @SuppressWarnings("unchecked")
	public <T> T find(Object pk, Class<T> objClass) {
        // Only the key is checked for null; objClass is used without a check.
        if (pk == null) throw new NullPointerException("Parameter Object is NULL.");
        check();

        Table t = Context.getInstance().getFactory(fac.getContext()).getTableByClassName(objClass.getName());
        String cv = TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.cachesize");
        String mct = TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.maxcachetime");
        int ms = 2000;
        int vmct = -1;
        if (cv != null && !"".equals(cv)){
            try{ ms = Integer.parseInt(cv); }catch (Throwable tx){}
        }
        if (mct != null && !"".equals(mct)){
            try{ vmct = Integer.parseInt(mct); }catch (Throwable tx){}                
        }
        ICache ic = cm.createDefaultCache("ZT_TABLE_CACHE_OBJECTS_"+t.getTableName()+"____"+fac.getContext(),ms);
        String pks = null;        
        try{
            // The key is turned into the same string form that create and update use as the cache
            // key.
            pks = t.getPKString(pk);
            if (GlobalContext.getInstance().isDebug()) System.out.println("[缓存查找主键]"+pks + " / " + "ZT_TABLE_CACHE_OBJECTS_"+t.getTableName()+"____"+fac.getContext()+"/"+ic);    
            // A cache hit returns at once, without taking a pool connection or querying the
            // database.
            if (pks != null && ic.hasObject(pks)) {                
                // The cast is unchecked, so a wrong type in the cache shows up only where the
                // caller uses the result.
                T tt = (T)ic.getObject(pks).getObject();
                if (GlobalContext.getInstance().isDebug()) System.out.println("[PKFinder]: cache object found. query database none."+pks+"/"+t.getTableName());
                return tt;
            }
        }catch (Exception e){
            // Any cache exception falls through to the database lookup below.
            if (GlobalContext.getInstance().isDebug()) System.out.println("[PKFinderCacheNotfound]: cache object not found."+pks+"/"+t.getTableName());
            /* ignore cache error. */
        }

        Connection conn = pool.getConnection();
        try{
            if (GlobalContext.getInstance().isDebug())
                System.out.println(t.getFindSQL().getSQL());
            // The find SQL takes the key itself as its parameter source.
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getFindSQL(), pk);
            // TODO 需要对CHILDREN PROPERTY 进行加载.
            T to = (T)dbq.getObject();
            try{
                // Only a found row is cached, so a missing key goes to the database on every call.
                // A null key string also skips caching.
                if (pks!=null && to!=null){
                    DefaultCacheObject<Object> oo = new DefaultCacheObject<Object>(to);
                    // As in create, a maxcachetime of 60 gives an expiry 60000 ms from now, and -1
                    // leaves the entry without an expiry.
                    if (vmct != -1) oo.setCachedExpireTime(System.currentTimeMillis() + vmct*1000L);
                    ic.addObject(pks, oo);
                }
            }catch (Exception ec) {
                /* ignore cache error. */
                 if (GlobalContext.getInstance().isDebug()){
                    ec.printStackTrace();
                }
            }            
            // A missing row becomes EntityNotFoundException rather than a null return.
            if (to == null)
                throw new EntityNotFoundException("Entity: "+objClass.getName()+", PK: "+pks+", Not Found.");
            else
                return to;
        }finally {
            t = null;
            conn = null;
        }
    }

    public DBTransaction getTransaction() {
        // The same transaction object, created in the constructor, is returned on every call and
        // shared by all writes of this manager.
        return trans;
    }

    public boolean isOpen() {
        return this.status == 1;
    }

    public void update(Object obj) {
        if (obj == null) throw new NullPointerException("Parameter Object is NULL.");
        check();
        Table t = Context.getInstance().getFactory(fac.getContext()).getTableByClassName(obj.getClass().getName());
        Connection conn = pool.getConnection();
        try{
            if (GlobalContext.getInstance().isDebug())
                System.out.println(t.getUpdateSQL().getSQL());
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getUpdateSQL(), obj);
            dbq.executeForUpdate();
            DBEvent.fireUpdate(obj);
            String cv = TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.cachesize");
            String mct =  TripConfigFactory.getTripConfig().getGlobalValue(fac.getContext()+"."+t.getTableName()+".object.maxcachetime"); 
            try{
                // Update flags for the object are set before the cache refresh. Failures are
                // ignored so the completed update is not reported as failed.
                UpateFlagCache.updateUpdateFlag(obj);
                RefCacheManager.updateUpdateFlag(obj);
            }catch (Exception e){ /*ignore */}
            
            int ms = 2000;
            int vmct = -1;
            if (cv != null && !"".equals(cv)){
                try{ ms = Integer.parseInt(cv); }catch (Throwable tx){}
            }
            if (mct != null && !"".equals(mct)){
                try{ vmct = Integer.parseInt(mct); }catch (Throwable tx){}  
            }
            ICache ic = cm.createDefaultCache("ZT_TABLE_CACHE_OBJECTS_"+t.getTableName()+"____"+fac.getContext(),ms);            
            try{
                String pk = t.getPKString(obj);
                if (GlobalContext.getInstance().isDebug())
				    System.out.println("[CacheDebug] "+pk + " CacheId:" + ic + " / CacheTable:" + "ZT_TABLE_CACHE_OBJECTS_"+t.getTableName()+"____"+fac.getContext());

				// Inside a transaction the new state is queued with code 0 instead of touching the
				// cache now.
				if (pk != null && trans.isBegin()) trans.addCacheObject(new TempCacheObject(ic.getKey(), 0, pk, obj));
				else if (pk != null) {
                    ICacheObject<Object> oo = null;
                    // An existing entry is updated in place with the new object. When no expiry is
                    // configured, it keeps whatever expiry it already had.
                    if (ic.hasObject(pk)) {
                        oo = ic.getObject(pk);
                        oo.setObject(obj);
                        if (vmct != -1) oo.setCachedExpireTime(System.currentTimeMillis() + vmct*1000L);
                        ic.updateObject(pk, oo);
                    }else {
                        // Without a cached entry, one is added, as create does.
                        oo = new DefaultCacheObject<Object>(obj);
                        if (vmct != -1) oo.setCachedExpireTime(System.currentTimeMillis() + vmct*1000L);
                        ic.addObject(pk,oo);
                    }
                }
            }catch (Exception ec){
                // Ignore Cache Exception.  
                if (GlobalContext.getInstance().isDebug()){
                	System.out.println("[UpdateCache Error.]");
                	ec.printStackTrace();
                	
                }
            }            
        }finally {
            // Runs whether or not the update succeeded. Errors from clearing both the list caches
            // and the reference cache are swallowed.
            if (t != null) try{clearCacheList(t.getTableName());}catch (Throwable tx){}
            try{
                RefCacheManager.clearRefCacheByObject(obj);
            }catch (Throwable tx){}
            t = null;
            conn = null;
        }
    }

    /**
     * 清除该表相关的列表缓存及默认列表缓存。
     * @param tableName
     */
    @SuppressWarnings("unchecked")
    public void clearCacheList(String tableName){
        try{
            // Every list cache the table names is cleared. A failure in this lookup is printed and
            // does not stop the default list cache below from being cleared.
            Table tb = Context.getInstance().getFactory(fac.getContext()).getTableByTableName(tableName);
            List<String> cl = tb.getListCaches();
            for (String cacheName: cl){
                ICache ic = cm.createDefaultCache(cacheName);
                ic.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try{
            // The shared default list cache is cleared on every call, whatever the table.
            ICache ic = cm.createDefaultCache("JTRIP_DEFAULT_LIST_CACHE");
            ic.clear();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public DBObjectManagerFactory getFactory() {
        return fac;
    }
    
    public DBQuery createDBQuery(String sql,ICacherAdapter cacheAdapter) {
        check();
        // The adapter overloads mirror the plain ones, passing the ICacherAdapter through to
        // TripCachedQuery.
        return new TripCachedQuery(this, sql, pool,cacheAdapter);
  	}
  	public DBQuery createDBQuery(String sql, RowMapping mapper, ParamSetter setter,ICacherAdapter cacheAdapter) {
        check();
        return new TripCachedQuery(this, sql, pool, setter, mapper,cacheAdapter);
  	}
  	public DBQuery createDBQuery(String sql, RowMapping mapper,ICacherAdapter cacheAdapter) {
        check();
        // Delegates with a null ParamSetter, which is cast so the four-argument adapter overload
        // is chosen.
        return createDBQuery(sql, mapper, (ParamSetter)null,cacheAdapter);
  	}
  	public DBQuery createDBQuery(String sql, Class objClass,ICacherAdapter cacheAdapter) {
        check();
        return new TripCachedQuery(this, sql, pool, objClass, cacheAdapter);
  	}
  	
  	
	@Override
	public DBQuery createComplexDBQuery(String sql, Class... ret) {
		check();
        // The result classes go to TripCachedQuery unchanged, in the order given.
        return new TripCachedQuery(this, sql, pool,ret);
	}
}
