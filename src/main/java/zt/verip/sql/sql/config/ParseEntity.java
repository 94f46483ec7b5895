/*
 * Turns each class carrying the SQL Table annotation into a table description and registers it
 * with the factory of its context. The constructor first registers the trip configuration file.
 * For each class, parseClass probes the table with a query that returns no rows. If that probe
 * fails it runs the class's DDL; it then adds any annotated field the table lacks through ALTER
 * and re-reads the column metadata. Each entity field is then bound to a database column by
 * lowercase name, a ResultSet getter is chosen from the field's Java type, and database columns
 * that no annotated field maps to are logged.
 */
package zt.verip.sql.sql.config;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.ZT;
import zt.verip.commons.annotation.Parser;
import zt.verip.commons.core.AbstractParser;
import zt.verip.commons.core.DataList;
import zt.verip.sql.config.TripConfigFactory;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.pool.ConnectionPool;
import zt.verip.sql.sql.pool.ConnectionPoolFactory;

/**
 * 实体解析器
 * <br>
 * 解析出SQL实体描述对象，同时处理数据库
 * 字段与实体字段的对应
 *
 */
@Parser
public class ParseEntity extends AbstractParser
{
    /**
     * 构造函数
     */
    public ParseEntity()
    {
        // A missing or blank jtrip.path falls back to jtrip.xml under the application's
        // WEB-INF/verip folder; a value that is set is only trimmed.
        String cpath=ZT.get("jtrip.path");
        if(cpath==null || "".equals(cpath.trim()))
        {
            cpath=ZT.get("app.path")+"/WEB-INF/verip/jtrip.xml";
        }
        else cpath=cpath.trim();
        TripConfigFactory.addConfig(cpath);
    }

