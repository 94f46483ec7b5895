/*
 * Turns each row into a new instance of the given class by calling one public single-argument void
 * setter per column. The first row triggers initInfo, which reads the metadata once and builds one
 * Mapper per column in column order; later rows reuse that list, so one mapper instance should
 * only see results with the same column layout. The setter name comes from the column name, or
 * from the property configured for that column when a table configuration is found.
 */
package zt.verip.sql.sql.spi;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.beans.BeanHelper;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.TripSQLException;
import zt.verip.sql.sql.config.Column;
import zt.verip.sql.sql.config.Context;

public class TripDefaultObjectMapper implements RowMapping
{
    private Class<?> cls = null;
    private boolean init = false;
    private int len = 0;
    private DBObjectManager manager;
    private List<Mapper> mapper = new ArrayList<Mapper>();
    public TripDefaultObjectMapper(Class<?> c)
    {
        this.cls = c;
        this.init = false;
    }    
    public TripDefaultObjectMapper(Class<?>c,DBObjectManager manager)
    {
        this.cls = c;
        this.init = false;
        this.manager = manager;
    }    
    private Method getSetter(String name)
    {
		String mn = BeanHelper.set(name);
		//对于大驼峰方式的命名，通过配置的属性名将mn再处理一下
    	try{
    		// Without a manager the context comes from the class's Table annotation, an empty
    		// context meaning "default"; a missing annotation keeps the name from the column. Any
    		// failure in the lookup, such as no configured column, also keeps that name.
    		if (manager == null){
    			// 适配annotation
    			Table tnb = this.cls.getAnnotation(Table.class);
        		if (tnb != null){
        			String ctx = tnb.context();
        			if ("".equals(ctx))
        				ctx = "default";
        			zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(ctx).getTableByClassName(this.cls.getName());
        			Column c =t.getColByField(name);
    				mn = BeanHelper.set(c.getProp());    				
    			}
    		}else{
				String ctx = this.manager.getFactory().getContext();				
    			if ("".equals(ctx))
    				ctx = "default";  
    			zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(ctx).getTableByClassName(this.cls.getName());
    			Column c = t.getColByField(name);
				mn = BeanHelper.set(c.getProp());    				    		
    		}
    	}catch(Exception e){
			if (GlobalContext.getInstance().isDebug())
			e.printStackTrace();    		
    	}
    	
		Method[] m = cls.getMethods();
		// Returns the first public method with that name, a void return and exactly one parameter;
		// among overloads, which one comes first depends on getMethods order.
		for (int i=0; i<m.length; i++){
			if (m[i].getName().equals(mn)){
				if ("void".equals(m[i].getReturnType().getName())){
					if (m[i].getParameterTypes()!=null){
						if (m[i].getParameterTypes().length==1){
							return m[i];
						}
					}
				}
			}
		}
		return null;
    }
    private void initInfo(ResultSet rs) throws Exception
    {
    	if (this.init)return;
    	// Marked first, so the metadata is read at most once even if reading it throws.
    	this.init = true;
    	ResultSetMetaData md = rs.getMetaData();
    	this.len = md.getColumnCount();
    	for (int i=1; i<=len; i++){
    		try{
        		Method m = this.getSetter(md.getColumnName(i));
        		// Unmatched or failing columns still get an empty Mapper, keeping list index i-1
        		// aligned with column i.
        		if (m!=null)
        		this.mapper.add(Mapper.getReader(md.getColumnType(i), m.getName(), m.getParameterTypes()[0]));
        		else
        		this.mapper.add(new Mapper());
    		}catch(Exception e){
    			if (GlobalContext.getInstance().isDebug())
    			e.printStackTrace();
    			this.mapper.add(new Mapper());
    		}
    	}
    }
    public Object mapping(ResultSet rs) throws Exception
    {
       this.initInfo(rs);
       Object o = null;
       try{
    	   o = this.cls.newInstance();    	   
       }catch(Exception e){
    	   throw new TripSQLException(e);
       }
       try{
	       for (int i=1; i<=this.len; i++)
	       {
	    	    Mapper m = this.mapper.get(i-1);
	       		if (m!=null && m.getReader()!=null && m.getSetter()!=null){
	       			try{
	       				// Calls the column's reader on the ResultSet with the column index,
	       				// converts the value through the caster, and trims strings before passing
	       				// them to the setter.
	       				Object r = BeanHelper.getProperty(rs, m.getReader(), new Class[]{int.class}, new Object[]{i}); 
	       				r = Mapper.cast(m.getCaster(), r);
	       				if (r!=null && r instanceof String){
	       					r = r.toString().trim();
	       				}
						BeanHelper.getProperty(o, m.getSetter(), new Class[]{m.getSetcls()} , new Object[]{r});
	       			}catch(Exception e){
	       				// A failure on one column leaves that property unset while the other
	       				// columns are still mapped.
	       				if (GlobalContext.getInstance().isDebug())
	       				e.printStackTrace();
	       			}
	       		}
	       }
       }catch(Throwable e){
    	   if (GlobalContext.getInstance().isDebug())
    	   e.printStackTrace();
       }
       return o;
    }
}
