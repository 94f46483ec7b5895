/*
 * Runs one SQL statement once, either as an update or as a single-row query, over a direct
 * connection or the manager's open transaction. executeForUpdate, getObject and getList first call
 * check. check rejects a missing manager, a second run, or having neither connection nor
 * transaction, then marks the query executed. After the run, over closes the direct connection and
 * drops the manager, parameter and connection, so the object cannot be reused. Parameters and rows
 * go through GeneralParamSetter and GeneralRowMapper built from the SQL object, while the
 * interface's setter and mapping methods return this without storing anything.
 */
package zt.verip.sql.sql.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import zt.verip.commons.core.DataList;
import zt.verip.sql.cache.ICacherAdapter;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.DateType;
import zt.verip.sql.sql.ParamSetter;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.SQL;
import zt.verip.sql.sql.TrasnactionNeedException;
import zt.verip.sql.sql.TripSQLException;

/**
 * 标准的DBQuery实现类: 主要用于数据库更新语句与SQL定义语句的执行处理
 *
 */
public class StandardSQLQuery implements DBQuery
{
    //基本属性
    private SQL sql=null;
    private Object param=null;
    private boolean executed=true;
    /**
     * The direct connection is used when no transaction is open; this query closes it after its
     * run.
     */
    private Connection conn=null;
    private DBObjectManager manager=null;

    /**
     * 检测状态
     */
    private void check()
    {
        if(manager==null)
            throw new TripSQLException("The DBObjectManager is NULL.");
        if(executed) throw new TripSQLException("The SQL had been executed.");
        if(conn==null && !manager.getTransaction().isBegin())
            throw new TripSQLException("Database Connection is NULL or not in a transaction.");
        // Set before the statement runs, so even a failed run cannot be repeated.
        executed=true;
    }

    /**
     * 设置结束状态
     */
    private void over()
    {
        // Only the direct connection is closed; a transaction's connection is left to the
        // transaction.
        try{if(conn!=null)conn.close();}catch(Exception e){}
        manager=null;
        param=null;
        conn=null;
    }
    
    /**
     * 构造函数
     * @param manager
     * @param conn
     * @param sql
     * @param param
     */
    public StandardSQLQuery(DBObjectManager manager,Connection conn,SQL sql,Object param)
    {
        this.manager=manager;
        this.sql=sql;
        this.param=param;
        this.executed=false;
        this.conn=conn;
    }

    @Override
    public int executeForUpdate()
    {
        check();
        if(!manager.getTransaction().isBegin() && conn==null)
            throw new TrasnactionNeedException("The database persist transaction needed here.");
        // An open transaction wins over the direct connection: the statement runs on the
        // transaction's connection and is not committed here, which leaves commit or rollback to
        // the transaction.
        if(manager.getTransaction().isBegin())
        {
	        PreparedStatement ps=null;
	        try
	        {
	            ps=manager.getTransaction().getConnection().prepareStatement(sql.getSQL());
	            GeneralParamSetter params=new GeneralParamSetter(sql,param);
	            params.setParam(ps);
	            return ps.executeUpdate();
	        }
	        catch(Exception e)
	        {
	            // SQL and parameter errors are wrapped in the unchecked TripSQLException.
	            throw new TripSQLException(e);
	        }
	        finally
	        {
	            try{if(ps!=null)ps.close();}catch(Exception e){}
	            ps=null;
	            over();
	        }
        }
        else
        {
        	PreparedStatement ps=null;
        	try
        	{
        		ps=conn.prepareStatement(sql.getSQL());
        		GeneralParamSetter params=new GeneralParamSetter(sql,param);
        		params.setParam(ps);
        		int updated=ps.executeUpdate();
        		// Without a transaction each update commits right away; a failed commit throws.
        		if(conn!=null)conn.commit();
        		return updated;
        	}
        	catch(Exception e)
        	{
        		throw new TripSQLException(e);
        	}
        	finally
        	{
        		try{if(ps!=null)ps.close();}catch(Exception e){}
        		try{if(conn!=null)conn.close();}catch(Exception e){}
        		ps=null;
        		over();
        	}
        }
    }