    /**
     * 解析类
     * @param c
     */
    private static void parseClass(Class<?> c)
    {
        // Classes without the Table annotation return at once, so the parser can be handed any
        // class.
        zt.verip.sql.sql.Table tb=c.getAnnotation(zt.verip.sql.sql.Table.class);
        if(tb==null) return;
        Table t=new Table();
        // An empty name falls back to the simple class name, as in createAppendedField and DDL, so
        // ALTER and CREATE TABLE target the same table.
        if("".equals(tb.name())) t.setTableName(c.getSimpleName());
        else t.setTableName(tb.name());
        // An empty context becomes default, and this name also selects the connection pool below.
        if("".equals(tb.context())) t.setContext("default");
        else t.setContext(tb.context());
        t.setObjectClass(c);
        t.setObjectClassName(c.getName());
        // With no display text the table name is shown, e.g. a class User with no name and no
        // display shows as User.
        t.setDisplay((tb.display()==null || "".equals(tb.display()))?t.getTableName():tb.display());
        if(GlobalContext.getInstance().isDebug())
        {
            System.out.println("Parse Context: "+t.getContext()+"/"+c.getName());
        }

        //定义变量
        ConnectionPool pool=ConnectionPoolFactory.getInstance().getPool(t.getContext());
        Connection conn=pool.getConnection(true);
        Statement st=null;
        ResultSet rs=null;
        try
        {
            st=conn.createStatement();
            //尝试去获取数据表描述
            try
            {
                // The where 1=2 filter matches no rows, so the query only yields column metadata;
                // an exception here is taken to mean the table does not exist yet.
                rs=st.executeQuery("select * from "+t.getTableName()+" where 1=2");
            }
            catch(Throwable tx)
            {
                // The probe failure is rolled back before the DDL and the second probe reuse the
                // same connection.
                try{conn.rollback();}catch(Throwable txc){}
                System.out.println("[JTRIP-ERROR] Can not get the entity: "+t.getTableName()+" MESSAGE: "+tx.getMessage());
                if(GlobalContext.getInstance().isDebug())
                {
                    tx.printStackTrace();
                }
                try{st.close();st=null;}catch(Throwable txc){}
                try{if(rs!=null) rs.close();rs=null;}catch(Throwable txc){}
                //创建实体对应的表
                try
                {
                    // A DDL failure is only logged; the re-probe below then throws again, lands in
                    // the outer catch, and the class is not registered.
                    DDL ddl=new DDL(c,tb);
                    ddl.executeDDL(conn); //执行DDL
                }
                catch(Throwable txc)
                {
                    ZT.log("AutoDDL", new String[]{"[ERROR] "+txc.getMessage()+"/"+ZT.printExceptionToString(txc)});
                }
                st=conn.createStatement();
                rs=st.executeQuery("select * from "+t.getTableName()+" where 1=2");
            }
            //获取表描述
            HashMap<String,Column> cols=getCols(rs);
            /**
             * 判断数据表结构是否改变，如果有改变则进行修
             * 复,追加字段
             */
            boolean changed=judgeColumnChange(cols,conn,c,tb);
            // The metadata must be read again because cols was taken before the ALTER statements,
            // and columns added by them would otherwise be missing from the mapping below.
            if(changed) //如果执行了AlterAdd,则重新查询改变后的表结构信息
            {
            	try{rs.close();}catch(Throwable tx){}
        		try{st.close();}catch(Throwable tx){}
        		st=conn.createStatement();
        		rs=st.executeQuery("select * from "+t.getTableName()+" where 1=2");
        		cols=getCols(rs);
            }
            // getDeclaredFields covers only fields declared on this class, not inherited ones.
            Field[] fs=c.getDeclaredFields();
            for(int i=0;i<fs.length;i++)
            {
                zt.verip.sql.sql.Column cl=fs[i].getAnnotation(zt.verip.sql.sql.Column.class);
                PK pk=fs[i].getAnnotation(PK.class);
                if(GlobalContext.getInstance().isDebug())
                {}

                Column cm=null;
                // A field without the Column annotation is still mapped when a column with its
                // lowercase name exists, with every flag permissive and no LOB handling.
                if(cl==null)
                {
                    if(cols.containsKey(fs[i].getName().toLowerCase()))
                    {
                        cm=cols.get(fs[i].getName().toLowerCase());
                        cm.setAllowCreate(true);
                        cm.setAllowNull(true);
                        cm.setAllowUpdate(true);
                        cm.setLob(false);
                        cm.setDisplay(fs[i].getName());
                    }
                }
                else
                {
                	// With an empty field attribute, the field's own name is matched, e.g.
                	// userName finds key username; otherwise the given column name is matched and
                	// is also the fallback display.
                	if(cl.field()==null || "".equals(cl.field()))
                	{
                		if(cols.containsKey(fs[i].getName().toLowerCase()))
                		{
                			cm=cols.get(fs[i].getName().toLowerCase());
                			cm.setAllowCreate(cl.allowCreate());
                			cm.setAllowNull(cl.allowNull());
                			cm.setAllowUpdate(cl.allowUpdate());
                			cm.setLob(cl.isLob());
                			cm.setDisplay((cl.display()==null || "".equals(cl.display()))?fs[i].getName():cl.display());
                		}   
                	}
                	else
                	{
                		if(cols.containsKey(cl.field().toLowerCase()))
                		{
                			cm=cols.get(cl.field().toLowerCase());
                			cm.setAllowCreate(cl.allowCreate());
                			cm.setAllowNull(cl.allowNull());
                			cm.setAllowUpdate(cl.allowUpdate());
                			cm.setLob(cl.isLob());
                			cm.setDisplay((cl.display()==null || "".equals(cl.display()))?cl.field():cl.display());
                		}
                	}
                }
                // Fields matching no column are dropped silently; the Java type and LOB flag must
                // be set before getter, which reads them to choose the method.
                if(cm!=null)
                {
                    cm.setJavaClass(fs[i].getType());
                    cm.setProp(fs[i].getName());
                    if(pk!=null)
                    {
                    	cm.setPrimaryKey(true);
                    }
                    getter(cm);
                    t.addColumn(cm);
                    if(GlobalContext.getInstance().isDebug())
                    {}
                }
            }
            /**
             * 实体字段实现对数据库字段的减少判断
             */
            checkColumnSubtract(cols,conn,c,tb);
            //添加表
            Context.getInstance().getFactory(t.getContext()).addTable(t);
        }
        catch(Throwable e)
        {
            // Any failure after the probes is printed and the table is not registered; the finally
            // block still closes the result set, statement and connection.
            System.out.println("[JTRIP-ERROR] Can not init the entity: "+t.getTableName()+" MESSAGE: "+e.getMessage());
            if(GlobalContext.getInstance().isDebug())
            {
                e.printStackTrace();
            }
        }
        finally
        {
            // Each close is guarded on its own so one failing close does not skip the rest.
            try{if(rs!=null) rs.close();}catch(Exception e){}
            try{if(st!=null) st.close();}catch(Exception e){}
            try{if(conn!=null)conn.close();}catch(Exception e){}
        }
    }

