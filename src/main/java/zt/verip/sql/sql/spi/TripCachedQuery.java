/*
 * Runs one SQL string against a pooled JDBC connection and keeps query results in a named cache
 * from CacheManager. Callers bind parameters with setParam, or hand over a ParamSetter and
 * RowMapping, before calling one of the execute or get methods. Updates may run only once per
 * instance, through check(), and then release() drops the manager and pool. getList and getObject
 * first look in the cache under a key built from the context, the SQL, the mapping, the paging and
 * the parameter values, and query only on a miss. A list page is served by reading a "big page" of
 * pageSize times the bigpage setting rows, caching it, and cutting the requested page out of it.
 */
package zt.verip.sql.sql.spi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.ZT;
import zt.verip.commons.codec.MD5;
import zt.verip.commons.config.SystemConfig;
import zt.verip.commons.core.DataList;
import zt.verip.sql.cache.CacheManager;
import zt.verip.sql.cache.DefaultCacheObject;
import zt.verip.sql.cache.ICache;
import zt.verip.sql.cache.ICacheObject;
import zt.verip.sql.cache.ICacherAdapter;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.DateType;
import zt.verip.sql.sql.ParamSetter;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.TrasnactionNeedException;
import zt.verip.sql.sql.TripSQLException;
import zt.verip.sql.sql.config.Context;
import zt.verip.sql.sql.pool.ConnectionPool;

/**
 * 查询接口实现类
 * */
public class TripCachedQuery implements DBQuery {
	/**
	 * Cache used when relativeTables was never called; every such query shares it, whatever its
	 * context.
	 */
	public static final String DEFAULT_CACHE_NAME = "JTRIP_DEFAULT_LIST_CACHE";
	/**
	 * Shared by every instance whose query has neither a RowMapping nor a return class.
	 */
	private static RowMapping defaultMapper = new TripDefaultRowMapper();
	private DBObjectManager manager = null;
	private ConnectionPool pool = null;
	/**
	 * Set only through check(), which only the update methods call, so the get methods can be
	 * called again.
	 */
	private boolean executed = false;

	/**
	 * When present it binds every parameter itself, and params and dtms are not bound at all.
	 */
	private ParamSetter setter = null;
	private RowMapping mapper = null;
	/**
	 * Keyed by 1-based JDBC index. setParams walks 1 to params.size(), so indexes must run from 1
	 * with no gaps: with entries at 1 and 3, index 2 is bound as NULL and index 3 is never bound.
	 */
	private HashMap<Integer, Object> params = new HashMap<Integer, Object>();
	/**
	 * Filled only by the date-typed setParam overloads; picks DATE, TIME or TIMESTAMP binding for
	 * that index.
	 */
	private HashMap<Integer, DateType> dtms = new HashMap<Integer, DateType>();
	private String sql = null;
	private Class returnClass = null;

	/**
	 * Set only by the Class[] constructor; makes genm build a TripComplexObjectMapper over
	 * returnClz.
	 */
	boolean complex = false;
	private CacheManager cm = CacheManager.getInstance();

	/**
	 * Run after a successful executeForUpdate(); an exception it throws there is swallowed.
	 */
	private ICacherAdapter adapter = null;

	/**
	 * Called after every update, so the instance cannot be used for queries once executeForUpdate
	 * has run.
	 */
	private void release() {
		this.manager = null;
		this.pool = null;
	}

	/**
	 * executed is set before the statement runs, so an update that fails still counts as executed.
	 */
	private void check() {
		if (executed) {
			throw new TripSQLException("Sorry, the query has been executed.");
		}
		if (!manager.isOpen()) {
			throw new TripSQLException("Sorry, Manager has been Closed.");
		}
		executed = true;
	}

