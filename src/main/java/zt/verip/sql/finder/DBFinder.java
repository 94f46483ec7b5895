/*
 * Builds a SQL statement step by step, runs it through a DBObjectManager obtained from DBContext,
 * and maps the rows into entities, DBStat objects or single-column values. A finder starts from
 * one of the static get factories, which record the entity, its table and optionally fields or raw
 * SQL. Chained calls then append filter, join, group, having and order fragments to instance
 * lists, and each filter that carries ? placeholders also appends its values to args in the same
 * order. Nothing touches the database until a terminal getter runs: it calls makeSQL, binds args
 * by position, attaches a RowMapping and the related tables, and closes the manager afterwards.
 * The noerror and debug flags decide whether a query failure is thrown, or logged and turned into
 * an empty result.
 */
package zt.verip.sql.finder;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Calendar;
import java.util.Date;

import zt.verip.commons.VeripException;
import zt.verip.commons.ZT;
import zt.verip.commons.beans.BeanHelper;
import zt.verip.commons.core.DataList;

import zt.verip.sql.DBStat;
import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBObjectManagerFactory;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.Table;

/**
 * 动态查询扩展类<br>
 * 单表操作，多表查询等动态查询,用来代替书写SQL的繁杂性<br>
 */
public class DBFinder<T>{
	/**
	 * Each entry becomes one parenthesized WHERE term joined by and; entries added through the
	 * Args methods also push their values onto args, so the two lists must stay in matching order.
	 */
	private DataList<String> params = new DataList<String>();// 参数列表
	private DataList<String> orders = new DataList<String>();// 排序字段列表
	private DataList<String> groups = new DataList<String>();// 分组字段列表
	private DataList<String> having = new DataList<String>();// 分组条件字段列表
	private DataList<String> joinon = new DataList<String>();// 关联条件列表
	/**
	 * Passed to DBQuery.relativeTables before each read query; the entity factories fill it with
	 * the entity table even when raw SQL is used.
	 */
	private DataList<String> reltables = new DataList<String>();// 相关联的表
	/**
	 * Bound to ? placeholders purely by position, index 1 upward, in the order the filters were
	 * added; no clear method empties it.
	 */
	private DataList<Object> args = new DataList<Object>();// 参数值
	/**
	 * Tables written after FROM; with raw SQL they are appended after a comma instead.
	 */
	private DataList<String> tables = new DataList<String>();// 附加表
	// 单个的自由数据
	private String join = null;// 关联方式
	private String jointable = null;// 关联表

	private String fields = null;// 查询字段列表
	private String sql = null;// SQL
	private Class<T> entity;// 实体对象

	/**
	 * Connection pool name; when empty, getctx falls back to the entity's Table annotation or to
	 * "default".
	 */
	private String context = null;
	/**
	 * Used by getObject and getList when set; the typed getters pass their own mappings instead.
	 */
	private RowMapping rmapp = null;// 结果集融入器

	private boolean debug = false; 
	
	/**
	 * When true, read-path failures return null or an empty list instead of throwing.
	 */
	private boolean noerror = false;// 出错后不报错，直接反馈空值的查询
	
	public String getFields() {
		return fields;
	}

	public DBFinder<T> setFields(String fields) {
		this.fields = fields;
		return this;
	}

	/**
	 * Private, so instances come only from the static get factories.
	 */
	private DBFinder() {
		super();
	}

	public DBFinder<T> fields(String fields) {
		this.fields = fields;
		return this;
	}
	
	public DBFinder<T> fieldsList(String ...fields) {
		this.fields = ZT.join(fields, ",");
		return this;
	}
	
	public DBFinder<T> fieldsCount() {
		this.fields = "count(*)";
		return this;
	}
	
	public DBFinder<T> clearFields() {
		this.fields = null;
		return this;
	}

	public static <T> DBFinder<T> get() {
		DBFinder<T> q = new DBFinder<T>();
		return q;
	}

	/**
	 * Uses the Table annotation's name, or the simple class name when that name is empty; a class
	 * User annotated with an empty name maps to table User.
	 */
	public static String table(Class<?> entity) {
		Table tnb = entity.getAnnotation(Table.class);
		return "".equals(tnb.name()) ? entity.getSimpleName() : tnb.name();
	}
	
	/**
	 * Records the table both in tables, for the FROM clause, and in reltables; fields stay null,
	 * so makeSQL selects *.
	 */
	public static <T> DBFinder<T> get(Class<T> entity) {
		String tb = table(entity);
		DBFinder<T> q = new DBFinder<T>();
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity = entity;
		return q;
	}

