/*
 * Builds a SQL select statement from parts collected through chained calls (field list, tables,
 * one join, filters, group by, having, order by), runs it through a DBObjectManager from a
 * DBContext factory, and maps the rows to entity objects, DBStat records or single scalar values.
 * The static get methods create an instance and register the table named by the entity's Table
 * annotation. The builder methods then append to lists, which makeSQL joins in a fixed order, and
 * setParamValues binds each filter's arguments in that same order. Each execution opens a manager
 * and closes it in a finally block. With noerror set, query failures give null or an empty list
 * instead of an exception.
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

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DBSearch<T> {
	
	// Each entry becomes one parenthesized condition, joined with "and" after "where"; its
	// arguments are bound in the order the entries were added.
	private DataList<DBSearchParam<T>> params=new DataList<DBSearchParam<T>>();
	private DataList<String> orders=new DataList<String>();
	private DataList<String> groups=new DataList<String>();
	private DataList<String> having=new DataList<String>();
	
	// Conditions ANDed inside the on clause of the single join; only one join type and table are
	// held, so a later join call replaces them but keeps these conditions.
	private DataList<String> joinon=new DataList<String>();
	// Passed to DBQuery.relativeTables and never written into the SQL text, unlike tables, which
	// forms the from clause.
	private DataList<String> reltables=new DataList<String>();
	private DataList<String> tables=new DataList<String>();
	
	private String join=null;
	private String jointable=null;
	
	// Null or blank selects "*".
	private String fields=null;
	// When non-blank, this replaces the generated "select ... from" prefix in makeSQL.
	private String sql=null;
	private Class<T> entity;
	
	// When set and non-empty, overrides the context from the entity's Table annotation in getctx.
	private String context = null;
	private RowMapping rmapp=null;
	private boolean debug=false;
	
	// When true, failures in the read methods return null or an empty list instead of throwing.
	private boolean noerror=false;
	
	private DBSearch(){}
	
	public DBSearch<T> fields(String s){
		this.fields=s;
		return this;
	}
	public DBSearch<T> fieldsList(String... s){
		this.fields=ZT.join(s, ",");
		return this;
	}
	public DBSearch<T> fieldsCount(){
		this.fields="count(*)";
		return this;
	}
	public DBSearch<T> clearFields(){
		this.fields=null;
		return this;
	}
	public static <T> DBSearch<T> get(){
		DBSearch<T> q=new DBSearch<T>();
		return q;
	}
	
	public static String table(Class<?> entity){
		Table tnb = entity.getAnnotation(Table.class);
		// Requires the class to carry a Table annotation; an empty name falls back to the simple
		// class name, so class Order with an empty Table name maps to "Order".
		return "".equals(tnb.name())?entity.getSimpleName():tnb.name();
	}
	
	public static <T> DBSearch<T> get(Class<T> entity){
		String tb=table(entity);
		DBSearch<T> q=new DBSearch<T>();
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity=entity;
		return q;
	}
	
	public static <T> DBSearch<T> get(Class<T> entity, String fields){
		String tb=table(entity);
		DBSearch<T> q=new DBSearch<T>();
		q.fields = fields;
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity=entity;
		return q;
	}
	public static <T> DBSearch<T> getCount(Class<T> entity){
		String tb=table(entity);
		DBSearch<T> q=new DBSearch<T>();
		q.fields = "count(*)";
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity=entity;
		return q;
	}
	
	// Selects only the columns held in the entity's static PK_FIELDS string, read through
	// BeanHelper.
	public static <T> DBSearch<T> getpkonly(Class<T> entity){
		String tb=table(entity);
		DBSearch<T> q=new DBSearch<T>();
		q.fields = BeanHelper.getStaticString(entity, "PK_FIELDS");
		q.tables.add(tb);
		q.reltables.add(tb);
		q.entity=entity;
		return q;
	}
	
	// The table goes only into reltables, so makeSQL uses the given statement without appending a
	// table list.
	public static <T> DBSearch<T> get(String sql,Class<T> entity){
		String tb=table(entity);
		DBSearch<T> q=new DBSearch<T>();
		q.sql=sql;
		q.reltables.add(tb);
		q.entity=entity;
		return q;
	}
	
	public static <T> DBSearch<T> get(String sql){
		DBSearch<T> q=new DBSearch<T>();
		q.sql=sql;
		return q;
	}
	
	public DBSearch<T> using(String ctx){
		this.context = ctx;
		return this;
	}
	
	public DBSearch<T> SQL(String sql){
		this.sql=sql;
		return this;
	}
	
	public DBSearch<T> entity(Class<T> c){
		this.entity=c;
		return this;
	}
	
	public DBSearch<T> rowmapper(RowMapping rm){
		this.rmapp=rm;
		return this;
	}
	
	// Fills a new instance by reflection: for a column labelled "userName" it looks up getUserName
	// to learn the type, then setUserName with that type, and sets the value read by fobj. The
	// class needs an accessible no-argument constructor for newInstance.
	public DBSearch<T> rowmapper(Class<T> c){
		this.rmapp=new RowMapping(){
			public Object mapping(ResultSet rs) throws Exception {
				T t = c.newInstance();
				ResultSetMetaData rsd = rs.getMetaData();
				int len = rsd.getColumnCount();
				for(int i=1;i<=len;i++){
					try{
						String nm = rsd.getColumnLabel(i);
						// An empty label makes substring throw, and the catch below then skips
						// that column.
						String nmx = nm.substring(0, 1).toUpperCase()+nm.substring(1);
						Method mset = c.getMethod("get"+nmx);
						Class<?> cr = mset.getReturnType();
						Method setm =  c.getMethod("set"+nmx, cr);
						// A SQL NULL read as null cannot be passed to a primitive setter; invoke
						// throws and the column is skipped.
						setm.invoke(t, fobj(rs,i,cr));
					}catch(Exception ex){
						// columns without a matching getter/setter pair are skipped
					}
				}
				return t;
			}
		};
		return this;
	}
	
	// Picks the ResultSet getter from the exact property type; for example, int.class uses getInt,
	// so a SQL NULL becomes 0 under JDBC rules. Types not listed and any read error give null.
	private static Object fobj(ResultSet rs,int col,Class<?> cr){
		try{
			if(cr==int.class || cr==Integer.class){
				return rs.getInt(col);
			}else if(cr==long.class || cr==Long.class){
				return rs.getLong(col);
			}else if(cr==String.class){
				return rs.getString(col);
			}else if(cr==float.class || cr==Float.class){
				return rs.getFloat(col);
			}else if(cr==double.class || cr==Double.class){
				return rs.getDouble(col);
			}else if(cr==boolean.class || cr==Boolean.class){
				return rs.getBoolean(col);
			}else if(cr==short.class || cr==Short.class){
				return rs.getShort(col);
			}else if(cr==Date.class){
				return rs.getTimestamp(col);
			}else if(cr==byte.class || cr==Byte.class){
				return rs.getByte(col);
			}else if(cr==byte[].class){
				return rs.getBytes(col);
			}else if (cr==Calendar.class){
				// A SQL NULL timestamp makes setTime throw, and the outer catch turns that into
				// null.
				Date d=rs.getTimestamp(col);
				Calendar c=Calendar.getInstance();
				c.setTime(d);
				return c;
			}else{
				return null;
			}
		}catch(Exception ex){
			return null;
		}
	}
	
	
	// Same reflective getter/setter matching as rowmapper(Class), but always producing a DBStat.
	public static RowMapping STAT_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			DBStat t = new DBStat();
			ResultSetMetaData rsd = rs.getMetaData();
			int len = rsd.getColumnCount();
			for(int i=1;i<=len;i++){
				try{
					String nm = rsd.getColumnLabel(i);
					String nmx = nm.substring(0, 1).toUpperCase()+nm.substring(1);
					Method mset = DBStat.class.getMethod("get"+nmx);
					Class<?> cr = mset.getReturnType();
					Method setm =  DBStat.class.getMethod("set"+nmx, cr);
					setm.invoke(t, fobj(rs,i,cr));
				}catch(Exception ex){
					// columns without a matching getter/setter pair are skipped
				}
			}
			return t;
		}
	};
	
	// This and the following scalar mappers read only the first column of each row.
	public static RowMapping LONG_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getLong(1);
		}
	};
	
	public static RowMapping INT_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getInt(1);
		}
	};
	
	public static RowMapping DOUBLE_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getDouble(1);
		}
	};
	
	public static RowMapping FLOAT_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getFloat(1);
		}
	};
	
	public static RowMapping STRING_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			String o=rs.getString(1);
			// Trims the value, so " a " becomes "a"; null passes through.
			return o==null?o:o.trim();
		}
	};
	
	public static RowMapping DATE_MAP=new RowMapping(){
		public Object mapping(ResultSet rs) throws Exception {
			return rs.getTimestamp(1);
		}
	};
	
	public DBSearch<T> reltable(String tb){
		this.reltables.add(tb);
		return this;
	}
	
	public DBSearch<T> addtable(String tb){
		this.tables.add(tb);
		return this;
	}
	
	public DBSearch<T> filter(String s){
		// The condition text is inserted verbatim, wrapped in parentheses by makeSQL.
		this.params.add(new DBSearchParamString<T>(this,s));
		return this;
	}
	
	// The arguments fill this condition's ? marks, numbered after those of earlier filters.
	public DBSearch<T> filterArgs(String s,Object... pargs){
		this.params.add(new DBSearchParamString<T>(this,s).args(pargs));
		return this;
	}
	
	// Returns the parameter object itself rather than this search, so the caller can keep
	// configuring it.
	public DBSearchParam<T> newParam(String s){
		DBSearchParam<T> ps=new DBSearchParamString<T>(this,s);
		this.params.add(ps);
		return ps;
	}
	
	public DBSearchParam<T> newParam(String s, DBSearch<?> subq){
		DBSearchParam<T> ps = new DBSearchParamString<T>(this,s,subq);
		this.params.add(ps);
		return ps;
	}
	
	public DBSearchParam<T> newParam(String s, Class<?> c, String fields) {
		DBSearchParam<T> ps = new DBSearchParamString<T>(this,s,c,fields);
		this.params.add(ps);
		return ps;
	}
	
	public DBSearchParam<T> newParamArgs(String s,Object... pargs){
		DBSearchParam<T> ps=new DBSearchParamString<T>(this,s).args(pargs);
		this.params.add(ps);
		return ps;
	}
	
	public DBSearchParam<T> newParamSubArgs(String s, DBSearch<?> subq,Object... pargs){
		DBSearchParam<T> ps=new DBSearchParamString<T>(this,s,subq).args(pargs);
		this.params.add(ps);
		return ps;
	}
	
	public DBSearchParam<T> newParamSubArgs(String s, Class<?> c, String fields,Object... pargs){
		DBSearchParam<T> ps = new DBSearchParamString<T>(this,s,c,fields).args(pargs);
		this.params.add(ps);
		return ps;
	}
	
	public DBSearch<T> exists(String subsql){
		return this.filter("EXISTS("+subsql+")");
	}
	
	public DBSearch<T> existsArgs(String subsql,Object... pargs){
		return this.filterArgs("EXISTS("+subsql+")",pargs);
	}
	
	public DBSearch<T> notexists(String subsql){
		return this.filter("NOT EXISTS("+subsql+")");
	}
	
	public DBSearch<T> notexistsArgs(String subsql,Object... pargs){
		return this.filterArgs("NOT EXISTS("+subsql+")",pargs);
	}
	
	public DBSearch<T> in(String fields,String indatas){
		return this.filter(fields+" IN("+indatas+")");
	}
	
	public DBSearch<T> inArgs(String fields,String indatas,Object... pargs){
		return this.filterArgs(fields+" IN("+indatas+")",pargs);
	}
	
	// For example, eqArgs("age", 30) adds "(age=?)" with 30 bound to that position.
	public DBSearch<T> eqArgs(String fields, Object pargs){
		return this.filterArgs(fields + "=?", pargs);
	}
	
	// Both bounds are bound in order, so betArgs("n", 1, 9) yields "n between ? and ?" with 1 then
	// 9.
	public DBSearch<T> betArgs(String fields, Object argsa, Object argsb) {
		return this.filterArgs(fields + " between ? and ?", argsa, argsb);
	}

	public DBSearch<T> ltArgs(String fields, Object pargs){
		return this.filterArgs(fields+"<?", pargs);
	}
	
	public DBSearch<T> gtArgs(String fields, Object pargs){
		return this.filterArgs(fields+">?", pargs);
	}
	
	public DBSearch<T> ltEqArgs(String fields, Object pargs){
		return this.filterArgs(fields+"<=?", pargs);
	}
	
	public DBSearch<T> gtEqArgs(String fields, Object pargs){
		return this.filterArgs(fields+">=?", pargs);
	}
	
	// Adds the equality only when v exceeds base: with base 0, v=5 adds "status=?" bound to 5,
	// while v=0 adds nothing.
	public DBSearch<T> eqGTCondition(String fields,long v,long base){
		if(v>base) this.filterArgs(fields+"=?", v);
		return this;
	}
	
	public DBSearch<T> eqLTCondition(String fields,long v,long base){
		if(v<base) this.filterArgs(fields+"=?", v);
		return this;
	}
	
	// Both bounds are inclusive: with basea 1 and baseb 3, v=3 adds the filter and v=4 does not.
	public DBSearch<T> eqBETCondition(String fields,long v,long basea,long baseb){
		if(v>=basea && v<=baseb) this.filterArgs(fields+"=?", v);
		return this;
	}
	
	/**
	 * type: 0 equal, 1 not equal, 2 greater, 3 greater or equal, 4 less,
	 * 5 less or equal, 6 between, 7 like, 8 like (empty allowed), 9 raw expression
	 */
	public DBSearch<T> autoCondition(String fields,int type,Object... values){
		// A null or blank field expression makes every type a no-op.
		if(fields==null || "".equals(fields.trim()))
			return this;
		// Raw expressions are handled before the values check, so they need no values.
		if(type==9)
			return this.filter(fields);
		// A bare null in the varargs slot arrives as a null array, so autoCondition("x", 0, null)
		// adds nothing, while (Object) null gives "x is null".
		if(values==null || values.length<1)
			return this;
		Object v0=values[0];
		Object v1=values.length>1?values[1]:null;
		switch(type){
			case 0:
				if(v0!=null) this.filterArgs(fields+"=?", v0);
				else this.filter(fields+" is null");
			break;
			case 1:
				if(v0!=null) this.filterArgs(fields+"!=?", v0);
				else this.filter(fields+" is not null");
			break;
			case 2:
				// Types 2 to 5 add a filter only for a Number; a String such as "5" is silently
				// ignored.
				if(v0!=null && v0 instanceof Number) this.filterArgs(fields+">?", v0);
				break;
			case 3:
				if(v0!=null && v0 instanceof Number) this.filterArgs(fields+">=?", v0);
				break;
			case 4:
				if(v0!=null && v0 instanceof Number) this.filterArgs(fields+"<?", v0);
				break;
			case 5:
				if(v0!=null && v0 instanceof Number) this.filterArgs(fields+"<=?", v0);
				break;
			case 6:
				// Both bounds must be the same kind (two Numbers, two Dates or two Strings); a
				// mixed pair adds nothing.
				if(v0!=null && v1!=null){
					if(v0 instanceof Number && v1 instanceof Number)
						this.filterArgs(fields+ " between ? and ?", v0, v1);
					else if(v0 instanceof Date && v1 instanceof Date)
						this.filterArgs(fields+ " between ? and ?", v0, v1);
					else if(v0 instanceof String && v1 instanceof String)
						this.filterArgs(fields+ " between ? and ?", v0, v1);
				}
				break;
			case 7:
				if(fields!=null && !"".equals(fields)){
					// The field text is split on commas into one like test per column; an empty
					// value makes queryBy add nothing.
					this.queryBy(v0!=null?v0.toString():"", fields.split(","));
				}
				break;
			case 8:
				if(fields!=null && !"".equals(fields)){
					// Unlike type 7, an empty value still adds the filter, with the pattern "%%".
					this.queryByCanEmpty(v0!=null?v0.toString():"", fields.split(","));
				}
				break;
			case 9:
				if(fields!=null && !"".equals(fields)){
					this.filter(fields);
				}
				break;
		}
		return this;
	}
	
	public DBSearch<T> notin(String fields,String indatas){
		return this.filter(fields+" NOT IN("+indatas+")");
	}
	
	public DBSearch<T> notinArgs(String fields,String indatas,Object... pargs){
		return this.filterArgs(fields+" NOT IN("+indatas+")",pargs);
	}
	
	// Builds "a like ? or b like ?" with the same pattern bound once per field; makeSQL's
	// parentheses keep the "or" inside this one condition.
	private DBSearch<T> likeFilter(String pattern, String... fields){
		DataList<String> qs=new DataList<String>();
		Object[] pargs=new Object[fields.length];
		for(int i=0;i<fields.length;i++){
			qs.add(fields[i]+" like ?");
			pargs[i]=pattern;
		}
		return this.filterArgs(qs.join(" or "), pargs);
	}
	
	public DBSearch<T> queryBy(String q, String... fields){
		if(q!=null && !"".equals(q)){
			// For example, queryBy("ab", "name", "code") filters on name or code containing "ab"
			// via the pattern "%ab%".
			return likeFilter("%"+q+"%", fields);
		}else{
			return this;
		}
	}
	
	public DBSearch<T> queryByCanEmpty(String q, String... fields){
		if(q==null)q="";
		return likeFilter("%"+q+"%", fields);
	}

	public DBSearch<T> queryBySign(String q, boolean left, boolean right, String... fields){
		if(q==null)q="";
		// left and right control the wildcards: q="ab", left=false, right=true gives "ab%".
		return likeFilter((left?"%":"")+q+(right?"%":""), fields);
	}
	
	public DBSearch<T> queryBySignCanEmpty(String q, boolean left, boolean right, String... fields){
		if(q==null)q="";
		return likeFilter((left?"%":"")+q+(right?"%":""), fields);
	}
	
	public DBSearch<T> orderby(String s){
		this.orders.add(s);
		return this;
	}
	
	
	public DBSearch<T> groupby(String s){
		this.groups.add(s);
		return this;
	}
	
	public DBSearch<T> having(String s){
		this.having.add(s);
		return this;
	}
	
	// Sets a left join; see joinon field for how repeated join calls combine.
	public DBSearch<T> joinon(String tab,String on){
		this.join="left join";
		this.jointable=tab;
		this.joinon.add(on);
		return this;
	}
	
	public DBSearch<T> innerjoin(String tab,String on){
		this.join="inner join";
		this.jointable=tab;
		this.joinon.add(on);
		return this;
	}
	public DBSearch<T> join(String tab,String on){
		this.join="join";
		this.jointable=tab;
		this.joinon.add(on);
		return this;
	}
	
	// Adds a condition without setting a join table, so it appears only after one of the joining
	// calls has set the join type.
	public DBSearch<T> joinon(String on){
		this.joinon.add(on);
		return this;
	}
	
	public DBSearch<T> clearjoin(){
		this.join=null;
		this.jointable=null;
		this.joinon.clear();
		return this;
	}
	
	public DBSearch<T> clearwhere(){
		this.params.clear();
		return this;
	}
	public DBSearch<T> clearorder(){
		this.orders.clear();
		return this;
	}
	public DBSearch<T> clearreltable(){
		this.reltables.clear();
		return this;
	}
	public DBSearch<T> cleartables(){
		this.tables.clear();
		return this;
	}
	public DBSearch<T> cleargroup(){
		this.groups.clear();
		return this;
	}
	public DBSearch<T> clearhaving(){
		this.having.clear();
		return this;
	}
	// Resets the builder parts but keeps sql, entity, context, row mapper, debug and noerror.
	public DBSearch<T> clear(){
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
	
	// Writes the parts in this order: prefix, join, where, group by, having, order by. For
	// example, get(User.class).eqArgs("age", 30).orderby("id") yields "select * from User where
	// (age=?) order by id".
	private String makeSQL(){
		String s=this.sql;
		if(s!=null && !"".equals(s.trim())){
			
			// With a custom statement, any registered tables are appended after " ,", so the
			// statement is expected to end inside a from list.
			if(tables.size()>0){
				s+=" ,"+tables.join(",");
			}
			
		}else{
			s="";
			s+="select";
			if(fields!=null && !"".equals(fields.trim()))
				s+=" "+fields;
			else
				s+=" *";
			s+=" from "+tables.join(",");
		}
		
		if(join!=null && !"".equals(join)){
			// Renders as "left join (t2) on ( (c1) and (c2))".
			s+=" "+join+" ("+jointable+")";
			s+=" on (";
			for(int i=0;i<joinon.size();i++){
				if(i==0)
					s+=" ("+joinon.get(i)+")";
				else
					s+=" and ("+joinon.get(i)+")";
			}
			s+=")";
		}
		// A custom statement also receives these where, group, having and order pieces, so it
		// should stop before those clauses when they are added here.
		for(int i=0;i<params.size();i++){
			if(i==0)
				s+=" where ("+params.get(i).getParamsSQL()+")";
			else
				s+=" and ("+params.get(i).getParamsSQL()+")";
		}
		for(int i=0;i<groups.size();i++){
			if(i==0)
				s+=" group by "+groups.get(i);
			else
				s+="," +groups.get(i)+"";
		}
		for(int i=0;i<having.size();i++){
			if(i==0)
				s+=" HAVING ("+having.get(i)+")";
			else
				s+=" and ("+having.get(i)+")";
		}
		for(int i=0;i<orders.size();i++){
			if(i==0)
				s+=" order by "+orders.get(i);
			else
				s+="," +orders.get(i)+"";
		}
		
		return s;
	}
	
	public String getSQL(){
		return makeSQL();
	}
	
	// Copies the related tables into an array for DBQuery; nothing is set when the list is empty.
	private void setRealTables(DBQuery q){
		int s=reltables.size();
		if(s>0){
			String[] ss=new String[s];
			for(int i=0;i<reltables.size();i++){
				ss[i]=reltables.get(i);
			}
			q.relativeTables(ss);
		}
	}
	
	public T getObject(){
		return getObjectCommon(rmapp,entity);
	}
	
	// Uses a cached manager; the SQL is built, bound, given the mapper and related tables, then
	// fetched. With noerror set, any Throwable gives null. Otherwise a RuntimeException is
	// rethrown and anything else is wrapped in VeripException.
	private <E> E getObjectCommon(RowMapping rm,Class<E> c){
		DBObjectManagerFactory fac=DBContext.createDBFactory(getctx());
		DBObjectManager ma=fac.createCachedManager();
		String ts=null;
		try{
			ts=makeSQL();
			if(debug) System.out.println("[QueryObject] "+ts);
			DBQuery q=ma.createDBQuery(ts,c);
			setParamValues(q);
			if(rm!=null) q.setRowMapping(rm);
			setRealTables(q);
			return (E)q.getObject();
		}catch(Throwable tx){
			if(noerror){
				if(debug){
					tx.printStackTrace();
					System.out.println("[QueryObjectERROR] "+ts);
				}
				return null;
			}
			if(tx instanceof RuntimeException)
				throw(RuntimeException)tx;
			else
				throw new VeripException(tx);
		}finally{
			// Runs on every path, including the noerror return.
			if(ma!=null) ma.close();
		}
	}
	
	@SuppressWarnings("cast")
	private <E> DataList<E> getListCommon(RowMapping rm,Class<?> c){
		DBObjectManagerFactory fac=DBContext.createDBFactory(getctx());
		DBObjectManager ma=fac.createCachedManager();
		String ts=null;
		try{
			ts=makeSQL();
			if(debug) System.out.println("[QueryList] "+ts);
			DBQuery q=null;
			// A null class creates an untyped query, so the row mapper alone decides each element,
			// as in the scalar list methods.
			if(c!=null)
				q=ma.createDBQuery(ts,c);
			else
				q=ma.createDBQuery(ts);
			setParamValues(q);
			if(rm!=null) q.setRowMapping(rm);
			setRealTables(q);
			return (DataList<E>)q.getList();
		}catch(Throwable tx){
			if(noerror){
				if(debug){
					tx.printStackTrace();
					System.out.println("[QueryListERROR] "+ts);
				}
				return new DataList<E>();
			}
			if(tx instanceof RuntimeException)
				throw(RuntimeException)tx;
			else
				throw new VeripException(tx);
		}finally{
			if(ma!=null) ma.close();
		}
	}
	@SuppressWarnings("cast")
	private <E> DataList<E> getListCommon(RowMapping rm,Class<?> c,int page,int pageSize){
		DBObjectManagerFactory fac=DBContext.createDBFactory(getctx());
		DBObjectManager ma=fac.createCachedManager();
		String ts=null;
		try{
			ts=makeSQL();
			if(debug) System.out.println("[QueryListSplit] "+ts);
			DBQuery q=null;
			if(c!=null)
				q=ma.createDBQuery(ts,c);
			else
				q=ma.createDBQuery(ts);
			setParamValues(q);
			if(rm!=null) q.setRowMapping(rm);
			setRealTables(q);
			// page and pageSize are handed to DBQuery unchanged.
			return (DataList<E>)q.getList(page,pageSize);
		}catch(Throwable tx){
			if(noerror){
				if(debug){
					tx.printStackTrace();
					System.out.println("[QueryListSplitERROR] "+ts);
				}
				return new DataList<E>();
			}
			if(tx instanceof RuntimeException)
				throw(RuntimeException)tx;
			else
				throw new VeripException(tx);
		}finally{
			if(ma!=null) ma.close();
		}
	}
	
	public DataList<T> getList(){
		return getListCommon(rmapp,entity);
	}
	
	public DataList<T> getList(int page,int pageSize){
		return getListCommon(rmapp,entity,page,pageSize);
	}
	
	// The first row is mapped into DBStat by column-label reflection.
	public DBStat getStat(){
		return getObjectCommon(STAT_MAP,DBStat.class);
	}
	
	public DataList<DBStat> getStatList(){
		return getListCommon(STAT_MAP,DBStat.class);
 	}
	
	public DataList<DBStat> getStatList(int page,int pageSize){
		return getListCommon(STAT_MAP,DBStat.class,page,pageSize);
	}
	
	// A null result failing to unbox, as with no row or a failure under noerror, becomes 0;
	// other failures are thrown.
	public long getLong(){
		try{
			return getObjectCommon(LONG_MAP,Long.class);
		}catch(NullPointerException e){
			return 0L;
		}
	}
	
	public DataList<Long> getLongList(){
		return getListCommon(LONG_MAP,null);
	}
	
	public DataList<Long> getLongList(int page,int pageSize){
		return getListCommon(LONG_MAP,null,page,pageSize);
	}

	
	public double getDouble(){
		try{
			return getObjectCommon(DOUBLE_MAP,Double.class);
		}catch(NullPointerException e){
			return 0.0;
		}
	}
	
	public DataList<Double> getDoubleList(){
		return getListCommon(DOUBLE_MAP,null);
	}
	
	public DataList<Double> getDoubleList(int page,int pageSize){
		return getListCommon(DOUBLE_MAP,null,page,pageSize);
	}
	
	public float getFloat(){
		try{
			return getObjectCommon(FLOAT_MAP,Float.class);
		}catch(NullPointerException e){
			return 0.0f;
		}
	}
	
	public DataList<Float> getFloatList(){
		return getListCommon(FLOAT_MAP,null);
	}
	
	public DataList<Float> getFloatList(int page,int pageSize){
		return getListCommon(FLOAT_MAP,null,page,pageSize);
	}

	public int getInt(){
		try{
			return getObjectCommon(INT_MAP,Integer.class);
		}catch(NullPointerException e){
			return 0;
		}
	}
	public DataList<Integer> getIntList(){
		return getListCommon(INT_MAP,null);
	}
	
	public DataList<Integer> getIntList(int page,int pageSize){
		return getListCommon(INT_MAP,null,page,pageSize);
	}

	
	// A NullPointerException raised by the query is returned as null rather than thrown.
	public String getString(){
		try{
			return getObjectCommon(STRING_MAP,String.class);
		}catch(NullPointerException e){
			return null;
		}
	}
	public DataList<String> getStringList(){
		return getListCommon(STRING_MAP,null);
	}
	public DataList<String> getStringList(int page,int pageSize){
		return getListCommon(STRING_MAP,null,page,pageSize);
	}
	
	public Date getDate(){
		try{
			return getObjectCommon(DATE_MAP,Date.class);
		}catch(NullPointerException e){
			return null;
		}
	}
	public DataList<Date> getDateList(){
		return getListCommon(DATE_MAP,null);
	}
	
	public DataList<Date> getDateList(int page,int pageSize){
		return getListCommon(DATE_MAP,null,page,pageSize);
	}
	
	// Uses a non-cached manager and runs the built SQL for update with bound parameters only,
	// skipping the mapper and related tables. It returns -1 on any Exception whatever noerror
	// holds.
	public int getDDL(){
		DBObjectManagerFactory fac=DBContext.createDBFactory(getctx());
		DBObjectManager ma=fac.createManager();
		try{
			String ts=makeSQL();
			DBQuery q=ma.createDBQuery(ts);
			setParamValues(q);
			return q.executeForUpdate();
		}catch(Exception e){
			return -1;
		}finally{
			if(ma!=null) ma.close();
		}
	}
	
	// An explicit context wins; otherwise the entity's Table context is used, so
	// @Table(context="log") gives "log". An entity without the annotation returns the unset
	// context, and having no entity gives "default".
	public String getctx(){
		if(context!=null && !"".equals(context))
			return context;
		if(entity!=null){
			Table tnb = entity.getAnnotation(Table.class);
			return tnb!=null?tnb.context():context;
		}else{
			if(context!=null && !"".equals(context))
				return context;
			return "default";
		}
	}
	
	private void setParamValues(DBQuery q){
		try{
			// JDBC parameter positions start at 1 and run on across filters: filterArgs("a=?", 1)
			// then betArgs("b", 2, 3) binds 1, 2 and 3 to positions 1 to 3.
			int pindex=1;
			DataList<Object> tmpargs;
			for(DBSearchParam<T> p:params){
				tmpargs=p.getArgs();
				for(Object o:tmpargs){
					q.setParam(pindex, o);
					pindex++;
				}
			}
		}catch(Throwable tx){
			// Inside the read methods this VeripException is a RuntimeException, so it is rethrown
			// or, under noerror, swallowed.
			throw new VeripException(tx);
		}
	}

	public String getFields() {
		return fields;
	}

	// Same effect as fields(String), in setter form.
	public DBSearch<T> setFields(String fields) {
		this.fields = fields;
		return this;
	}

	public boolean isDebug() {
		return debug;
	}
	// When true, each read prints its SQL to standard output and, with noerror, prints the stack
	// trace of a swallowed failure.
	public DBSearch<T> setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}
	public boolean isNoerror() {
		return noerror;
	}
	public DBSearch<T> setNoerror(boolean noerror) {
		this.noerror = noerror;
		return this;
	}
}