    /**
     * 获取表的列描述信息
     * @param rs
     * @return
     * @throws Exception
     */
    static HashMap<String,Column> getCols(ResultSet rs) throws Exception
    {
        // Keys are lowercase column names, so every lookup elsewhere lowercases too; two names
        // equal after lowercasing keep only the last column.
        HashMap<String,Column> cols=new HashMap<String,Column>();
        ResultSetMetaData md = rs.getMetaData();
        for(int i=1;i<=md.getColumnCount();i++)
        {
            Column col=new Column();
            col.setDbType(md.getColumnTypeName(i));
            col.setType(md.getColumnType(i));
            col.setField(md.getColumnName(i));
            // Only columnNullable counts as nullable, so columnNullableUnknown gives false.
            col.setAllowNull(md.isNullable(i)==ResultSetMetaData.columnNullable);
            col.setScale(md.getScale(i));
            // Precision is stored as points and display size as length.
            col.setPoints(md.getPrecision(i));
            col.setLength(md.getColumnDisplaySize(i));
            cols.put(col.getField().toLowerCase(),col);
        }
        return cols;
    }
    
    /**
     * 通过对比数据库字段与实体字段,对出现在数据库字段而没出现在实体
     * 中的字段通过Log进行输出警告
     * @param cols
     * @param conn
     * @param c
     * @param tb
     * @return
     */
    static boolean checkColumnSubtract(HashMap<String,Column> cols,Connection conn,Class<?> c,zt.verip.sql.sql.Table tb)
    {
    	// Only fields with the Column annotation count, so a column matched only by an unannotated
    	// field's name is still reported; the result is true when any column was reported, and
    	// false when an exception is swallowed.
    	boolean result=false;
    	try
    	{
    		Field[] fs=c.getDeclaredFields();
    		DataList<String> indb=new DataList<String>();
    		HashSet<String> impls=new HashSet<String>();
    		DataList<String> dbins=DataList.valueKeyOf(cols);
    		//获取实体字段
    		for(int i=0;i<fs.length;i++)
    		{
    			zt.verip.sql.sql.Column cl=fs[i].getAnnotation(zt.verip.sql.sql.Column.class);
    			if(cl==null) continue;
    			String name="".equals(cl.field())?fs[i].getName():cl.field();
    			impls.add(name.toLowerCase());
    		}
    		
    		for(String key:dbins)
    		{
    			if(!impls.contains(key))
    			{
    				indb.add(key);
    			}
    		}
    		result=indb.size()>0;
    		if(result)
    		{
    			// This is only a warning; no column is dropped from the table or the mapping.
    			ZT.loga("[WARN] "+tb.name()+"/ctx:"+tb.context()+"/"+c.getName()+", MissingFieldImples: "+indb.join(","));
    		}
    		indb.clear();indb=null;
    		dbins.clear();dbins=null;
    		impls.clear();impls=null;
    	}catch(Throwable tx){}
    	return result;
    }

    /**
     * 判断表的数据库字段信息是否发生改变
     * @param cols
     * @param c
     * @return
     */
    static boolean judgeColumnChange(HashMap<String,Column> cols,Connection conn,Class<?> c,zt.verip.sql.sql.Table tb)
    {
    	// An ALTER ADD is issued for each annotated field whose column name (the field attribute,
    	// or the field name when empty) is absent from cols. The result turns true once any ALTER
    	// was attempted, even a failed one, and that makes parseClass read the metadata again;
    	// unannotated fields never trigger an ALTER.
    	boolean result=false;
    	try
    	{
    		Field[] fs=c.getDeclaredFields();
            for(int i=0;i<fs.length;i++)
            {
                zt.verip.sql.sql.Column cl=fs[i].getAnnotation(zt.verip.sql.sql.Column.class);
                PK pk=fs[i].getAnnotation(PK.class);
                if(cl!=null)
                {
                	String name="".equals(cl.field())?fs[i].getName():cl.field();
                	if(!cols.containsKey(name.toLowerCase()))
                	{
                		//执行alter add
                		createAppendedField(conn,c,tb,fs[i],cl,pk);
                		result=true;
                	}
                }
            }
    	}catch(Throwable tx){}
    	return result;
    }
    