	public static <T> DBFinder<T> get(Class<T> entity, String fields) {
		String tb = table(entity);
		DBFinder<T> q = new DBFinder<T>();
		q.fields = fields;
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity = entity;
		return q;
	}

	public static <T> DBFinder<T> getCount(Class<T> entity) {
		String tb = table(entity);
		DBFinder<T> q = new DBFinder<T>();
		q.fields = "count(*)";
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity = entity;
		return q;
	}

	/**
	 * Selects only the columns named in the entity's static PK_FIELDS string, read through
	 * BeanHelper.
	 */
	public static <T> DBFinder<T> getpkonly(Class<T> entity) {
		String tb = table(entity);
		DBFinder<T> q = new DBFinder<T>();
		q.fields = BeanHelper.getStaticString(entity, "PK_FIELDS");
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity = entity;
		return q;
	}

	/**
	 * The raw SQL is used as the statement head; the table goes only into reltables, so no FROM
	 * table is appended unless addtable is called.
	 */
	public static <T> DBFinder<T> get(String sql, Class<T> entity) {
		String tb = table(entity);
		DBFinder<T> q = new DBFinder<T>();
		q.sql = sql;
		q.reltables.add(tb); // 处理关联表事务准备
		q.entity = entity;
		return q;
	}

	/**
	 * With no entity, getctx resolves to "default" unless using names a context, and the list
	 * getters create the query without an entity class.
	 */
	public static <T> DBFinder<T> get(String sql) {
		DBFinder<T> q = new DBFinder<T>();
		q.sql = sql;
		return q;
	}

	/**
	 * 自定义使用的数据库
	 * @param ctx 数据库连接池名称
	 * @return
	 */
	public DBFinder<T> using(String ctx){
		this.context = ctx;
		return this;
	}
	
	public DBFinder<T> SQL(String sql) {
		this.sql = sql;
		return this;
	}

	public DBFinder<T> entity(Class<T> c) {
		this.entity = c;
		return this;
	}

	public DBFinder<T> rowmapper(RowMapping rm) {
		this.rmapp = rm;
		return this;
	}

	@SuppressWarnings("unchecked")
	public DBFinder<T> rowmapper(final Class<T> c) {
		// Reflective mapper: for each column label the first letter is upper-cased to form the
		// property, so label userName gives getUserName and setUserName; the getter is looked up
		// only to learn the type passed to the setter.
		this.rmapp = new RowMapping() {
			public Object mapping(ResultSet rs) throws Exception {
				// Needs an accessible no-argument constructor; a failure here is outside the
				// per-column try and propagates from mapping.
				T t = c.newInstance();
				// 所有在ResultSet 中的字段进行赋值到Bean 系列中去.
				ResultSetMetaData rsd = rs.getMetaData();
				int len = rsd.getColumnCount();
				for(int i=1;i<=len;i++){
					try{
						String nm = rsd.getColumnLabel(i); //dbframkit约定的极致使用规则 (请不要使用列的别名进行放置数据表的名字作为别名的方式)
						// A label such as user_name becomes User_name, so accessor names must
						// match the label exactly apart from the first letter.
						String nmx = nm.substring(0,1).toUpperCase() + nm.substring(1);
						Method mset = c.getMethod("get" + nmx);
						Class<?> cr = mset.getReturnType();
						// A missing getter or setter, a type mismatch or a failed conversion is
						// swallowed, leaving that property at its constructed value.
						c.getMethod("set"+nmx, cr).invoke(t, fobj(rs, i, cr));
					}catch(Exception ex){
						// 赋值不成功跳过
					}	
				}
				
				return t;
			}
		};
		return this;
	}