	public TripCachedQuery(DBObjectManager manager, String sql, ConnectionPool pool) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
	}

	/**
	 * Rows are mapped into retClass by TripDefaultObjectMapper unless a RowMapping is set later.
	 */
	public TripCachedQuery(DBObjectManager manager, String sql, ConnectionPool pool, Class retClass) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
		this.returnClass = retClass;
	}

	public TripCachedQuery(DBObjectManager manager, String sql, ConnectionPool pool, ParamSetter set, RowMapping map) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
		this.setter = set;
		this.mapper = map;
	}

	public TripCachedQuery(DBObjectManager manager, String sql, ConnectionPool pool, ICacherAdapter adapter) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
		this.adapter = adapter;
	}

	public TripCachedQuery(DBObjectManager manager, String sql, ConnectionPool pool, Class retClass, ICacherAdapter adapter) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
		this.returnClass = retClass;
		this.adapter = adapter;
	}

	public TripCachedQuery(DBObjectManager manager, String sql, ConnectionPool pool, ParamSetter set, RowMapping map, ICacherAdapter adapter) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
		this.setter = set;
		this.mapper = map;
		this.adapter = adapter;

	}

	Class[] returnClz = null;

	/**
	 * Rows are mapped into several classes at once; the array also goes into every cache key.
	 */
	public TripCachedQuery(TripDBObjectCachedManager manager, String sql, ConnectionPool pool, Class[] ret) {
		this.manager = manager;
		this.sql = sql;
		this.pool = pool;
		this.returnClz = ret;
		complex = true;
	}

	private Object getParam(int i) {
		if (params.containsKey(i)) {
			return params.get(i);
		} else {
			return null;
		}
	}

	/**
	 * Converts by the DateType stored for index i, e.g. a Calendar under TIME becomes new
	 * Time(getTimeInMillis()). A value that is neither Date nor Calendar is bound as a NULL of
	 * that type; a stored DateType that is none of the three leaves the index unbound.
	 */
	private void setDate(PreparedStatement ps, int i, Object o) throws Exception {
		if (dtms.get(i) == DateType.DATE) {
			if (o instanceof java.util.Date) {
				ps.setDate(i, new java.sql.Date(((java.util.Date) o).getTime()));
			} else if (o instanceof java.util.Calendar) {
				ps.setDate(i, new java.sql.Date(((Calendar) o).getTimeInMillis()));
			} else {
				ps.setNull(i, Types.DATE);
			}
		} else if (dtms.get(i) == DateType.TIME) {
			if (o instanceof java.util.Date) {
				ps.setTime(i, new Time(((java.util.Date) o).getTime()));
			} else if (o instanceof java.util.Calendar) {
				ps.setTime(i, new Time(((Calendar) o).getTimeInMillis()));
			} else {
				ps.setNull(i, Types.TIME);
			}
		} else if (dtms.get(i) == DateType.TIMESTAMP) {
			if (o instanceof java.util.Date) {
				ps.setTimestamp(i, new java.sql.Timestamp(((java.util.Date) o).getTime()));
			} else if (o instanceof java.util.Calendar) {
				ps.setTimestamp(i, new Timestamp(((Calendar) o).getTimeInMillis()));
			} else {
				ps.setNull(i, Types.TIMESTAMP);
			}
		}
	}

	/**
	 * The setter, when present, wins outright; otherwise every index from 1 to the number of
	 * stored values is bound.
	 */
	private void setParams(PreparedStatement ps) throws Exception {
		int pc = params.size();
		if (setter != null) {
			setter.setParam(ps);
		} else if (params.size() > 0) {
			for (int i = 1; i <= pc; i++) {

				Object o = getParam(i);
				if (dtms.containsKey(i)) {
					// A null value still needs its SQL type, so a typed NULL is bound from the
					// stored DateType.
					if (o != null) {
						setDate(ps, i, o);
					} else if (dtms.get(i) == DateType.DATE) {
						ps.setNull(i, Types.DATE);
					} else if (dtms.get(i) == DateType.TIME) {
						ps.setNull(i, Types.TIME);
					} else if (dtms.get(i) == DateType.TIMESTAMP) {
						ps.setNull(i, Types.TIMESTAMP);
					}

				} else {
					// java.sql.Date and java.sql.Timestamp are themselves java.util.Date, so they
					// reach the first branch and are bound as a Timestamp built from their
					// millisecond value.
					if (o != null) {
						// A java.sql.Time is left to its own branch below.
						if (o instanceof java.util.Date && !(o instanceof java.sql.Time)) {
							ps.setTimestamp(i, new java.sql.Timestamp(((java.util.Date) o).getTime()));
						} else if (o instanceof java.util.Calendar) {
							ps.setTimestamp(i, new Timestamp(((Calendar) o).getTimeInMillis()));
						} else if (o instanceof java.sql.Timestamp) {
							ps.setTimestamp(i, (java.sql.Timestamp) o);
						} else if (o instanceof java.sql.Date) {
							ps.setDate(i, (java.sql.Date) o);
						} else if (o instanceof java.sql.Time) {
							ps.setTime(i, (java.sql.Time) o);
						} else {
							ps.setObject(i, o);
						}
					} else {

						// Untyped nulls carry Types.NULL.
						ps.setNull(i, Types.NULL);

					}
				}
			}
		}
	}

	/**
	 * An explicit mapper wins; otherwise complex queries, then a return class, then the shared
	 * default mapper decide the mapping.
	 */
	private RowMapping genm() {
		RowMapping rm = mapper;
		if (rm == null) {
			if (this.complex) {
				rm = new TripComplexObjectMapper(this.returnClz);
			} else {
				if (returnClass == null) {
					rm = defaultMapper;
				} else {
					rm = new TripDefaultObjectMapper(returnClass);
				}
			}
		}
		return rm;
	}

	@Override
	public int executeForUpdate() {

		check();
		Connection conn = null;
		boolean needClose = false;
		// Inside a transaction its connection is used and is neither committed nor closed here;
		// outside one a pool connection is committed and closed by this method.
		if (manager.getTransaction().isBegin()) {
			conn = manager.getTransaction().getConnection();
		} else {
			conn = pool.getConnection();
			needClose = true;
		}
		// Outside a transaction a null would come from the pool; either way the update is refused.
		if (conn == null) {
			throw new TrasnactionNeedException("Transaction Need.");
		}

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);

			setParams(ps);
			int count = ps.executeUpdate();
			if (needClose) {
				conn.commit();
			}
			// Runs only after executeUpdate and any commit succeed; its failure does not change
			// the returned count.
			if (adapter != null) {
				try {
					adapter.adapter();
				} catch (Exception x) {

				}

			}
			return count;
		} catch (Exception e) {
			// Any failure rolls back the connection, which inside a transaction undoes all of that
			// transaction's work, not only this statement.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {

			}
			throw new TripSQLException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			ps = null;

			if (needClose) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			conn = null;
			release();
		}

	}

	@Override
	public DataList getList() {
		// Both keys are looked up first with the cache name as prefix, then bare.
		String cv = getSysConfig("entitylist.object.cachesize");

		String mct = getSysConfig("entitylist.object.maxcachetime");
		// Defaults are 100 cache entries and 1800 seconds; a missing or unparsable value keeps the
		// default.
		int ms = 100;
		int vmct = 1800;
		if (cv != null && !"".equals(cv)) {
			try {
				ms = Integer.parseInt(cv);
			} catch (Throwable tx) {
			}
		}

		if (mct != null && !"".equals(mct)) {
			try {
				vmct = Integer.parseInt(mct);
			} catch (Throwable tx) {
			}
		}

		ICache ic = cm.createDefaultCache(getCacheName(), ms);
		try {
			String pk = getCacheKey(getStartPage(1, 1), 1 * getBigPage()) + ".allpages";
			DataList biglist = null;
			if (ic.hasObject(pk)) {
				try {
					ICacheObject<DataList> big = ic.<DataList> getObject(pk);
					try {
						// A cache hit pushes the expiry forward by vmct seconds, so entries that
						// keep getting read never expire; a vmct of -1 keeps no expiry at all.
						if (vmct != -1) {
							big.setCachedExpireTime(vmct * 1000L + System.currentTimeMillis());
						}
					} catch (Throwable tx) {
					}
					biglist = big.getObject();
				} catch (Exception x) {
				}
			}

			// An empty result is not cached, so an empty query runs again on every call.
			if (biglist == null) {
				biglist = getBigList();
				if (biglist != null && biglist.size() > 0) {
					DefaultCacheObject<Object> oo = new DefaultCacheObject<Object>(biglist);
					if (vmct != -1) {
						oo.setCachedExpireTime(vmct * 1000L + System.currentTimeMillis());
					}
					try {
						ic.addObject(pk, oo);
					} catch (Exception x) {

					}
				}
			}
			return biglist;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TripSQLException(e);
		}

	}

	/**
	 * Reads every row; the scrollable result set lets last() count the rows before rewinding.
	 */
	private DataList getBigList() {
		if (!manager.isOpen()) {
			throw new TripSQLException("Sorry, Manager has been Closed.");
		}
		Connection conn = this.pool.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (GlobalContext.getInstance().isDebug()) {
				System.out.println(this.sql);
			}
			ps = conn.prepareStatement(this.sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

			setParams(ps);

			DataList list = new DataList();
			rs = ps.executeQuery();
			// On an empty result last() is false and the total keeps the DataList's own default.
			if (rs.last()) {
				list.setTotalRecord(rs.getRow());
			}
			rs.beforeFirst();

			RowMapping rm = genm();

			while (rs.next()) {
				list.add(rm.mapping(rs));

			}

			return list;

		} catch (Exception e) {
			throw new TripSQLException(e);
		} finally {
			close(conn, ps, rs);
		}
	}

	/**
	 * Closes in reverse order of opening and ignores errors; the connection is always closed, so
	 * only pool connections are passed in.
	 */
	private void close(Connection conn, Statement st, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception x) {

			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (Exception x) {
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (Exception x) {
			}
		}

	}

	/**
	 * E.g. with cache name JTRIP_DEFAULT_LIST_CACHE the key entitylist.object.cachesize is read as
	 * JTRIP_DEFAULT_LIST_CACHE.entitylist.object.cachesize, falling back to the bare key when that
	 * is null or empty. Calling getCacheName here may store the name and register it with the
	 * tables.
	 */
	private String getSysConfig(String key) {
		String prefix = "";
		try {
			prefix = this.getCacheName();
		} catch (Throwable tx) {

		}

		if (prefix != null && !"".equals(prefix)) {
			String pv = SystemConfig.getInstance().getPropertyValue(prefix + "." + key);
			if (pv == null || "".equals(pv)) {
				pv = SystemConfig.getInstance().getPropertyValue(key);
			}
			return pv;
		}
		return SystemConfig.getInstance().getPropertyValue(key);
	}

	@Override
	public DataList getList(int page, int pageSize) {
		DataList list = new DataList();
		String cv = getSysConfig("entitylist.object.cachesize");
		String mct = getSysConfig("entitylist.object.maxcachetime");
		// Non-positive arguments are raised to 1, so page 0 returns page 1.
		if (page <= 0) {
			page = 1;
		}

		if (pageSize <= 0) {
			pageSize = 1;
		}

		int ms = 100;
		int vmct = 1800;

		if (cv != null && !"".equals(cv)) {
			try {
				ms = Integer.parseInt(cv);
			} catch (Throwable tx) {
			}
		}

		if (mct != null && !"".equals(mct)) {
			try {
				vmct = Integer.parseInt(mct);
			} catch (Throwable tx) {
			}
		}

		ICache ic = cm.createDefaultCache(getCacheName(), ms);
		try {
			String pk = getCacheKey(getStartPage(page, pageSize), pageSize) + ".splitpages";
			if (GlobalContext.getInstance().isDebug()) {
				System.out.println(pk);
			}
			DataList biglist = null;
			if (ic.hasObject(pk)) {
				try {
					ICacheObject<DataList> big = ic.<DataList> getObject(pk);
					try {
						if (vmct != -1) {
							big.setCachedExpireTime(vmct * 1000L + System.currentTimeMillis());
						}
					} catch (Throwable tx) {
					}
					biglist = big.getObject();
				} catch (Exception x) {
				}
			}

			if (biglist == null) {
				// Here the page argument is a big page number and pageSize is the big page size.
				biglist = getBigList(getStartPage(page, pageSize), pageSize * getBigPage());
				if (biglist != null && biglist.size() > 0) {
					DefaultCacheObject<Object> oo = new DefaultCacheObject<Object>(biglist);
					if (vmct != -1) {
						oo.setCachedExpireTime(vmct * 1000L + System.currentTimeMillis());
					}
					try {
						ic.addObject(pk, oo);
					} catch (Exception x) {

					}
				}
			}

			// cut the requested page out of the cached big page; a page past the last one gives no
			// rows, since getBigList then gave the last big page instead
			int sp = getStartPos(page, pageSize);
			// The long arithmetic keeps a large page times pageSize from overflowing int.
			if ((page - 1L) * pageSize >= biglist.getTotalRecord()) {
				sp = biglist.size();
			}
			int j = 0;
			for (int i = sp; (i < biglist.size()) && (j < pageSize); i++, j++) {
				list.add(biglist.get(i));

			}
			list.setPage(page);
			list.setPageSize(pageSize);
			// The total comes from the row count of the full query, not from the big page.
			list.setTotalRecord((int) biglist.getTotalRecord());
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TripSQLException(e);
		}
	}

	/**
	 * Read without the cache-name prefix, unlike the other settings; a value below 1, or an
	 * exception while reading, gives 1.
	 */
	private int getBigPage() {
		int mp = 1;
		try {
			String mps = SystemConfig.getInstance().getPropertyValue("entitylist.object.bigpage");
			mp = ZT.parseInt(mps, 5);
		} catch (Exception x) {

		}

		if (mp < 1) {
			mp = 1;
		}
		return mp;
	}

	/**
	 * Offset of the page's first row inside its big page: page 3, size 10, bigpage 2 gives start
	 * 21, big page 2 starting at row 21, offset 0.
	 */
	private int getStartPos(int page, int pageSize) {
		int bps = pageSize * getBigPage();
		int start = (page - 1) * pageSize + 1;
		int bp = 1 + (start - 1) / bps;
		int bstart = (bp - 1) * bps + 1;

		return start - bstart;

	}

	/**
	 * 1-based number of the big page holding the page's first row; same arithmetic as getStartPos.
	 */
	private int getStartPage(int page, int pageSize) {
		int bps = pageSize * getBigPage();
		int start = (page - 1) * pageSize + 1;
		int bp = 1 + (start - 1) / bps;
		return bp;
	}

	/**
	 * The name is stored per context and SQL string in CacheTableName on first use. Tables set
	 * later through relativeTables do not change the name once it is stored.
	 */
	private String getCacheName() {
		if (!this.manager.isOpen()) {
			throw new TripSQLException("Sorry, Manager has been Closed.");
		}
		// Stored per context and SQL, so one SQL string maps to one cache name in each context.
		String key = manager.getFactory().getContext() + "_" + sql;
		if (CacheTableName.getInstance().hasKey(key)) {
			return CacheTableName.getInstance().get(key);
		}
		String name = "VERIP_LIST_CACHE";
		try {
			if (manager.getFactory() != null) {
				name += "__" + manager.getFactory().getContext() + "_";
			}
		} catch (Throwable tx) {

		}
		try {
			HashSet<String> tbs = new HashSet<String>();
			// Without related tables the context prefix built above is dropped and the shared
			// default name is stored.
			if (this.rtables == null) {
				name = DEFAULT_CACHE_NAME;
				CacheTableName.getInstance().addKey(key, name);
				return name;
			} else {

				for (int i = 0; i < rtables.length; i++) {
					String tbn = rtables[i];
					if (GlobalContext.getInstance().isDebug())
						System.out.println(rtables[i]);
					// Duplicate table names are appended once, in their first order, e.g. tables
					// A, B, A give the suffix _A_B.
					if (!tbs.contains(tbn)) {
						name += "_" + tbn;
						tbs.add(tbn);
					}

				}

				// Registers the name with each table in this context's factory; a lookup failure
				// skips that table silently.
				for (String tbn : tbs) {
					if (GlobalContext.getInstance().isDebug())
						System.out.println(this.manager + "/" + tbn + "/" + name + "/" + manager.getFactory().getContext() + "/" + sql);
					try {
						Context.getInstance()
								.getFactory(this.manager.getFactory().getContext())
								.getTableByTableName(tbn)
								.registeListCache(name);
					} catch (Exception x) {

					}
				}
				CacheTableName.getInstance().addKey(key, name);
				return name;

			}
		} catch (Exception e) {
			throw new TripSQLException(e);
		}
	}

	/**
	 * The key joins the context, the SQL, the row mapping (the mapper's class and the return
	 * classes), the page size, the big page size, the big page number and an MD5 of the parameter
	 * values in map iteration order and of the setter's unique key. Queries that differ in any of
	 * these therefore get separate entries.
	 */
	private String getCacheKey(int page, int pageSize) {
		String s = "";
		// HashMap value order and each value's toString feed the hash; a null value adds the text
		// "null".
		for (Object o : params.values()) {
			s += "__#p%__" + o;
		}
		if (setter != null) {
			s += "__#s%__" + setter.getUniqueKey();
		}
		String m = (mapper != null ? mapper.getClass().getName() : "") + returnClass + Arrays.toString(returnClz);

		return manager.getFactory().getContext() + "_" + this.sql + "_" + m + "_" + pageSize + "_" + pageSize * getBigPage()
				+ "_" + page + "," + new MD5().md5String(s);

	}

	/**
	 * Returns the 0-based offset of the first row of page, with page clamped to 1 through the last
	 * page: 25 rows, size 10, page 5 gives page 3 and offset 20; 0 rows give offset 0. The cast
	 * applies to totalRecord before the division, and a pageSize of 0 throws ArithmeticException.
	 */
	public int getTotalPage(int page, int pageSize, long totalRecord) {
		int pg = page;
		int tp = (int) totalRecord / pageSize;
		if ((totalRecord % pageSize) > 0) {
			tp++;
		}
		if (pg > tp) {
			pg = tp;
		}
		if (pg < 1) {
			pg = 1;
		}
		return (pg - 1) * pageSize;
	}

	/**
	 * A big page past the end is clamped to the last one, which is why getList sets its start to
	 * the list size in that case.
	 */
	private DataList getBigList(int page, int pageSize) {
		if (!this.manager.isOpen()) {
			throw new TripSQLException("Sorry, Manager has been Closed.");
		}
		Connection conn = this.pool.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(this.sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

			setParams(ps);

			DataList list = new DataList();
			list.setPageSize(pageSize);
			rs = ps.executeQuery();

			if (rs.last()) {
				list.setTotalRecord(rs.getRow());

			}
			rs.beforeFirst();

			if (page < 1) {
				page = 1;
			}

			if (pageSize < 1) {
				pageSize = 1;
			}

			if (page > list.getTotalPage()) {
				page = list.getTotalPage();
			}

			list.setPage(page);

			// Rows before the big page are skipped by calling next(), stopping early if the result
			// runs out.
			int st = (page - 1) * pageSize;
			for (int i = 0; i < st; i++) {
				if (rs.next()) {

				} else {
					break;
				}

			}

			int c = 0;
			RowMapping rm = genm();
			while (rs.next() && c < pageSize) {
				list.add(rm.mapping(rs));
				c++;
			}

			return list;
		} catch (Exception e) {
			throw new TripSQLException(e);
		} finally {
			close(conn, ps, rs);
		}

	}

	/**
	 * Unlike getList, an unparsable setting throws NumberFormatException from here, and a cache
	 * hit does not extend the expiry.
	 */
	@Override
	public Object getObject() {
		Object ret = null;
		String cv = getSysConfig("entitylist.object.cachesize");
		String mct = getSysConfig("entitylist.object.maxcachetime");
		int ms = 100;
		int vmct = 1800;
		if (cv != null && !"".equals(cv)) {
			ms = Integer.parseInt(cv);
		}

		if (mct != null && !"".equals(mct)) {
			vmct = Integer.parseInt(mct);
		}

		ICache ic = cm.createDefaultCache(getCacheName(), ms);

		String pk = null;
		try {
			pk = getCacheKey(getStartPage(1, 1), 1 * getBigPage()) + ".singleobject";
			if (ic.hasObject(pk)) {
				try {
					ICacheObject big = ic.getObject(pk);
					ret = big.getObject();
				} catch (Exception x) {
				}
			}

			// A null result is not cached, so a query that finds no row runs again on every call.
			if (ret == null) {
				ret = getCachedObject();
				if (ret != null) {
					DefaultCacheObject<Object> oo = new DefaultCacheObject<Object>(ret);
					if (vmct != -1) {
						oo.setCachedExpireTime(vmct * 1000L + System.currentTimeMillis());
					}
					try {
						ic.addObject(pk, oo);
					} catch (Throwable tx) {
						if (GlobalContext.getInstance().isDebug()) {
							System.err.println("Cache Single Object Error: " + pk);
							tx.printStackTrace();
						}
					}
				}

			}
			return ret;
		} catch (Exception e) {
			throw new TripSQLException(e);
		}

	}

	/**
	 * Maps only the first row; any further rows are ignored.
	 */
	private Object getCachedObject() {
		if (!this.manager.isOpen()) {
			throw new TripSQLException("Sorry, Manager has been Closed.");
		}
		Connection conn = this.pool.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			ps = conn.prepareStatement(this.sql);

			setParams(ps);

			rs = ps.executeQuery();

			RowMapping rm = genm();

			if (rs.next()) {
				return rm.mapping(rs);
			} else {
				return null;
			}

		} catch (Exception e) {
			throw new TripSQLException(e);
		} finally {
			close(conn, ps, rs);
		}
	}

	@Override
	public boolean hasMapper() {

		return this.mapper != null;
	}

	@Override
	public boolean hasSetter() {

		return this.setter != null;
	}

	/**
	 * Replaces an earlier value at the same index but keeps any DateType stored there, so that
	 * type still governs binding.
	 */
	@Override
	public DBQuery setParam(int index, Object value) {
		params.put(index, value);
		return this;
	}

	@Override
	public DBQuery setParam(int index, Date date, DateType dt) {
		params.put(index, date);
		dtms.put(index, dt);
		return this;
	}

	@Override
	public DBQuery setParam(int index, Calendar cal, DateType dt) {
		params.put(index, cal);
		dtms.put(index, dt);
		return this;
	}

	@Override
	public DBQuery setParamSetter(ParamSetter setter) {
		this.setter = setter;
		return this;
	}

	@Override
	public DBQuery setRowMapping(RowMapping mpping) {
		this.mapper = mpping;
		return this;
	}

	/**
	 * Unlike the no-argument form, an exception from the adapter is not swallowed: it rolls back
	 * and is rethrown as TripSQLException, though outside a transaction the commit has already
	 * been made.
	 */
	@Override
	public int executeForUpdate(ICacherAdapter adapter) {
		check();
		Connection conn = null;
		boolean needClose = false;
		if (manager.getTransaction().isBegin()) {
			conn = manager.getTransaction().getConnection();
		} else {
			conn = pool.getConnection();
			needClose = true;
		}
		if (conn == null) {
			throw new TrasnactionNeedException("Transaction Need.");
		}

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);

			setParams(ps);
			int count = ps.executeUpdate();
			if (needClose) {
				conn.commit();
			}
			if (adapter != null) {
				adapter.adapter();
			}
			return count;
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {

			}
			throw new TripSQLException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			ps = null;

			if (needClose) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			conn = null;
			release();
		}
	}

	/**
	 * Read only by getCacheName, and only until a name is stored for this context and SQL.
	 */
	String[] rtables = null;

	@Override
	public DBQuery relativeTables(String... tables) {
		this.rtables = tables;
		return this;
	}

}