    /**
     * 实现数据表的字段追加
     * @param conn
     * @param f
     * @param cl
     * @param pk
     * @return
     */
    @SuppressWarnings("resource")
	private static boolean createAppendedField(Connection conn,Class<?> c,zt.verip.sql.sql.Table tb,Field f,zt.verip.sql.sql.Column cl,PK pk)
    {
    	// The statement is built from the field's column definition for the lowercased database
    	// product name, so its dialect follows the connected database; the result tells whether it
    	// executed.
    	boolean result=false;
    	try
    	{
    		DatabaseMetaData md = conn.getMetaData();
    		String name=md.getDatabaseProductName().toLowerCase();
    		ColumnForDefine cd=new ColumnForDefine(f,cl,pk);
    		String tbname=tb.name();
    		if(tbname==null || "".equals(tbname))
    		{
    			tbname=c.getSimpleName();
    		}
    		String sql=cd.getAlterAdd(tbname, name);
    		Statement st=null;
    		try
    		{
    			st=conn.createStatement();
    			st.execute(sql);
    			System.out.println("[INFO] AddColumn:"+sql);
    			result=true;
    			ZT.log("AddColumn", new String[]{"[INFO] AddColumn:"+sql});
    		}
    		catch(Throwable tx)
    		{
    			System.out.println("[ERROR] AddColumn:"+sql);
    			ZT.log("AddColumn", new String[]{"[ERROR] AddColumn:"+sql+"/"+tx.getMessage()});
    			// The failed ALTER is rolled back so the connection can still run the metadata
    			// query in parseClass.
    			try{conn.rollback();}catch(Throwable txc){}
    		}
    		finally
    		{
    			try{if(st!=null) st.close();}catch(Throwable tx){}
    		}
    	}catch(Throwable tx)
    	{}
    	return result;
    }

    /**
     * 根据实体字段的Java类型设定ResultSet对应的getter方法
     * @param c
     */
    private static void getter(Column c)
    {
        // The match is on the runtime class name, and a primitive shares its getter with its
        // wrapper; unlisted types keep getString. A String uses getString unless it is a LOB, then
        // toString; an InputStream gets getBinaryStream only as a LOB and otherwise stays on
        // getString; byte arrays match by the JVM name [B.
        String cn=c.getJavaClass().getName();
        String get="getString";
        if("java.lang.Integer".equals(cn) || "int".equals(cn)) get="getInt";
        else if("java.lang.Long".equals(cn) || "long".equals(cn)) get="getLong";
        else if("java.lang.Double".equals(cn) || "double".equals(cn)) get="getDouble";
        else if("java.lang.Short".equals(cn) || "short".equals(cn)) get="getShort";
        else if("java.lang.Float".equals(cn) || "float".equals(cn)) get="getFloat";
        else if("java.math.BigDecimal".equals(cn)) get="getBigDecimal";
        else if("java.lang.String".equals(cn) && !c.isLob()) get="getString";
        else if("java.util.Date".equals(cn)) get="toDate";
        else if("java.util.Calendar".equals(cn)) get="toCal";
        else if("java.lang.String".equals(cn) && c.isLob()) get="toString";
        else if("java.io.InputStream".equals(cn) && c.isLob()) get="getBinaryStream";
        else if("[B".equals(cn)) get="getBytes";
        else if("java.lang.Byte".equals(cn) || "byte".equals(cn)) get="getByte";
        else if("java.lang.Boolean".equals(cn) || "boolean".equals(cn)) get="getBoolean";
        c.setGetter(get);
    }

    @Override
    public String getId()
    {
        return "__verip_sql_parser";
    }

    @Override
    public int getParserOrder()
    {
        return -999998;
    }

    /**
     * Delegates to the static parseClass, so no instance state is used per class.
     */
    @Override
    public void parse(Class<?> c)
    {
        parseClass(c);
    }
}
