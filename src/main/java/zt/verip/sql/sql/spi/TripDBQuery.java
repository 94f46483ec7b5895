/*
 * Runs one SQL statement against a manager's connections: parameters are stored by index through
 * setParam and bound in setParams, unless a ParamSetter takes over binding entirely.
 * executeForUpdate passes check once, uses the open transaction's connection when there is one and
 * otherwise a pool connection it commits and closes itself, then drops its manager and pool
 * references through release. getList, paged getList and getObject skip check, always take a fresh
 * pool connection, close everything in finally, and turn rows into objects with the mapper chosen
 * by genm.
 */
package zt.verip.sql.sql.spi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import zt.verip.commons.core.DataList;
import zt.verip.sql.cache.ICacherAdapter;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.DateType;
import zt.verip.sql.sql.ParamSetter;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.TrasnactionNeedException;
import zt.verip.sql.sql.TripSQLException;
import zt.verip.sql.sql.pool.ConnectionPool;

public class TripDBQuery implements DBQuery
{
    /**
     * Shared by every query that has no mapper and no return class; it keeps no state between
     * rows.
     */
    private static RowMapping defaultMapper = new TripDefaultRowMapper();
    private DBObjectManager manager = null;
    private ConnectionPool pool = null;
    private boolean executed = false;
    private ParamSetter setter = null;
    private RowMapping mapper = null;
    /**
     * Values keyed by 1-based JDBC parameter index; dtms marks which of those indexes must be
     * bound as a given SQL date type.
     */
    private HashMap<Integer, Object> params = new HashMap<Integer, Object>();
    private HashMap<Integer, DateType> dtms = new HashMap<Integer, DateType>();
    private String sql = null;
    private Class returnClass = null;
    private void release()
    {
        this.manager = null;
        this.pool = null;
    }
    /**
     * The executed flag is set before the statement runs, so an update that fails still counts as
     * executed and a second call throws.
     */
    private void check()
    {
        if (this.executed)
        {
            throw new TripSQLException("Sorry, the query has been executed.");
        }
        if (this.manager.isOpen()==false)
        {
            throw new TripSQLException("Sorry, Manager has been Closed.");
        }
        this.executed = true;
    }
    public TripDBQuery(DBObjectManager manager, String sql, ConnectionPool pool)
    {
        this.manager = manager;
        this.sql = sql;
        this.pool = pool;
    }

    public TripDBQuery(DBObjectManager manager, String sql, ConnectionPool pool, Class retClass)
    {
        this.manager = manager;
        this.sql = sql;
        this.pool = pool;
        this.returnClass = retClass;
    }

    public TripDBQuery(DBObjectManager manager, String sql, ConnectionPool pool, ParamSetter set,
            RowMapping map)
    {
        this.manager = manager;
        this.sql = sql;
        this.pool = pool;
        this.setter = set;
        this.mapper = map;
    }
    /**
     * Filled only by the constructor taking a cached manager and a class array; complex then makes
     * genm build a TripComplexObjectMapper.
     */
    Class[] returnClz = null;
    boolean complex = false;
    public TripDBQuery(TripDBObjectCachedManager manager, String sql, ConnectionPool pool, Class[] ret)
    {
        this.manager = manager;
        this.sql = sql;
        this.pool = pool;
        this.returnClz = ret;
        this.complex = true;
    }