	/**
	 * fill in a object
	 */
	@SuppressWarnings("unused")
	private static Object fobj(ResultSet rs, int col, Class<?> cr) {
		// Picks the JDBC getter from the target property type; a type not listed, or any
		// exception, yields null. JDBC getInt, getLong and similar return 0 or false for SQL NULL,
		// so numeric and boolean properties receive 0 rather than null.
		try {
			if(cr == Integer.TYPE || cr == Integer.class){
				return rs.getInt(col);
			}else if(cr == Long.TYPE || cr == Long.class){
				return rs.getLong(col);
			}else if(cr == String.class){
				return rs.getString(col);
			}else if(cr == Float.TYPE || cr == Float.class){
				return rs.getFloat(col);
			}else if(cr == Double.TYPE || cr == Double.class){
				return rs.getDouble(col);
			}else if(cr == Boolean.TYPE || cr == Boolean.class){
				return rs.getBoolean(col);
			}else if(cr == Short.TYPE || cr == Short.class){
				return rs.getShort(col);
			}else if(cr == Date.class){
				// java.util.Date properties receive a Timestamp, a Date subclass that keeps the
				// time of day.
				return rs.getTimestamp(col);
			}else if(cr == Byte.TYPE || cr == Byte.class){
				return rs.getByte(col);
			}else if(cr == byte[].class){
				return rs.getBytes(col);
			}else if(cr == Calendar.class){
				// A NULL column makes setTime throw, which the catch turns into null; otherwise
				// the Calendar uses the default time zone.
				Date d = rs.getTimestamp(col);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return c;
			}		
		} catch (Exception ex) {
		}
		return null;
	}