    @Override
    public DataList<?> getList()
    {
        // The query is consumed through check and null is returned without running the SQL.
        check();
        return null;
    }

    @Override
    public DataList<?> getList(int page,int pageSize)
    {
        // Always throws; check is not called, so the query stays runnable afterwards.
        throw new TripSQLException("Sorry for not execute to get a list.");
    }

    @Override
    public Object getObject()
    {
        check();
        PreparedStatement ps=null;
        ResultSet rs=null;
        try
        {
            // Uses the direct connection when there is one, else the open transaction's.
            ps=(conn!=null?conn:manager.getTransaction().getConnection()).prepareStatement(sql.getSQL());
            GeneralParamSetter params=new GeneralParamSetter(sql,param);
            GeneralRowMapper mpp=new GeneralRowMapper(sql);
            params.setParam(ps);
            rs=ps.executeQuery();
            // Only the first row is mapped; no rows yields null and any further rows are ignored.
            if(!rs.next()) return null;
            return mpp.mapping(rs);
        }
        catch(Exception e)
        {
            throw new TripSQLException(e);
        }
        finally
        {
            try{if(rs!=null)rs.close();}catch(Exception e){}
            try{if(ps!=null)ps.close();}catch(Exception e){}
            try{if(conn!=null)conn.close();}catch(Exception e){}
            rs=null;
            ps=null;
            over();
        }
    }

	/**
	 * Reports no custom mapper or setter, in line with the setter methods below, which ignore
	 * their arguments.
	 */
	@Override
	public boolean hasMapper() 
	{
		return false;
	}

	@Override
	public boolean hasSetter()
	{
		return false;
	}

	/**
	 * Parameters come only from the param object given to the constructor, so values passed here
	 * have no effect.
	 */
	@Override
	public DBQuery setParam(int index, Object value) 
	{
		return this;
	}

	@Override
	public DBQuery setParam(int index, Date date, DateType dt)
	{
		return this;
	}

	@Override
	public DBQuery setParam(int index, Calendar cal, DateType dt) 
	{
		return this;
	}

	@Override
	public DBQuery setParamSetter(ParamSetter setter)
	{
		return this;
	}

	@Override
	public DBQuery setRowMapping(RowMapping mpping)
	{
		return this;
	}

    /**
     * Follows the same flow as executeForUpdate(), but on the direct-connection path the cache
     * adapter runs after the commit, so it sees committed data; inside a transaction the adapter
     * is not called here.
     */
    @Override
    public int executeForUpdate(ICacherAdapter ca)
    {
        check();
        if(!manager.getTransaction().isBegin() && conn==null)
            throw new TrasnactionNeedException("The database persist transaction needed here.");
        if(manager.getTransaction().isBegin())
        {
	        PreparedStatement ps=null;
	        try
	        {
	            ps=manager.getTransaction().getConnection().prepareStatement(sql.getSQL());
	            GeneralParamSetter params=new GeneralParamSetter(sql,param);
	            params.setParam(ps);
	            return ps.executeUpdate();
	        }
	        catch(Exception e)
	        {
	            throw new TripSQLException(e);
	        }
	        finally
	        {
	            try{if(ps!=null)ps.close();}catch(Exception e){}
	            ps=null;
	            over();
	        }
        }
        else
        {
        	PreparedStatement ps=null;
        	try
        	{
        		ps=conn.prepareStatement(sql.getSQL());
        		GeneralParamSetter params=new GeneralParamSetter(sql,param);
        		params.setParam(ps);
        		int updated=ps.executeUpdate();
        		if(conn!=null)conn.commit();
        		if(ca!=null) ca.adapter(); //提交事务之后再进行缓存适配
        		return updated;
        	}
        	catch(Exception e)
        	{
        		throw new TripSQLException(e);
        	}
        	finally
        	{
        		try{if(ps!=null)ps.close();}catch(Exception e){}
        		try{if(conn!=null)conn.close();}catch(Exception e){}
        		ps=null;
        		over();
        	}
        }
    }

	/**
	 * Accepts table names but keeps none of them.
	 */
	@Override
	public DBQuery relativeTables(String... tables) 
	{
		return this;
	}
}