    /**
     * An index never set yields null, which setParams binds as SQL NULL.
     */
    private Object getParam(int i)
    {
        if (this.params.containsKey(i))
        {
            return this.params.get(i);
        }
        return null;
    }
    /**
     * Converts a Date or Calendar to epoch millis and wraps it in the JDBC type recorded for index
     * i; any other object binds a NULL of that type. If the recorded type is null, no branch runs
     * and nothing is bound.
     */
    private void setDate(PreparedStatement ps, int i, Object o) throws Exception
    {
        if (this.dtms.get(i)==DateType.DATE)
        {
            if (o instanceof Date)
            {
                ps.setDate(i, new java.sql.Date(((Date)o).getTime()));
            }
            else if (o instanceof Calendar)
            {
                ps.setDate(i, new java.sql.Date(((Calendar)o).getTimeInMillis()));
            }
            else
            {
                ps.setNull(i, Types.DATE);
            }
        }
        else if (this.dtms.get(i)==DateType.TIME)
        {
            if (o instanceof Date)
            {
                ps.setTime(i, new Time(((Date)o).getTime()));
            }
            else if (o instanceof Calendar)
            {
                ps.setTime(i, new Time(((Calendar)o).getTimeInMillis()));
            }
            else
            {
                ps.setNull(i, Types.TIME);
            }
        }
        else if (this.dtms.get(i)==DateType.TIMESTAMP)
        {
            if (o instanceof Date)
            {
                ps.setTimestamp(i, new Timestamp(((Date)o).getTime()));
            }
            else if (o instanceof Calendar)
            {
                ps.setTimestamp(i, new Timestamp(((Calendar)o).getTimeInMillis()));
            }
            else
            {
                ps.setNull(i, Types.TIMESTAMP);
            }
        }
    }
    /**
     * Binds indexes 1 through the number of stored values, so parameters are expected at
     * consecutive indexes from 1: with three values stored, indexes 1, 2 and 3 are bound. A
     * ParamSetter, when present, is the only binder and the map is ignored.
     */
    private void setParams(PreparedStatement ps) throws Exception
    {
        int pc = this.params.size();
        if (this.setter != null)
        {
            this.setter.setParam(ps);
        }
        else if (this.params.size() > 0)
        {
            for (int i = 1; i <= pc; i++)
            {
                Object o = this.getParam(i);
                //Date
                if (dtms.containsKey(i))
                {
                    if (o != null)
                    {
                        this.setDate(ps, i, o);
                    }
                    else
                    {

                        // A null date value is still bound with its declared SQL type rather than
                        // the untyped NULL used further down.
                        if (this.dtms.get(i) == DateType.DATE)
                        {
                            ps.setNull(i, Types.DATE);
                        }
                        else if (this.dtms.get(i) == DateType.TIME)
                        {
                            ps.setNull(i, Types.TIME);
                        }
                        else if (this.dtms.get(i) == DateType.TIMESTAMP)
                        {
                            ps.setNull(i, Types.TIMESTAMP);
                        }
                    }

                }
                else
                {
                    if (o != null)
                    {
                        // java.sql.Timestamp and java.sql.Date are subclasses of java.util.Date,
                        // so they are caught here and bound as timestamps; the Timestamp and
                        // sql.Date branches below are never reached. A java.sql.Time keeps its
                        // own branch, so it is not bound as a timestamp on the epoch date.
                        if (o instanceof Date && !(o instanceof Time))
                        {
                            ps.setTimestamp(i, new Timestamp(((Date) o).getTime()));
                        }
                        else if (o instanceof Calendar)
                        {
                            ps.setTimestamp(i, new Timestamp(((Calendar) o).getTimeInMillis()));
                        }
                        else if (o instanceof Timestamp)
                        {
                            ps.setTimestamp(i, (java.sql.Timestamp) o);
                        }
                        else if (o instanceof java.sql.Date)
                        {
                            ps.setDate(i, (java.sql.Date) o);
                        }
                        else if (o instanceof Time)
                        {
                            ps.setTime(i, (Time) o);
                        }
                        else
                        {
                            ps.setObject(i, o);
                        }
                    }
                    else
                    {
                        // Untyped NULL for a null value that has no date type recorded.
                        ps.setNull(i, Types.NULL);
                    }
                }
            }
        }
    }
    public int executeForUpdate()
    {
        this.check();
        Connection conn = null;
        boolean needClose = false;
        // Inside a transaction the statement reuses its connection, and commit and close are left
        // to the transaction.
        if (this.manager.getTransaction().isBegin())
        {
            conn = this.manager.getTransaction().getConnection();
        }
        else
        {
            conn = this.pool.getConnection();
            needClose = true;
        }
        // A null connection from either source ends here before any statement is prepared.
        if (conn == null)
        {
            throw new TrasnactionNeedException("Transaction Need.");
        }
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(this.sql);
            this.setParams(ps);
            int a = ps.executeUpdate();
            // Only a connection this method took from the pool is committed here.
            if (needClose)
            {
                conn.commit();
            }
            return a;
        }
        catch (Exception e)
        {
            try
            {
                // Rollback runs on any failure, and on a transaction's connection that undoes all
                // work done in the transaction so far, not just this statement.
                if (conn != null)
                        conn.rollback();
            }
            catch (java.sql.SQLException e1)
            {
            }
            throw new TripSQLException(e);
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e1)
                {
                }
            }
            ps = null;
            if (needClose)
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                }
            }
            conn = null;
            // After this the query no longer refers to its manager or pool.
            this.release();
        }
    }
    public DataList getList()
    {
        if (this.manager.isOpen()==false)
        {
            throw new TripSQLException("Sorry, Manager has been Closed.");
        }
        // Reads never use the transaction's connection, even while a transaction is open.
        Connection conn = this.pool.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            // A scrollable cursor lets rs.last() report the row count for setTotalRecord before
            // beforeFirst rewinds for mapping; an empty result leaves the total unset.
            ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            this.setParams(ps);
            DataList list = new DataList();
            rs = ps.executeQuery();
            if (rs.last()==true)
            {
                list.setTotalRecord(rs.getRow());
            }
            rs.beforeFirst();
            RowMapping rm = this.genm();
            while (rs.next())
            {
                list.add(rm.mapping(rs));
            }
            return list;
        }
        catch (Exception e)
        {
            throw new TripSQLException(e);
        }
        finally
        {
            this.close(conn, ps, rs);
        }
    }
    /**
     * Closes result set, statement, then connection, each failure ignored so the later ones still
     * get closed; null arguments are skipped.
     */
    private void close(Connection conn, java.sql.Statement st, ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
            }
        }
        if (st != null)
        {
            try
            {
                st.close();
            }
            catch (Exception e)
            {
            }
        }
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * An explicit RowMapping wins; otherwise a class array gives a complex mapper, a return class
     * gives a TripDefaultObjectMapper built per call, and neither gives the shared map-per-row
     * mapper.
     */
    private RowMapping genm()
    {
        RowMapping rm = this.mapper;
        if (rm == null)
        {
            if (this.complex)
            {
                rm = new TripComplexObjectMapper(this.returnClz);
            }
            else
            {
                if (this.returnClass == null)
                {
                    rm = this.defaultMapper;
                }
                else
                {
                    rm = new TripDefaultObjectMapper(this.returnClass);
                }
            }
        }
        return rm;
    }
    public DataList getList(int page, int pageSize)
    {
        if (this.manager.isOpen()==false)
        {
            throw new TripSQLException("Sorry, Manager has been Closed.");
        }
        Connection conn = this.pool.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            this.setParams(ps);
            DataList list = new DataList();
            // The DataList gets the pageSize as passed; the corrections below change only the
            // local limit on rows added.
            list.setPageSize(pageSize);
            rs = ps.executeQuery();
            if (rs.last()==true)
            {
                list.setTotalRecord(rs.getRow());
            }

            rs.beforeFirst();


            // Page is clamped into 1..getTotalPage; a pageSize below zero becomes 1, and zero adds
            // no rows.
            if (page < 1) page = 1;
            if (pageSize < 0) pageSize = 1;
            if (page > list.getTotalPage()) page = list.getTotalPage();
            list.setPage(page);
            int i = 1;
            int c = 0;
            int st = list.getStart();
            // Skips getStart() minus one rows, so getStart is a 1-based row position: if it
            // returns 21, rows 1 to 20 are passed and row 21 is the first mapped.
            for (i = 1; i < st; i++)
            {
                if (rs.next() == false)
                        break;
            }
            RowMapping rm = this.genm();
            // Stops after pageSize rows or at the end of the result, whichever comes first.
            for (; rs.next() && c < pageSize; c++)
            {
                list.add(rm.mapping(rs));
            }
            return list;
        }
        catch (Exception e)
        {
            throw new TripSQLException(e);
        }
        finally
        {
            this.close(conn, ps, rs);
        }
    }
    public Object getObject()
    {
        if (this.manager.isOpen()==false)
        {
            throw new TripSQLException("Sorry, Manager has been Closed.");
        }
        Connection conn = this.pool.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            // A forward-only statement suffices since only the first row is read; extra rows are
            // ignored and an empty result gives null.
            ps = conn.prepareStatement(sql);
            this.setParams(ps);
            rs = ps.executeQuery();
            RowMapping rm = this.genm();
            if (rs.next() == false)
                    return null;
            return rm.mapping(rs);
        }
        catch (Exception e)
        {
            throw new TripSQLException(e);
        }
        finally
        {
            this.close(conn, ps, rs);
        }

    }
    public boolean hasMapper()
    {
        return this.mapper != null;
    }
    public boolean hasSetter()
    {
        return this.setter != null;
    }
    /**
     * Overwrites any value at this index but leaves a date type recorded earlier for it in dtms in
     * place.
     */
    public DBQuery setParam(int index, Object value)
    {
        this.params.put(index, value);
        return this;
    }
    /**
     * Stores the value and records the SQL date type it must be bound as.
     */
    public DBQuery setParam(int index, Date date, DateType dt)
    {
        this.params.put(index, date);
        this.dtms.put(index, dt);
        return this;
    }
    public DBQuery setParam(int index, Calendar cal, DateType dt)
    {
        this.params.put(index, cal);
        this.dtms.put(index, dt);
        return this;
    }
    /**
     * Once set, this setter binds every parameter and values given to setParam are not used.
     */
    public DBQuery setParamSetter(ParamSetter setter)
    {
        this.setter = setter;
        return this;
    }
    public DBQuery setRowMapping(RowMapping mpping)
    {
        this.mapper = mpping;
        return this;
    }

    /**
     * Same flow as executeForUpdate(), plus a cache adapter callback after the commit. If the
     * callback throws, it is treated as a failed update: rollback is called and the exception is
     * wrapped, though on a pool connection the update is already committed by then.
     */
    public int executeForUpdate(ICacherAdapter ca)
    {
        this.check();
        Connection conn = null;
        boolean needClose = false;
        if (this.manager.getTransaction().isBegin())
        {
            conn = this.manager.getTransaction().getConnection();
        }
        else
        {
            conn = this.pool.getConnection();
            needClose = true;
        }
        if (conn == null)
        {
            throw new TrasnactionNeedException("Transaction Need.");
        }
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(this.sql);
            this.setParams(ps);
            int a = ps.executeUpdate();
            if (needClose)
            {
                conn.commit();
            }
            if (ca != null)
            {
                ca.adapter();
            }
            return a;
        }
        catch (Exception e)
        {
            try
            {
                if (conn != null)
                        conn.rollback();
            }
            catch (java.sql.SQLException e1)
            {
            }
            throw new TripSQLException(e);
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e1)
                {
                }
            }
            ps = null;
            if (needClose)
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                }
            }
            conn = null;
            this.release();
        }
    }

    
    /**
     * The table names are not used; the method only returns this for chaining.
     */
    public DBQuery relativeTables(String... tables) {
    	return this;
    }
}
