/*
 * Builds a SELECT statement step by step from an entity class or raw SQL, runs it through a
 * DBObjectManager, and returns mapped objects, scalars or an update count. The factory methods set
 * the base statement, and those that take an entity also record its table. Filter, join, group,
 * having and order calls only append to lists. makeSQL assembles these lists on every execution
 * without changing sql, so the same Query can be executed again. Each executor resolves the
 * context with getctx, opens a manager and closes it in finally.
 */
package zt.verip.sql.sql;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zt.verip.commons.beans.BeanHelper;
import zt.verip.commons.core.DataList;

public class Query<T>
{

	/**
	 * WHERE conditions; each is wrapped in parentheses and ANDed with the others.
	 */
	private List<String> params = new ArrayList();
	private List<String> orders = new ArrayList();
	private List<String> groups = new ArrayList();
	private List<String> having = new ArrayList();
	/**
	 * ON conditions for the single join; they accumulate across join calls, while join and
	 * jointable keep only the latest values.
	 */
	private List<String> joinon = new ArrayList();
	/**
	 * Table names handed to DBQuery.relativeTables; the factories that take an entity put its
	 * table first.
	 */
	private List<String> tables = new ArrayList();
	private String join = null;
	private String jointable = null;
	/**
	 * Base statement that makeSQL appends clauses to; SQL() replaces it.
	 */
	private String sql;
	private Class<T> entity;
	private String context = null;
	/**
	 * When non-null, replaces the DBQuery's own row mapping in getObject and both getList methods;
	 * the scalar getters install their own mapper instead.
	 */
	private RowMapping rmapp = null;

	private Query()
	{
	}

