/*
 * Implements DBObjectManager with no caching. create, update, delete and find look up the Table
 * mapping for the object's class in the factory's context, then run its generated SQL through a
 * StandardSQLQuery on a connection from the pool. The write methods fire DBEvent notifications
 * after the statement succeeds, and queries are built as TripDBQuery instances. close clears the
 * pool and factory references and sets status to 0, after which check rejects any method that
 * calls it.
 */
package zt.verip.sql.sql.spi;

import java.sql.Connection;

import zt.verip.sql.cache.ICacherAdapter;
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

public class TripDBObjectManager implements DBObjectManager{

    private ConnectionPool pool = null;
    private DBObjectManagerFactory fac = null;
    /**
     * 1 while open, 0 after close; check and isOpen read it.
     */
    private int status = 0;
    private DBTransaction trans = null;

    public TripDBObjectManager(DBObjectManagerFactory fac, ConnectionPool pool){
        this.fac = fac;
        this.pool = pool;
        this.status = 1;
        // Created on the same pool; in this class only getTransaction reads it.
        trans = new TripDBTransaction(pool);
    }

    /**
     * Throws IllegalArgumentException once close has run or when the constructor received a null
     * factory or pool.
     */
    private void check(){
        if (this.fac == null || this.pool == null || this.status==0)
            throw new IllegalArgumentException("Trip DbObjectManager(fac,pool,status is wrong argment)");
    }

    /**
     * After this, getFactory returns null and every method that calls check throws.
     */
    public void close() {
        status = 0;
        pool = null;
        fac = null;
    }

    public void create(Object obj){
        // A null object throws NullPointerException before the open check.
        if (obj == null) throw new NullPointerException("Parameter Object is NULL.");
        check();
        Table t = Context.getInstance().getFactory(fac.getContext()).getTableByClassName(obj.getClass().getName());
        Connection conn = pool.getConnection();
        try{
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getCreateSQL(), obj);
            dbq.executeForUpdate();
            // The event fires only after executeForUpdate returns, so a failed insert fires no
            // create event.
            DBEvent.fireCreate(obj);
        }finally {
            t = null;
            conn = null;
        }
    }

    public DBQuery createDBQuery(String sql){
        check();
        // Query factories build a TripDBQuery bound to this manager and its pool.
        return new TripDBQuery(this, sql, pool);
    }

    public DBQuery createDBQuery(String sql, RowMapping mapper, ParamSetter setter){
        check();
        return new TripDBQuery(this, sql, pool, setter, mapper);
    }

    public DBQuery createDBQuery(String sql, RowMapping mapper){
        check();
        // Delegates with a null ParamSetter, which is cast so the three-argument overload is
        // chosen.
        return createDBQuery(sql, mapper, (ParamSetter)null);
    }

    public DBQuery createDBQuery(String sql, Class objClass) {
        check();
        return new TripDBQuery(this, sql, pool, objClass);        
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
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getDeleteSQL(), obj);
            dbq.executeForUpdate();
            // As with create, a failing delete statement fires no event; the number of affected
            // rows is not checked.
            DBEvent.fireDelete(obj);
        }finally {
            t = null;
            conn = null;
        }
    }

    /**
     * Every call queries the database; nothing is read from or written to a cache.
     */
    public <T> T find(Object pk, Class<T> objClass) {
        if (pk == null) throw new NullPointerException("Parameter Object is NULL.");
        check();

        Table t = Context.getInstance().getFactory(fac.getContext()).getTableByClassName(objClass.getName());
        Connection conn = pool.getConnection();
        try{
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getFindSQL(), pk);
            // The cast is unchecked, so a wrong type shows up only where the caller uses the
            // result.
            T tt = (T)dbq.getObject();
            // TODO 需要对CHILDREN PROPERTY 进行加载.
            if (tt == null)
                throw new EntityNotFoundException("Entity: "+objClass.getName()+", PK: "+t.getPKString(pk)+", Not Found.");
            else
                return tt;
        }finally {
            t = null;
            conn = null;
        }
    }

    public DBTransaction getTransaction() {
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
            DBQuery  dbq = new StandardSQLQuery(this, conn, t.getUpdateSQL(), obj);
            dbq.executeForUpdate();
            // The update event fires only after the statement completes without throwing.
            DBEvent.fireUpdate(obj);
        }finally {
            t = null;
            conn = null;
        }
    }

    public DBObjectManagerFactory getFactory() {
        // Returns null after close.
        return fac;
    }

	@Override
	public DBQuery createDBQuery(String sql, ICacherAdapter cacheAdapter) {
		return null;
	}

	@Override
	public DBQuery createDBQuery(String sql, RowMapping mapper,
		   ParamSetter setter, ICacherAdapter cacheAdapter) {
		return null;
	}

	@Override
	public DBQuery createDBQuery(String sql, RowMapping mapper,
                                      ICacherAdapter cacheAdapter) {
		return null;
	}

	@Override
	public DBQuery createDBQuery(String sql, Class objClass,
                                      ICacherAdapter cacheAdapter) {
		return null;
	}
	
	@Override
	public DBQuery createComplexDBQuery(String sql, Class... ret) {
		return null;
	}
}