	/*
	 * default row mapping
	 */
	public static RowMapping STAT_MAP = new RowMapping() {
		// Same label-to-property matching as rowmapper(Class), but for DBStat, and each failed
		// column prints its stack trace instead of being skipped silently.
		public Object mapping(ResultSet rs) throws Exception {
			DBStat t = new DBStat();
			ResultSetMetaData rsd = rs.getMetaData();
			int len = rsd.getColumnCount();
			for(int i=1;i<=len;i++){
				try{
					String nm = rsd.getColumnLabel(i); //dbframkit约定的极致使用规则 (请不要使用列的别名进行放置数据表的名字作为别名的方式)
					String nmx = nm.substring(0,1).toUpperCase() + nm.substring(1);
					Method mset = DBStat.class.getMethod("get" + nmx);
					Class<?> cr = mset.getReturnType();
					DBStat.class.getMethod("set"+nmx, cr).invoke(t, fobj(rs, i, cr));
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			return t;
		}
	};
	/**
	 * The scalar mappings read only column 1 of each row; further columns are ignored.
	 */
	public static RowMapping LONG_MAP = new RowMapping() {
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getLong(1);
		}
	};
	public static RowMapping INT_MAP = new RowMapping() {
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getInt(1);
		}
	};
	public static RowMapping DOUBLE_MAP = new RowMapping() {
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getDouble(1);
		}
	};
	public static RowMapping FLOAT_MAP = new RowMapping() {
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getFloat(1);
		}
	};
	public static RowMapping STRING_MAP = new RowMapping() {
		public Object mapping(ResultSet rs) throws Exception {
			String o = rs.getString(1);
			return o == null ? o : o.trim(); // 去除首尾空白
		}
	};
	public static RowMapping DATE_MAP = new RowMapping() {
		public Object mapping(ResultSet rs) throws Exception {
			// The Timestamp also carries the time of day.
			return rs.getTimestamp(1);
		}
	};

	public DBFinder<T> reltable(String tb) {
		reltables.add(tb);
		return this;
	}

	public DBFinder<T> addtable(String tb) {
		tables.add(tb);
		return this;
	}

	/**
	 * The string is inserted verbatim inside parentheses in WHERE; any ? in it needs its values
	 * added separately, for example through filterArgs.
	 */
	public DBFinder<T> filter(String s) {
		params.add(s);
		return this;
	}

	/**
	 * A null array adds no values; each element adds one positional value, so the count should
	 * match the placeholders in s.
	 */
	public DBFinder<T> filterArgs(String s, Object... pargs) {
		params.add(s);
		if (pargs != null) {
			for (Object o : pargs)
				args.add(o);
		}
		return this;
	}

	public DataList<Object> getArgs() {
		return this.args;
	}

	public DBFinder<T> exists(String subsql) {
		filter("EXISTS(" + subsql + ")");
		return this;
	}

	/**
	 * Values go straight onto args, with the same effect as filterArgs.
	 */
	public DBFinder<T> existsArgs(String subsql, Object... pargs) {
		filter("EXISTS(" + subsql + ")");
		if (pargs != null) {
			for (Object o : pargs)
				args.add(o);
		}
		return this;
	}

	public DBFinder<T> notexists(String subsql) {
		filter("NOT EXISTS(" + subsql + ")");
		return this;
	}

	public DBFinder<T> notexistsArgs(String subsql, Object... pargs) {
		filter("NOT EXISTS(" + subsql + ")");
		if (pargs != null) {
			for (Object o : pargs)
				args.add(o);
		}
		return this;
	}

	public DBFinder<T> in(String fields, String indatas) {
		filter(fields + " IN(" + indatas + ")");
		return this;
	}

	/**
	 * inArgs("id", "?,?", 3, 7) adds id IN(?,?) with 3 and 7 appended to args.
	 */
	public DBFinder<T> inArgs(String fields, String indatas, Object... pargs) {
		filterArgs(fields + " IN(" + indatas + ")", pargs);
		return this;
	}

	/**
	 * A single Object argument is wrapped into a one-element array, so eqArgs("id", null) binds
	 * null to id=? rather than producing is null.
	 */
	public DBFinder<T> eqArgs(String fields, Object pargs) {
		filterArgs(fields + "=?", pargs);
		return this;
	}

	public DBFinder<T> betArgs(String fields, Object argsa, Object argsb) {
		filterArgs(fields + " between ? and ?", argsa, argsb);
		return this;
	}

	public DBFinder<T> ltArgs(String fields, Object pargs) {
		filterArgs(fields + "<?", pargs);
		return this;
	}

	public DBFinder<T> gtArgs(String fields, Object pargs) {
		filterArgs(fields + ">?", pargs);
		return this;
	}

	public DBFinder<T> ltEqArgs(String fields, Object pargs) {
		filterArgs(fields + "<=?", pargs);
		return this;
	}

	public DBFinder<T> gtEqArgs(String fields, Object pargs) {
		filterArgs(fields + ">=?", pargs);
		return this;
	}

	/**
	 * Adds fields=v only when v is strictly greater than base: with base 0, v=0 adds nothing and
	 * v=5 adds the condition with 5.
	 */
	public DBFinder<T> eqGTCondition(String fields, long v, long base) {
		if (v > base) {
			filterArgs(fields + "=?", v);
		}
		return this;
	}

	/**
	 * Mirror of eqGTCondition: the condition is added only when v is strictly below base.
	 */
	public DBFinder<T> eqLTCondition(String fields, long v, long base) {
		if (v < base) {
			filterArgs(fields + "=?", v);
		}
		return this;
	}

	/**
	 * Inclusive on both ends: with bounds 1 and 10, v=1 and v=10 both add the condition, v=11 does
	 * not.
	 */
	public DBFinder<T> eqBETCondition(String fields, long v, long basea, long baseb) {
		if (v >= basea && v <= baseb) {
			filterArgs(fields + "=?", v);
		}
		return this;
	}

	/**
	 * 强悍的智能条件辨别模式 type:0 等于条件<br>
	 * type:1 不等于条件<br>
	 * type:2 大于条件<br>
	 * type:3 大于等于条件<br>
	 * type:4 小于条件<br>
	 * type:5 小于等于条件<br>
	 * type:6 范围条件 <br>
	 * type:7(参数两个以上)进行name,head等在某些列中模糊查询 <br>
	 * type:8(参数两个以上)进行name,head等在某些列中模糊查询(可以为空值的)<br>
	 * type:9 直接传入条件<br>
	 * @param fields
	 * @param type
	 * @param values
	 * @return
	 */
	public DBFinder<T> autoCondition(String fields, 
																	  int type, Object... values) {
		// Null or blank fields means no condition at all, whatever the type.
		if (fields == null || "".equals(fields.trim()))
			return this;
		
		// Type 9 is handled before the values check, so it adds fields as a raw filter even with
		// no values.
		if(type == 9){
			return filter(fields);
		}
		
		// Every other type needs at least one value; v1 stays null unless a second one is given.
		if (values== null||values.length < 1)
			return this;

		Object v0 = values[0];
		Object v1 = (values.length > 1) ? values[1] : null;

		switch (type) {
			case 0:
				// A null value becomes is null instead of binding null.
				if (v0 != null) {
					filterArgs(fields + "=?", v0);
				} else {
					filter(fields + " is null");
				}
				break;
			case 1:
				if (v0 != null) {
					filterArgs(fields + "!=?", v0);
				} else {
					filter(fields + " is not null");
				}
				break;
			// Types 2 to 5 add nothing unless the value is a Number, so strings or dates are
			// ignored for these comparisons.
			case 2:
				if (v0 != null && v0 instanceof Number) {
					filterArgs(fields + ">?", v0);
				}
				break;
			case 3:
				if (v0 != null && v0 instanceof Number) {
					filterArgs(fields + ">=?", v0);
				}
				break;
			case 4:
				if (v0 != null && v0 instanceof Number) {
					filterArgs(fields + "<?", v0);
				}
				break;
			case 5:
				if (v0 != null && v0 instanceof Number) {
					filterArgs(fields + "<=?", v0);
				}
				break;
			case 6:
				// Both bounds must be non-null and of the same kind, Number, Date or String; a
				// mixed pair such as 1 and "9" adds nothing.
				if (v0 != null && v1 != null) {
					if (v0 instanceof Number && v1 instanceof Number) {
						filterArgs(fields + " between ? and ?", v0, v1);
					} else if (v0 instanceof Date && v1 instanceof Date) {
						filterArgs(fields + " between ? and ?", v0, v1);
					} else if (v0 instanceof String && v1 instanceof String) {
						filterArgs(fields + " between ? and ?", v0, v1);
					}
				}
				break;
			case 7:
				// Fields is a comma list: autoCondition("name,code", 7, "ab") adds name like ? or
				// code like ? with %ab% bound twice; a null or empty value adds nothing.
				if (fields == null || "".equals(fields)) 
						break;
				String q = (v0 != null) ? v0.toString() : "";
				queryBy(q, fields.split(","));
				break;
			case 8:
				// Unlike type 7, a null or empty value still adds the pattern %%, which matches
				// every non-null value of those columns.
				if (fields == null || "".equals(fields)) 
						break;
				q = (v0 != null) ? v0.toString() : "";
				queryByCanEmpty(q, fields.split(","));
				break;
			case 9:
				if (fields == null || "".equals(fields)) 
						break;
				filter(fields);
				break;	
			default:
				break;
		}

		return this;
	}

	public DBFinder<T> notin(String fields, String indatas) {
		filter(fields + " NOT IN(" + indatas + ")");
		return this;
	}

	public DBFinder<T> notinArgs(String fields, String indatas, Object... pargs) {
		filterArgs(fields + " NOT IN(" + indatas + ")", pargs);
		return this;
	}

	/**
	 * 一般多个字符串字段之间联合查询或关联
	 * 
	 * @param q
	 * @param fields
	 */
	public DBFinder<T> queryBy(String q, String... fields) {
		// Null or empty q adds no condition.
		if (q == null || "".equals(q))
			return this;

		return likeArgs("%" + q + "%", fields);
	}

	/**
	 * Builds one OR group that forms a single WHERE term: fields a and b with pattern %x% give a
	 * like ? or b like ? and two copies of the pattern in args; makeSQL's parentheses keep the OR
	 * from escaping the and chain.
	 */
	private DBFinder<T> likeArgs(String pattern, String... fields) {
		DataList<String> qs = new DataList<String>();
		Object[] vals = new Object[fields.length];
		for (int i = 0; i < fields.length; i++) {
			qs.add(fields[i] + " like ?");
			vals[i] = pattern;
		}
		filterArgs(qs.join(" or "), vals);
		return this;
	}

	/**
	 * 一般多个字符串字段之间联合查询或关联(模糊查询可以为空字符串的)
	 * 
	 * @param q
	 * @param fields
	 */
	public DBFinder<T> queryByCanEmpty(String q, String... fields) {
		// Null becomes an empty string, so the pattern %% is still added.
		if (q == null) {
			q = "";
		}

		return likeArgs("%" + q + "%", fields);
	}

	/**
	 * powerful method
	 * 
	 * @param q
	 * @param left
	 * @param right
	 * @param fields
	 */
	public DBFinder<T> queryBySign(String q, boolean left, boolean right, String... fields) {
		// The flags choose the wildcard sides: q "ab" with left false and right true gives ab%, a
		// prefix match.
		if (q == null || "".equals(q))
			return this;

		return likeArgs((left ? "%" : "") + q + (right ? "%" : ""), fields);
	}

	/**
	 * 可以为查询空值的模式，也就是说比上面直接的对空字符串不进行任何处理
	 * 
	 * @param q
	 * @param left
	 * @param right
	 * @param fields
	 */
	public DBFinder<T> queryBySignCanEmpty(String q, boolean left, boolean right, String... fields) {
		// Null becomes empty, so with both flags set the pattern is %%, and with neither it is an
		// empty string.
		if (q == null)
			q = "";

		return likeArgs((left ? "%" : "") + q + (right ? "%" : ""), fields);
	}

	public DBFinder<T> orderby(String s) {
		orders.add(s);
		return this;
	}

	public DBFinder<T> groupby(String s) {
		groups.add(s);
		return this;
	}

	public DBFinder<T> having(String s) {
		having.add(s);
		return this;
	}

	/**
	 * Sets a left join to tab; calling any join method again replaces the table and kind but keeps
	 * the earlier on conditions.
	 */
	public DBFinder<T> joinon(String tab, String on) {
		join = "left join";
		jointable = tab;
		joinon.add(on);
		return this;
	}

	public DBFinder<T> innerjoin(String tab, String on) {
		join = "inner join";
		jointable = tab;
		joinon.add(on);
		return this;
	}

	public DBFinder<T> join(String tab, String on) {
		join = "join";
		jointable = tab;
		joinon.add(on);
		return this;
	}

	/**
	 * Adds another on condition to the current join without changing its table or kind; with no
	 * join set, makeSQL does not write it out.
	 */
	public DBFinder<T> joinon(String on) {
		joinon.add(on);
		return this;
	}

	public DBFinder<T> clearjoin() {
		join = null;
		jointable = null;
		joinon.clear();
		return this;
	}

	/**
	 * Only the WHERE fragments are dropped; values already in args remain and are still bound by
	 * position.
	 */
	public DBFinder<T> clearwhere() {
		params.clear();
		return this;
	}

	public DBFinder<T> clearorder() {
		orders.clear();
		return this;
	}

	public DBFinder<T> clearreltable() {
		reltables.clear();
		return this;
	}

	public DBFinder<T> cleartables() {
		tables.clear();
		return this;
	}

	public DBFinder<T> cleargroup() {
		groups.clear();
		return this;
	}

	public DBFinder<T> clearhaving() {
		having.clear();
		return this;
	}

	/**
	 * Resets fields, tables, related tables and all clause lists, but keeps sql, entity, args,
	 * context, row mapping and flags.
	 */
	public DBFinder<T> clear() {
		clearFields();
		clearhaving();
		cleargroup();
		clearorder();
		clearreltable();
		cleartables();
		clearwhere();
		clearjoin();
		return this;
	}

	/**
	 * Assembles clauses in a fixed order: head, join, where, group by, having, order by. For
	 * example get(User.class) with eqArgs("id", 5) and orderby("name desc") yields select * from
	 * User where (id=?) order by name desc.
	 */
	private String makeSQL() {
		String s = sql;
		//判断拼装SQL
		if(s == null || "".equals(s.trim())){
			// Without raw SQL the head is select plus fields, or *, from the comma-joined tables;
			// with raw SQL the extra tables follow a comma, so the raw SQL should end at its FROM
			// list.
			s = "";
			s += "select";
			if (fields != null && !"".equals(fields.trim())) {
				s += " " + fields;
			} else {
				s += " *";
			}
			s += " from " + tables.join(",");
		}else{ //以SQL 语句为准
			if(tables.size()>0){
				s+=" ," + tables.join(",");
			}
		}
		
		// 链接关联表
		if (join != null && !"".equals(join)) {
			// joinon("B", "A.id=B.aid") gives left join (B) on ( (A.id=B.aid)); each later
			// condition is added as and (...).
			s += " " + join + " (" + jointable + ")";
			s += " on (";
			for (int i = 0; i < joinon.size(); i++) {
				if (i == 0) {
					s += " (" + joinon.get(i) + ")";
				} else {
					s += " and (" + joinon.get(i) + ")";
				}
			}
			s += ")";
		}
		// 链接筛选条件
		for (int i = 0; i < params.size(); i++) {
			// Each filter is parenthesized so an OR inside one filter stays grouped.
			if (i == 0) {
				s += " where (" + params.get(i) + ")";
			} else {
				s += " and (" + params.get(i) + ")";
			}
		}
		// 分组条件
		for (int i = 0; i < groups.size(); i++) {
			if (i == 0) {
				s += " group by " + groups.get(i);
			} else {
				s += "," + groups.get(i) + "";
			}
		}
		// 一起组合也只能是having
		for (int i = 0; i < having.size(); i++) {
			if (i == 0) {
				s += " HAVING (" + having.get(i) + ")";
			} else {
				s += " and (" + having.get(i) + ")";
			}
		}
		// Order entries follow a single order by, separated by commas, in the order they were
		// added.
		for (int i = 0; i < orders.size(); i++) {
			if (i == 0) {
				s += " order by " + orders.get(i);
			} else {
				s += "," + orders.get(i) + "";
			}
		}

		return s;
	}

	/**
	 * Returns the statement exactly as the terminal getters would run it, without touching the
	 * database.
	 */
	public String getSQL() {
		return makeSQL();
	}

	private void setRealTables(DBQuery q) {
		// relativeTables is not called when the list is empty.
		int s = reltables.size();
		if (s > 0) {
			String[] ss = new String[s];
			for (int i = 0; i < reltables.size(); i++) {
				ss[i] = reltables.get(i);
			}
			q.relativeTables(ss);
		}
	}

	public T getObject() {
		return getObjectCommon(this.rmapp, this.entity);
	}

	@SuppressWarnings("unchecked")
	private <E> E getObjectCommon(RowMapping rm, Class<E> c) {
		// A fresh factory and cached manager per call; the manager is closed in finally on every
		// path.
		DBObjectManagerFactory fac = DBContext.createDBFactory(this.getctx());
		DBObjectManager ma = fac.createCachedManager();
		String ts = null;
		try {
			ts = makeSQL(); 
			if(debug) System.out.println("[QueryObject] " + ts);
			DBQuery q = ma.createDBQuery(ts, c);
			// Binding runs inside the try, so a binding failure is also subject to noerror.
			setParamValues(q);
			if (rm != null)
				q.setRowMapping(rm);
			setRealTables(q);
			return (E) q.getObject();
		} catch (Throwable tx) {
			if (noerror) {
				if(debug) {
					tx.printStackTrace();
					System.out.println("[QueryObjectERROR] " + ts);
				}
				return null;
			}
			// Runtime exceptions propagate unchanged; checked exceptions and errors are wrapped in
			// VeripException.
			if (tx instanceof RuntimeException)
				throw (RuntimeException) tx;
			throw new VeripException(tx);
		} finally {
			if (ma != null)
				ma.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <E> DataList<E> getListCommon(RowMapping rm, Class<?> c) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(this.getctx());
		DBObjectManager ma = fac.createCachedManager();
		String ts = null;
		try {
			ts = makeSQL();
			if(debug) System.out.println("[QueryList] " + ts);
			DBQuery q = null;
			// Without a class the query is created from the SQL alone, so the RowMapping must
			// build each element; the scalar list getters pass null here.
			if (c != null) {
				q = ma.createDBQuery(ts, c);
			} else {
				q = ma.createDBQuery(ts);
			}
			setParamValues(q);
			if (rm != null)
				q.setRowMapping(rm);
			setRealTables(q);
			return (DataList<E>) q.getList();
		} catch (Throwable tx) {
			if (noerror) {
				if(debug){
					tx.printStackTrace();
					System.out.println("[QueryListERROR] " + ts);
				}
				return new DataList<E>();
			}
			if (tx instanceof RuntimeException)
				throw (RuntimeException) tx;
			throw new VeripException(tx);
		} finally {
			if (ma != null)
				ma.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <E> DataList<E> getListCommon(RowMapping rm, Class<?> c, int page, int pageSize) {
		DBObjectManagerFactory fac = DBContext.createDBFactory(this.getctx());
		DBObjectManager ma = fac.createCachedManager();
		String ts = null;
		try {
			ts = makeSQL();
			if(this.debug) System.out.println("[QueryListSplit] " + ts);
			DBQuery q = null;
			if (c != null) {
				q = ma.createDBQuery(ts, c);
			} else {
				q = ma.createDBQuery(ts);
			}
			setParamValues(q);
			if (rm != null)
				q.setRowMapping(rm);
			setRealTables(q);
			// Paging is left to DBQuery.getList(page, pageSize); makeSQL adds no limit of its own.
			return (DataList<E>) q.getList(page, pageSize);
		} catch (Throwable tx) {
			if (noerror) {
				if(debug){
					tx.printStackTrace();
					System.out.println("[QueryListSplitERROR] " + ts);
				}
				// Under noerror the caller gets an empty list, never null.
				return new DataList<E>();
			}
			if (tx instanceof RuntimeException)
				throw (RuntimeException) tx;
			throw new VeripException(tx);
		} finally {
			if (ma != null)
				ma.close();
		}
	}

	public DataList<T> getList() {
		return getListCommon(this.rmapp, this.entity);
	}

	public DataList<T> getList(int page, int pageSize) {
		return getListCommon(this.rmapp, this.entity, page, pageSize);
	}

	/**
	 * Maps the first row through STAT_MAP, ignoring rmapp and entity.
	 */
	public DBStat getStat() {
		return getObjectCommon(STAT_MAP, DBStat.class);
	}

	public DataList<DBStat> getStatList() {
		return getListCommon(STAT_MAP, DBStat.class);
	}

	public DataList<DBStat> getStatList(int page, int pageSize) {
		return getListCommon(STAT_MAP, DBStat.class, page, pageSize);
	}

	public long getLong() {
		try {
			// A null result unboxes into a NullPointerException, caught below and returned as 0,
			// which is also what a failure under noerror gives.
			return getObjectCommon(LONG_MAP, Long.class).longValue();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public DataList<Long> getLongList() {
		return getListCommon(LONG_MAP, null);
	}

	public DataList<Long> getLongList(int page, int pageSize) {
		return getListCommon(LONG_MAP, null, page, pageSize);
	}

	public double getDouble() {
		try {
			return getObjectCommon(DOUBLE_MAP, Double.class).doubleValue();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public DataList<Double> getDoubleList() {
		return getListCommon(DOUBLE_MAP, null);
	}

	public DataList<Double> getDoubleList(int page, int pageSize) {
		return getListCommon(DOUBLE_MAP, null, page, pageSize);
	}

	public float getFloat() {
		try {
			return getObjectCommon(FLOAT_MAP, Float.class).floatValue();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public DataList<Float> getFloatList() {
		return getListCommon(FLOAT_MAP, null);
	}

	public DataList<Float> getFloatList(int page, int pageSize) {
		return getListCommon(FLOAT_MAP, null, page, pageSize);
	}

	public int getInt() {
		try {
			return getObjectCommon(INT_MAP, Integer.class).intValue();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public DataList<Integer> getIntList() {
		return getListCommon(INT_MAP, null);
	}

	public DataList<Integer> getIntList(int page, int pageSize) {
		return getListCommon(INT_MAP, null, page, pageSize);
	}

	public String getString() {
		try {
			// Same guard as the numeric getters, though no unboxing happens here, so a null result
			// passes straight through.
			return getObjectCommon(STRING_MAP, String.class);
		} catch (NullPointerException e) {
			return null;
		}
	}

	public DataList<String> getStringList() {
		return getListCommon(STRING_MAP, null);
	}

	public DataList<String> getStringList(int page, int pageSize) {
		return getListCommon(STRING_MAP, null, page, pageSize);
	}

	public Date getDate() {
		try {
			return getObjectCommon(DATE_MAP, Date.class);
		} catch (NullPointerException e) {
			return null;
		}
	}

	public DataList<Date> getDateList() {
		return getListCommon(DATE_MAP, null);
	}

	public DataList<Date> getDateList(int page, int pageSize) {
		return getListCommon(DATE_MAP, null, page, pageSize);
	}

	public int getDDL() {
		// Runs the built statement as an update through a non-cached manager and returns
		// executeForUpdate's result; any Exception returns -1 regardless of noerror, and debug
		// output, row mapping and related tables are not used.
		DBObjectManagerFactory fac = DBContext.createDBFactory(this.getctx());
		DBObjectManager ma = fac.createManager();
		try {
			String ts = makeSQL();
			DBQuery q = ma.createDBQuery(ts);
			setParamValues(q);
			return q.executeForUpdate();
		} catch (Exception e) {
			return -1;
		} finally {
			if (ma != null)
				ma.close();
		}
	}

	public String getctx() {
		// Resolution order: an explicit context; otherwise, with an entity, its Table annotation's
		// context; with no entity, "default". For example get(User.class) without using takes
		// User's Table context.
		if(this.context == null || "".equals(this.context)){
			if(this.entity!=null){
				Table tnb = entity.getAnnotation(Table.class);
				return (tnb != null) ? tnb.context() : this.context;
			}else if(this.context != null && !"".equals(this.context)){
				return this.context;
			}else{
				return "default";
			}	
		}else{
			return this.context;
		}
	}

	private void setParamValues(DBQuery q) {
		int sc = args.size();
		try {
			// Placeholders count from 1, so args element i-1 goes to index i: args [5, "x"] sets
			// parameter 1 to 5 and parameter 2 to "x".
			for (int i = 1; i <= sc; i++) {
				q.setParam(i, args.get(i - 1));
			}
		} catch (Throwable tx) {
			// Any binding failure, checked or not, is wrapped in VeripException.
			throw new VeripException(tx);
		}
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * When true, the read paths print each SQL statement and, under noerror, the stack trace and
	 * the failed SQL.
	 */
	public DBFinder<T> setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public boolean isNoerror() {
		return noerror;
	}

	public DBFinder<T> setNoerror(boolean noerror) {
		this.noerror = noerror;
		return this;
	}
}