	/**
	 * Table name comes from the Table annotation when it is present and non-empty, otherwise from
	 * the simple class name; e.g. an unannotated class Order gives "select * from Order".
	 */
	public static <T> Query<T> get(Class<T> entity)
	{
		Query<T> q = new Query();
		Table tnb = entity.getAnnotation(Table.class);
		q.sql = ("select * from " + ((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name()));
		q.tables.add((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name());
		q.entity = entity;
		return q;
	}

	/**
	 * fields goes verbatim between select and from, e.g. "id,name" gives "select id,name from
	 * Order".
	 */
	public static <T> Query<T> get(Class<T> entity, String fields)
	{
		Query<T> q = new Query();
		Table tnb = entity.getAnnotation(Table.class);
		q.sql = ("select " + fields + " from " + ((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name()));
		q.tables.add((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name());
		q.entity = entity;
		return q;
	}

	public static <T> Query<T> getpkonly(Class<T> entity)
	{
		Query<T> q = new Query();
		Table tnb = entity.getAnnotation(Table.class);
		// The select list is the string BeanHelper returns for the entity's PK_FIELDS; the table
		// is resolved as in get.
		q.sql = ("select " + BeanHelper.getStaticString(entity, "PK_FIELDS") + " from " + ((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name()));
		q.tables.add((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name());
		q.entity = entity;
		return q;
	}

	/**
	 * sql is used as given; the entity supplies only the table for relativeTables and the fallback
	 * context.
	 */
	public static <T> Query<T> get(String sql, Class<T> entity)
	{
		Query<T> q = new Query();
		Table tnb = entity.getAnnotation(Table.class);
		q.sql = sql;
		q.tables.add((tnb == null || "".equals(tnb.name())) ? entity.getSimpleName() : tnb.name());
		q.entity = entity;
		return q;
	}

	/**
	 * With no entity and no table, setRealTables does nothing and getctx returns null unless
	 * using() was called.
	 */
	public static <T> Query<T> get(String sql)
	{
		Query<T> q = new Query();
		q.sql = sql;
		return q;
	}

	public Query<T> using(String ctx)
	{
		this.context = ctx;
		return this;
	}

	public Query<T> SQL(String sql)
	{
		this.sql = sql;
		return this;
	}

	public Query<T> entity(Class<T> c)
	{
		this.entity = c;
		return this;
	}

	public Query<T> rowmapper(RowMapping rm)
	{
		this.rmapp = rm;
		return this;
	}

	/**
	 * Maps each column by name: the first letter is upper-cased to form getter and setter names,
	 * e.g. column age becomes getAge/setAge. The getter's return type selects the setter overload
	 * and the conversion in fobj. A column whose lookup or call throws leaves that property unset.
	 */
	public Query<T> rowmapper(Class<T> c)
	{
		this.rmapp = new RowMapping()
		{
			public Object mapping(ResultSet rs) throws Exception
			{
				T t = c.newInstance();
				ResultSetMetaData rsd = rs.getMetaData();
				int len = rsd.getColumnCount();
				for (int i = 1; i <= len; ++i)
					try
					{
						String nm = rsd.getColumnName(i);
						String nmx = nm.substring(0, 1).toUpperCase() + nm.substring(1);
						Method mset = c.getMethod("get" + nmx, new Class[0]);
						Class cr = mset.getReturnType();
						c.getMethod("set" + nmx, new Class[] { cr }).invoke(t, new Object[] { Query.this.fobj(rs, i, cr) });
					}
					catch (Exception ex)
					{
					}
				return t;
			}
		};
		return this;
	}

	/**
	 * Reads the column with the ResultSet getter matching the target type and boxes primitives.
	 * java.util.Date gets a Timestamp, and Calendar is built from the Timestamp. Any unlisted type
	 * or thrown exception yields null.
	 */
	private Object fobj(ResultSet rs, int col, Class cr)
	{
		try
		{
			if ((cr == Integer.TYPE) || (cr == Integer.class))
			{
				return Integer.valueOf(rs.getInt(col));
			}
			if ((cr == Long.TYPE) || (cr == Long.class))
			{
				return Long.valueOf(rs.getLong(col));
			}
			if (cr == String.class)
			{
				return rs.getString(col);
			}
			if ((cr == Short.TYPE) || (cr == Short.class))
			{
				return Short.valueOf(rs.getShort(col));
			}
			if ((cr == Float.TYPE) || (cr == Float.class))
			{
				return Float.valueOf(rs.getFloat(col));
			}
			if ((cr == Double.TYPE) || (cr == Double.class))
			{
				return Double.valueOf(rs.getDouble(col));
			}
			if (cr == Date.class)
			{
				return rs.getTimestamp(col);
			}
			if ((cr == Byte.TYPE) || (cr == Byte.class))
			{
				return Byte.valueOf(rs.getByte(col));
			}
			if (cr == byte[].class)
			{
				return rs.getBytes(col);
			}
			if (cr == Calendar.class)
			{
				Date d = rs.getTimestamp(col);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return c;
			}

			return null;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * Shared mappers that read only column 1 of each row, for single-value queries.
	 */
	public static RowMapping LONG_MAP = new RowMapping()
	{
		public Object mapping(ResultSet rs) throws Exception
		{
			return Long.valueOf(rs.getLong(1));
		}
	};

	public static RowMapping INT_MAP = new RowMapping()
	{
		public Object mapping(ResultSet rs) throws Exception
		{
			return Integer.valueOf(rs.getInt(1));
		}
	};

	public static RowMapping DOUBLE_MAP = new RowMapping()
	{
		public Object mapping(ResultSet rs) throws Exception
		{
			return Double.valueOf(rs.getDouble(1));
		}
	};

	public static RowMapping FLOAT_MAP = new RowMapping()
	{
		public Object mapping(ResultSet rs) throws Exception
		{
			return Float.valueOf(rs.getFloat(1));
		}
	};

	public static RowMapping STRING_MAP = new RowMapping()
	{
		public Object mapping(ResultSet rs) throws Exception
		{
			String o = rs.getString(1);
			// Trims surrounding whitespace; SQL NULL passes through as null.
			return ((o == null) ? o : o.trim());
		}
	};

	public Query<T> table(String tb)
	{
		this.tables.add(tb);
		return this;
	}

	public Query<T> filter(String s)
	{
		this.params.add(s);
		return this;
	}

	public Query<T> exists(String subsql)
	{
		filter("EXISTS(" + subsql + ")");
		return this;
	}

	public Query<T> notexists(String subsql)
	{
		filter("NOT EXISTS(" + subsql + ")");
		return this;
	}

	public Query<T> in(String fields, String indatas)
	{
		filter(fields + " IN(" + indatas + ")");
		return this;
	}

	public Query<T> notin(String fields, String indatas)
	{
		filter(fields + " NOT IN(" + indatas + ")");
		return this;
	}

	public Query<T> orderby(String s)
	{
		this.orders.add(s);
		return this;
	}

	public Query<T> groupby(String s)
	{
		this.groups.add(s);
		return this;
	}

	public Query<T> having(String s)
	{
		this.having.add(s);
		return this;
	}

	/**
	 * Sets a left join on tab. Calling any join method again replaces the join type and table but
	 * keeps earlier ON conditions until clearjoin.
	 */
	public Query<T> joinon(String tab, String on)
	{
		this.join = "left join";
		this.jointable = tab;
		this.joinon.add(on);
		return this;
	}

	public Query<T> innerjoin(String tab, String on)
	{
		this.join = "inner join";
		this.jointable = tab;
		this.joinon.add(on);
		return this;
	}

	public Query<T> join(String tab, String on)
	{
		this.join = "join";
		this.jointable = tab;
		this.joinon.add(on);
		return this;
	}

	/**
	 * Adds another ON condition to the current join without changing its type or table.
	 */
	public Query<T> joinon(String on)
	{
		this.joinon.add(on);
		return this;
	}

	public Query<T> clearjoin()
	{
		this.join = null;
		this.jointable = null;
		this.joinon.clear();
		return this;
	}

	public Query<T> clearwhere()
	{
		this.params.clear();
		return this;
	}

	public Query<T> clearorder()
	{
		this.orders.clear();
		return this;
	}

	/**
	 * Clears only the list given to relativeTables; the base sql still names its table.
	 */
	public Query<T> cleartable()
	{
		this.tables.clear();
		return this;
	}

	public Query<T> cleargroup()
	{
		this.groups.clear();
		return this;
	}

	public Query<T> clearhaving()
	{
		this.having.clear();
		return this;
	}

	/**
	 * Resets every clause list and the join, but keeps sql, entity, context and row mapping.
	 */
	public Query<T> clear()
	{
		clearhaving();
		cleargroup();
		clearorder();
		cleartable();
		clearwhere();
		clearjoin();
		return this;
	}

	/**
	 * Appends join, where, group by, having and order by in that order; empty lists add nothing,
	 * and the join appears only when join is non-empty. Example: sql "select * from A",
	 * joinon("B","A.id=B.aid"), filters x>1 and y<2 and orderby x give "select * from A left join
	 * (B) on ( (A.id=B.aid)) where (x>1) and (y<2) order by x".
	 */
	private String makeSQL()
	{
		String s = this.sql;
		if ((this.join != null) && (!"".equals(this.join)))
		{
			s = s + " " + this.join + " (" + this.jointable + ")";
			s = s + " on (";
			for (int i = 0; i < this.joinon.size(); ++i)
				if (i == 0)
					s = s + " (" + this.joinon.get(i) + ")";
				else
					s = s + " and (" + this.joinon.get(i) + ")";
			s = s + ")";
		}
		for (int i = 0; i < this.params.size(); ++i)
			if (i == 0)
				s = s + " where (" + this.params.get(i) + ")";
			else
				s = s + " and (" + this.params.get(i) + ")";
		for (int i = 0; i < this.groups.size(); ++i)
			if (i == 0)
				s = s + " group by " + this.groups.get(i);
			else
				s = s + "," + this.groups.get(i) + "";
		for (int i = 0; i < this.having.size(); ++i)
			if (i == 0)
				s = s + " HAVING (" + this.having.get(i) + ")";
			else
				s = s + " and (" + this.having.get(i) + ")";
		for (int i = 0; i < this.orders.size(); ++i)
			if (i == 0)
				s = s + " order by " + this.orders.get(i);
			else
				s = s + "," + this.orders.get(i) + "";
		return s;
	}

	public String getSQL()
	{
		return makeSQL();
	}

	/**
	 * Copies tables into an array for relativeTables; skipped when the list is empty.
	 */
	private void setRealTables(DBQuery q)
	{
		int s = this.tables.size();
		if (s > 0)
		{
			String[] ss = new String[s];
			for (int i = 0; i < this.tables.size(); ++i)
				ss[i] = this.tables.get(i);
			q.relativeTables(ss);
		}
	}

	/**
	 * Uses a cached manager, unlike the scalar getters and getDDL, which use createManager.
	 */
	public T getObject()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createCachedManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			if (this.rmapp != null)
			{
				q.setRowMapping(this.rmapp);
			}
			setRealTables(q);
			return (T)q.getObject();
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
	}

	public DataList<T> getList()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createCachedManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			if (this.rmapp != null)
			{
				q.setRowMapping(this.rmapp);
			}
			setRealTables(q);
			return (DataList<T>)q.getList();
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
	}

	/**
	 * Paging is delegated to DBQuery.getList(page, pageSize) on the assembled SQL.
	 */
	public DataList<T> getList(int page, int pageSize)
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createCachedManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			setRealTables(q);
			if (this.rmapp != null)
			{
				q.setRowMapping(this.rmapp);
			}
			return (DataList<T>)q.getList(page, pageSize);
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
	}

	/**
	 * Maps column 1 to a Long and ignores rmapp. If getObject returns null, the unboxing throws
	 * NullPointerException and 0 is returned.
	 */
	public long getLong()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			q.setRowMapping(new RowMapping()
			{
				public Object mapping(ResultSet rs) throws Exception
				{
					return Long.valueOf(rs.getLong(1));
				}
			});
			return ((Long)q.getObject()).longValue();
		}
		catch (NullPointerException e)
		{
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
		return 0L;
	}

	public double getDouble()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			q.setRowMapping(new RowMapping()
			{
				public Object mapping(ResultSet rs) throws Exception
				{
					return Double.valueOf(rs.getDouble(1));
				}
			});
			return ((Double)q.getObject()).doubleValue();
		}
		catch (NullPointerException e)
		{
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
		return 0.0D;
	}

	public float getFloat()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			q.setRowMapping(new RowMapping()
			{
				public Object mapping(ResultSet rs) throws Exception
				{
					return Float.valueOf(rs.getFloat(1));
				}
			});
			return ((Float)q.getObject()).floatValue();
		}
		catch (NullPointerException e)
		{
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
		return 0.0F;
	}

	/**
	 * Same pattern as getLong, for int with 0 on a null result.
	 */
	public int getInt()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			q.setRowMapping(new RowMapping()
			{
				public Object mapping(ResultSet rs) throws Exception
				{
					return Integer.valueOf(rs.getInt(1));
				}
			});
			return ((Integer)q.getObject()).intValue();
		}
		catch (NullPointerException e)
		{
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
		return 0;
	}

	/**
	 * Runs the SQL through executeForUpdate and returns its count; any exception gives -1, and the
	 * manager is still closed.
	 */
	public int getDDL()
	{
		DBObjectManagerFactory fac = DBContext.createDBFactory(getctx());
		DBObjectManager ma = fac.createManager();
		try
		{
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts, this.entity);
			return q.executeForUpdate();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (ma != null)
			{
				ma.close();
			}
		}
		return -1;
	}

	/**
	 * A non-empty explicit context wins. Otherwise the entity's Table.context() is used, which may
	 * be the empty default. With neither, the null or empty context field is returned.
	 */
	public String getctx()
	{
		if ((this.context != null) && (!"".equals(this.context)))
		{
			return this.context;
		}
		if (this.entity != null)
		{
			Table tnb = this.entity.getAnnotation(Table.class);
			return ((tnb != null) ? tnb.context() : this.context);
		}
		return this.context;
	}
}
