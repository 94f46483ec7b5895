/*
 * Runs SQL through managers created by DBContext and turns the results into DataLists, single
 * objects or scalar values, and clears entity caches after writes. Nearly every method follows the
 * same sequence: take a context name from the entity's @Table (or from a parameter), open a
 * manager, build a DBQuery, optionally register table names with relativeTables, bind params to
 * 1-based positions, fetch, and close the manager in finally. The query*, queryx and queryobject
 * methods use a cached manager and let exceptions escape. The qstat*, qlong, qdouble, qstring and
 * ddl methods use a plain manager and turn caught failures into an empty list, null, 0 or -1.
 * DBSTAT_RM is the only shared state, a field-less mapper reused by the three qstat methods, and
 * setDefault relies on getDefault to fill null non-nullable @Column fields.
 */
package zt.verip.sql.sql;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import zt.verip.commons.core.DataList;
import zt.verip.sql.DBStat;
import zt.verip.sql.cache.RefCacheManager;
import zt.verip.sql.sql.config.TableCacheClearAdapter;

public final class JTrip {

	// Maps columns named key*, lkey*, lvalue*, dvalue* onto the matching DBStat setters
	private static RowMapping DBSTAT_RM = new RowMapping() {
		@Override
		public Object mapping(ResultSet rs) throws Exception {
			// A new DBStat is built for each row; columns that match no rule, or whose setter
			// fails, leave its fields at their initial values.
			DBStat ds = new DBStat();
			ResultSetMetaData md = rs.getMetaData();
			// The loop index is 0-based but JDBC columns are 1-based, hence c = i + 1; each column
			// has its own try, so one bad column does not stop the rest.
			for (int i = 0; i < md.getColumnCount(); i++) {
				try {
					int c = i + 1;
					// The label is used, so a column selected as "count(*) as lvalue" maps by its
					// alias; the trimmed label is matched case-sensitively through equals and
					// startsWith.
					String name = md.getColumnLabel(c).trim();
					// Exact names get direct setter calls; the prefix branches below would reach
					// the same setters for these names through reflection with an empty suffix.
					if ("key".equals(name)) {
						// A SQL NULL makes getString return null and trim throw; the catch below
						// swallows that and the key stays unset.
						ds.setKey(rs.getString(c).trim());
					} else if ("lkey".equals(name)) {
						ds.setLkey(rs.getLong(c));
					} else if ("lvalue".equals(name)) {
						ds.setLvalue(rs.getLong(c));
					} else if ("dvalue".equals(name)) {
						ds.setDvalue(rs.getDouble(c));
					} else if (name.startsWith("key")) {
						// The text after the prefix selects the setter: a column labelled key2
						// calls setKey2(String). If DBStat has no public setter with exactly that
						// name and parameter type, the column is skipped silently.
						DBStat.class.getMethod("setKey" + name.substring(3), String.class).invoke(ds,
								rs.getString(c).trim());
					} else if (name.startsWith("lkey")) {
						// A column labelled lkey3 calls setLkey3(long); invoke unboxes the long,
						// and a SQL NULL arrives as 0 because getLong returns 0 for NULL.
						DBStat.class.getMethod("setLkey" + name.substring(4), long.class).invoke(ds, rs.getLong(c));
					} else if (name.startsWith("lvalue")) {
						// Six characters are removed for lvalue columns, so lvalue12 calls
						// setLvalue12(long).
						DBStat.class.getMethod("setLvalue" + name.substring(6), long.class).invoke(ds, rs.getLong(c));
					} else if (name.startsWith("dvalue")) {
						// A dvalue column is read with getDouble and passed to the matching
						// setter, so dvalue1 calls setDvalue1(double).
						DBStat.class.getMethod("setDvalue" + name.substring(6), double.class).invoke(ds, rs.getDouble(c));
					}
				} catch (Throwable tx) {
				}
			}
			return ds;
		}
	};


	public static DataList<DBStat> qstat(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			// The entity class is used to build the query, but its row mapping is replaced by
			// DBSTAT_RM below, and no table is registered with relativeTables.
			DBQuery q = ma.createDBQuery(sql, entity);
			// Parameters bind in array order to 1-based placeholders: params {a, b} sets ?1 = a
			// and ?2 = b; a null array binds nothing.
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(DBSTAT_RM);
			return (DataList<DBStat>) q.getList();
		} catch (Throwable e) {
			return new DataList<DBStat>();
		} finally {
			// Closing in finally releases the manager whether the query returned normally or hit
			// the fallback.
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Takes the same steps as qstat but returns the single object from getObject, cast to DBStat;
	 * any Throwable yields null.
	 */
	public static DBStat qstatobject(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(DBSTAT_RM);
			return (DBStat) q.getObject();
		} catch (Throwable e) {
			return null;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Paged form of qstat: p and ps go to getList unchanged, with the same empty-list fallback.
	 */
	public static DataList<DBStat> qstat_p(String sql, Class<?> entity, int p, int ps, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(DBSTAT_RM);
			return (DataList<DBStat>) q.getList(p, ps);
		} catch (Throwable e) {
			return new DataList<DBStat>();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Reads the first column of each row as a double through a cached manager; a SQL NULL becomes
	 * 0.0 because getDouble returns 0 for NULL. There is no catch clause, so query errors reach
	 * the caller after the manager is closed.
	 */
	public static DataList<Double> querydouble(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					// Only column 1 is read; any extra selected columns are ignored.
					Double s = rs.getDouble(1);
					return s;
				}

			});
			// The name passed to relativeTables is @Table.name, or the class's simple name when
			// that is empty: a class Order annotated with name "" registers "Order".
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Double>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Takes the same steps as the paged querydouble: cached manager, first-column doubles, table
	 * registration and getList(page, pageSize).
	 */
	public static DataList<Double> querydouble_p(String sql, Class<?> entity, int page, int pageSize,
			Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Double s = rs.getDouble(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Double>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Unpaged querydouble: getList() returns every row, and each row's first column is read as a
	 * double.
	 */
	public static DataList<Double> querydouble(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Double s = rs.getDouble(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Double>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Paged list of the first column as int; getInt maps SQL NULL to 0, so the autoboxed Integer
	 * is never null.
	 */
	public static DataList<Integer> queryint(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Integer s = rs.getInt(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Integer>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the paged queryint, including the table registration and the uncaught
	 * exceptions.
	 */
	public static DataList<Integer> queryint_p(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Integer s = rs.getInt(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Integer>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	public static DataList<Integer> queryint(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Integer s = rs.getInt(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Integer>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * The context name and table name come in as parameters, so no annotated class is needed; the
	 * table string goes to relativeTables as given.
	 */
	public static DataList<Integer> queryint(String sql, String context,String table, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Integer s = rs.getInt(1);
					return s;
				}

			});
			q.relativeTables(table);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Integer>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Like the context-based queryint, except that no table is registered with the query.
	 */
	public static DataList<Integer> queryintx(String sql, String context,Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Integer s = rs.getInt(1);
					return s;
				}

			});
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Integer>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}
	
	/**
	 * Paged list of the first column as long, with 0 for SQL NULL.
	 */
	public static DataList<Long> querylong(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Long s = rs.getLong(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Long>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the paged querylong.
	 */
	public static DataList<Long> querylong_p(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Long s = rs.getLong(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Long>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	public static DataList<Long> querylong(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Long s = rs.getLong(1);
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Long>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context and table name are passed in directly instead of being read from an annotation.
	 */
	public static DataList<Long> querylong(String sql, String context,String table, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Long s = rs.getLong(1);
					return s;
				}

			});
			q.relativeTables(table);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Long>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context-based long list that registers no table.
	 */
	public static DataList<Long> querylongx(String sql, String context,Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					Long s = rs.getLong(1);
					return s;
				}

			});
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<Long>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Paged list of first-column strings. Unlike the numeric variants, a SQL NULL stays null in
	 * the list; non-null values are trimmed, so " ab " becomes "ab".
	 */
	public static DataList<String> querystring(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					String s = rs.getString(1);
					// The null check lets NULL columns pass through as null instead of throwing
					// from trim.
					if (s != null)
						s = s.trim();
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<String>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the paged querystring.
	 */
	public static DataList<String> querystring_p(String sql, Class<?> entity, int page, int pageSize,
			Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					String s = rs.getString(1);
					if (s != null)
						s = s.trim();
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<String>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	public static DataList<String> querystring(String sql, Class<?> entity,  Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					String s = rs.getString(1);
					if (s != null)
						s = s.trim();
					return s;
				}

			});
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<String>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context-based string list that registers no table.
	 */
	public static DataList<String> querystringx(String sql, String context,Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					String s = rs.getString(1);
					if (s != null)
						s = s.trim();
					return s;
				}

			});
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<String>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context and table name are passed in directly; values are trimmed as in the other string
	 * variants.
	 */
	public static DataList<String> querystring(String sql, String context,String table, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					String s = rs.getString(1);
					if (s != null)
						s = s.trim();
					return s;
				}

			});
			q.relativeTables(table);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<String>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Maps whole rows to instances of entity through createDBQuery(sql, entity); the cast to
	 * DataList<T> is unchecked.
	 */
	public static <T> DataList<T> queryx(String sql, Class<T> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the paged queryx.
	 */
	public static <T> DataList<T> queryx_p(String sql, Class<T> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Unpaged queryx, returning every row as an instance of entity.
	 */
	public static <T> DataList<T> queryx(String sql, Class<T> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Untyped paged entity list, built with the same steps as queryx.
	 */
	public static DataList<?> query(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the paged query for a single entity.
	 */
	public static DataList<?> query_p(String sql, Class<?> entity, int page, int pageSize, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * The context is given directly, and the array of table names goes to relativeTables, so one
	 * query can register several tables; rows map to ret.
	 */
	public static <T> DataList<T> query(String sql, String context, Class<T> ret,String[] tables, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, ret);
			q.relativeTables(tables);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}
	
	/**
	 * A caller-supplied RowMapping builds each row's object, and T is whatever that mapping
	 * returns, unchecked.
	 */
	public static <T> DataList<T> query(String sql, String context, RowMapping rm,String[] tables, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, rm);
			q.relativeTables(tables);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the preceding RowMapping query.
	 */
	public static <T> DataList<T> query_p(String sql, String context, RowMapping rm,String[] tables, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, rm);
			q.relativeTables(tables);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Paged rows mapped to ret, with no table names registered.
	 */
	public static <T> DataList<T> querynortable(String sql, String context, Class<T> ret, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, ret);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}
	

	/**
	 * Same steps as the paged querynortable for a class.
	 */
	public static <T> DataList<T> querynortable_p(String sql, String context, Class<T> ret, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, ret);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * RowMapping variant that registers no tables.
	 */
	public static <T> DataList<T> querynortable(String sql, String context, RowMapping rm, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, rm);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}
	
	/**
	 * Same steps as the preceding RowMapping querynortable.
	 */
	public static <T> DataList<T> querynortable_p(String sql, String context, RowMapping rm, int page, int pageSize, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, rm);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	public static DataList<?> query(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Unpaged rows of ret, with an explicit context and table array.
	 */
	public static <T> DataList<T> query(String sql, String context, Class<T> ret, String[] tables, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, ret);
			q.relativeTables(tables);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}
	
	/**
	 * Unpaged RowMapping query with an explicit context and table array.
	 */
	public static <T> DataList<T> query(String sql, String context,  RowMapping rm,String[] tables, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, rm);
			q.relativeTables(tables);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Unpaged rows of ret without table registration.
	 */
	public static <T> DataList<T> querynortable(String sql, String context, Class<T> ret, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, ret);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Unpaged RowMapping query without table registration.
	 */
	public static <T> DataList<T> querynortable(String sql, String context, RowMapping rm, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, rm);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (DataList<T>) q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	public static DataList<?> query(String sql, Class<?> entity, Class<?>[] ret, int page, int pageSize,
			Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createComplexDBQuery(sql, ret);
			// One table name per result class, in ret order: ret {User, Order} annotated with
			// names "" and "orders" gives {"User", "orders"}.
			String[] rt = new String[ret.length];
			for (int i = 0; i < rt.length; i++) {
				Table t = ret[i].getAnnotation(Table.class);
				rt[i] = "".equals(t.name()) ? ret[i].getSimpleName() : t.name();
			}
			q.relativeTables(rt);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Same steps as the paged multi-class query.
	 */
	public static DataList<?> query_p(String sql, Class<?> entity, Class<?>[] ret, int page, int pageSize,
			Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createComplexDBQuery(sql, ret);
			String[] rt = new String[ret.length];
			for (int i = 0; i < rt.length; i++) {
				Table t = ret[i].getAnnotation(Table.class);
				rt[i] = "".equals(t.name()) ? ret[i].getSimpleName() : t.name();
			}
			q.relativeTables(rt);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.getList(page, pageSize);
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Unpaged multi-class query that returns every row.
	 */
	public static DataList<?> query(String sql, Class<?> entity, Class<?>[] ret, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createComplexDBQuery(sql, ret);
			String[] rt = new String[ret.length];
			for (int i = 0; i < rt.length; i++) {
				Table t = ret[i].getAnnotation(Table.class);
				rt[i] = "".equals(t.name()) ? ret[i].getSimpleName() : t.name();
			}
			q.relativeTables(rt);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.getList();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Returns the single object that getObject produces for the entity, with its table registered;
	 * errors propagate.
	 */
	public static <T> T queryobject(String sql, Class<T> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			q.relativeTables("".equals(tnb.name()) ? entity.getSimpleName() : tnb.name());
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (T) q.getObject();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Single-object lookup with the context and table name passed in explicitly.
	 */
	public static <T> T queryobject(String sql, String context, Class<T> c,String table, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createCachedManager();
		try {
			DBQuery q = ma.createDBQuery(sql, c);
			q.relativeTables(table);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return (T) q.getObject();
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Reads the first column as a long through a plain manager. Any Exception returns 0, including
	 * a null from getObject, whose unboxing throws NullPointerException inside the try; so 0 can
	 * mean a real zero, a null result or a failure.
	 */
	public static long qlong(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			// The mapping is set after the params and replaces the one chosen by
			// createDBQuery(sql, entity).
			q.setRowMapping(new RowMapping() {

				@Override
				public Object mapping(java.sql.ResultSet rs) throws Exception {
					return rs.getLong(1);
				}

			});
			// The Long cast matches the autoboxed value that getLong produces in the mapping.
			return (Long) q.getObject();
		} catch (Exception e) {
			return 0;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Double variant of qlong; failures and null results both give 0.
	 */
	public static double qdouble(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(new RowMapping() {

				public Object mapping(java.sql.ResultSet rs) throws Exception {
					return rs.getDouble(1);
				}

			});
			return (Double) q.getObject();
		} catch (Exception e) {
			return 0;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Returns the first column as a trimmed String, or null on any Exception. A null from
	 * getObject makes toString throw, and the catch turns that into null.
	 */
	public static String qstring(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql, entity);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					// trim runs without a null check, so a SQL NULL throws inside the mapping.
					return rs.getString(1).trim();
				}

			});
			return q.getObject().toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context-named variant; createDBQuery(sql) takes no entity, so only the mapping set below
	 * shapes the result.
	 */
	public static long qlong(String sql, String context, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(new RowMapping() {

				@Override
				public Object mapping(java.sql.ResultSet rs) throws Exception {
					return rs.getLong(1);
				}

			});
			return (Long) q.getObject();
		} catch (Exception e) {
			return 0;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context-named double variant, with the same 0 fallback.
	 */
	public static double qdouble(String sql, String context, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(new RowMapping() {

				public Object mapping(java.sql.ResultSet rs) throws Exception {
					return rs.getDouble(1);
				}

			});
			return (Double) q.getObject();
		} catch (Exception e) {
			return 0;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context-named string variant, with the same null fallback.
	 */
	public static String qstring(String sql, String context, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			q.setRowMapping(new RowMapping() {

				@Override
				public Object mapping(ResultSet rs) throws Exception {
					return rs.getString(1).trim();
				}

			});
			return q.getObject().toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Executes an update statement and returns the result of executeForUpdate, or -1 when anything
	 * is thrown. The entity supplies the context and is also the class whose reference cache is
	 * cleared afterwards.
	 */
	public static int ddl(String sql, Class<?> entity, Object... params) {
		Table tnb = entity.getAnnotation(Table.class);
		DBObjectManagerFactory fac = DBContext.createDBFactory(tnb.context());
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.executeForUpdate();
		} catch (Throwable e) {
			return -1;
		} finally {
			// The cache is cleared in finally, so this runs after success and failure alike and
			// before the manager closes; errors from clearing are discarded so they cannot replace
			// the returned value.
			try {
				RefCacheManager.clearRefCache(entity);
			} catch (Throwable tx) {
			}
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Context variant: it catches only Exception, so an Error propagates, and it clears no cache,
	 * leaving that to clearCaches or clearLocalCaches.
	 */
	public static int ddl(String sql, String context, Object... params) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(context);
		DBObjectManager ma = fac.createManager();
		try {
			DBQuery q = ma.createDBQuery(sql);
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					q.setParam(i + 1, params[i]);
				}
			return q.executeForUpdate();
		} catch (Exception e) {
			return -1;
		} finally {
			if (ma != null) {
				ma.close();
			}
		}
	}

	/**
	 * Runs three clear steps for each class, each in its own try, so a failure in one step still
	 * lets the other steps and the remaining classes run; a null array does nothing.
	 */
	public static void clearCaches(Class<?>... entityc) {
		if (entityc != null) {
			for (Class<?> c : entityc) {
				try {
					TableCacheClearAdapter.clearCacheWithEntityClass(c);
				} catch (Throwable ex) {
				}
				try {
					RefCacheManager.clearRefCache(c);
				} catch (Throwable tx) {
				}
				// fireClear is the step that clearLocalCaches leaves out.
				try {
					DBEvent.fireClear(c);
				} catch (Throwable ex) {
				}
			}
		}
	}

	/**
	 * Same as clearCaches without DBEvent.fireClear: only the table cache and the reference cache
	 * of each class are cleared.
	 */
	public static void clearLocalCaches(Class<?>... entityc) {
		if (entityc != null) {
			for (Class<?> c : entityc) {
				try {
					TableCacheClearAdapter.clearCacheWithEntityClass(c);
				} catch (Throwable ex) {
				}
				try {
					RefCacheManager.clearRefCache(c);
				} catch (Throwable tx) {
				}
			}
		}
	}

	public static void setDefault(Object entity) {
		try {
			Class<?> c = entity.getClass();
			Table t = c.getAnnotation(Table.class);
			if (t != null) {
				Field[] fs = c.getDeclaredFields();
				for (Field f : fs) {
					// Fields without @Column, or with allowNull set to true, are left alone.
					Column cl = f.getAnnotation(Column.class);
					if (cl != null && !cl.allowNull()) {
						String name = f.getName();
						Method get;
						try {
							// The getter name capitalises the first letter, so field count gives
							// getCount, with isCount as the fallback. A field with neither getter
							// throws NoSuchMethodException to the outer catch, which ends the loop
							// and leaves any later fields unfilled.
							get = c.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
						} catch (NoSuchMethodException nx) {
							// A boolean property may have an is-getter instead.
							get = c.getMethod("is" + name.substring(0, 1).toUpperCase() + name.substring(1));
						}
						if (get != null) {
							Object o = get.invoke(entity);
							if (o == null) {
								// The setter is looked up with the getter's return type as its
								// parameter, so a setter taking another type is not found and the
								// exception ends processing in the same way.
								Method set = c.getMethod(
										"set" + name.substring(0, 1).toUpperCase() + name.substring(1),
										get.getReturnType());
								// Example: an Integer field with defaultValue "7" gets 7, and with
								// "" it gets 0.
								Object dv = getDefault(get.getReturnType(), cl);
								// getDefault returns null for unsupported types and for defaults
								// that fail to parse, and in that case the field stays null.
								if (dv != null) {
									set.invoke(entity, dv);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds a value of type c from the column's defaultValue text. Null or empty text gives the
	 * type's zero and numeric text is parsed; a parse failure is caught, so v stays null. Date and
	 * time types ignore the text and take the current time.
	 */
	private static Object getDefault(Class<?> c, Column cl) {
		Object v = null;
		try {
			String sv = cl.defaultValue();
			if (c == String.class) {
				// A String field takes the text as it is, even when it is empty.
				v = sv;
			} else if (c == Boolean.class || c == boolean.class) {
				// Boolean.valueOf yields true only for "true" in any letter case; any other
				// non-empty text gives false.
				v = isn(sv) ? false : Boolean.valueOf(sv);
			} else if ((c == Integer.class || c == int.class)) {
				v = isn(sv) ? new Integer(0) : Integer.parseInt(sv);
			} else if (c == Short.class || c == short.class) {
				v = isn(sv) ? new Short((short) 0) : Short.parseShort(sv);
			} else if (c == Long.class || c == long.class) {
				v = isn(sv) ? new Long(0) : Long.parseLong(sv);
			} else if (c == Float.class || c == float.class) {
				v = isn(sv) ? new Float(0.0f) : Float.parseFloat(sv);
			} else if (c == Double.class || c == double.class) {
				v = isn(sv) ? new Double(0.0) : Double.parseDouble(sv);
			} else if (c == BigDecimal.class) {
				v = isn(sv) ? new BigDecimal(0) : new BigDecimal(sv);
			} else if (c == BigInteger.class) {
				v = isn(sv) ? BigInteger.valueOf(0) : new BigInteger(sv);
			} else if (c == Date.class) {
				v = new Date();
			} else if (c == Calendar.class) {
				v = Calendar.getInstance();
			} else if (c == Timestamp.class) {
				v = new Timestamp(System.currentTimeMillis());
			} else if (c == java.sql.Date.class) {
				v = new java.sql.Date(System.currentTimeMillis());
			} else if (c == char.class || c == Character.class) {
				// The char is the first character of the text, and any further characters are
				// ignored.
				v = isn(sv) ? (char) 0 : sv.charAt(0);
			} else if (c == byte.class || c == Byte.class) {
				// A byte takes the code of the first character narrowed to 8 bits, so "A" gives 65
				// and "7" gives 55, not 7.
				v = isn(sv) ? (byte) 0 : (byte) (sv.charAt(0));
			} else if (c == byte[].class) {
				// Array types get an empty array whatever the text says.
				v = new byte[0];
			} else if (c == char[].class) {
				v = new char[0];
			} else if (c == Time.class) {
				v = new Time(System.currentTimeMillis());
			}
		} catch (Exception ex) {
		}
		// Types that match none of the branches return null.
		return v;
	}

	private static boolean isn(String s) {
		// Treats null and "" alike as an absent default.
		return s == null || s.length() == 0;
	}

}
