/*
 * Maps each result row into a Complex that holds one new instance of every class in returnClz,
 * stored at that class's index. On the first call, initInfo reads the result set metadata and
 * builds one Mapper per column, pairing the column's reader with the first matching setter found
 * across the classes. Later calls reuse that list, so every result set passed to one mapper must
 * have the same column layout. Each column value is then cast, trimmed if it is a String, and
 * offered to every instance.
 */
package zt.verip.sql.sql.spi;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import zt.verip.commons.beans.BeanHelper;
import zt.verip.sql.sql.Complex;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.TripSQLException;

public class TripComplexObjectMapper implements RowMapping {

	Class<?>[] returnClz;

	public TripComplexObjectMapper(Class<?>[] returnClz) {
		this.returnClz = returnClz;
	}

	private boolean init = false;
	private int len = 0;
	private List<Mapper> mapper = new ArrayList<Mapper>();

	/**
	 * Builds the setter name with BeanHelper.set and scans the classes in array order. Returns the
	 * first public void method with that name and exactly one parameter, or null when no class has
	 * one.
	 */
	private Method getSetter(String name) {
		String mn = BeanHelper.set(name);
		for (Class<?> cls : returnClz) {
			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(mn) && "void".equals(methods[i].getReturnType().getName())
						&& methods[i].getParameterTypes() != null && methods[i].getParameterTypes().length == 1)
					return methods[i];
			}
		}
		return null;
	}

	private void initInfo(ResultSet rs) throws Exception {
		// The flag makes the metadata scan run once per mapper instance, on the first row only.
		if (init)
			return;
		init = true;

		ResultSetMetaData md = rs.getMetaData();
		len = md.getColumnCount();
		for (int i = 1; i <= len; i++) {
			try {
				Method m = getSetter(md.getColumnName(i));
				if (m != null) {
					mapper.add(Mapper.getReader(md.getColumnType(i), m.getName(), m.getParameterTypes()[0]));
				} else {
					// Placeholder entries keep the list aligned with column numbers, so
					// mapper.get(i - 1) in the row loop matches column i.
					mapper.add(new Mapper());
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				mapper.add(new Mapper());
			}
		}
	}

	@Override
	public Object mapping(ResultSet rs) throws Exception {
		initInfo(rs);
		Complex c = null;
		Object[] or = new Object[returnClz.length];
		int olen = or.length;

		try{
			c = new Complex();
			for(int i=0;i< or.length;i++){
				// Each class needs an accessible no-argument constructor. Any failure is wrapped
				// in a TripSQLException before any column is read.
				or[i] = returnClz[i].newInstance();
				c.setObject(i, or[i]);
			}
		}catch (Exception e) {
			throw new TripSQLException(e);
		}

		try {

			Mapper m = null;
			for (int i = 1; i <= len; i++) {
				m = mapper.get(i - 1);
				if (m != null && m.getReader() != null && m.getSetter() != null) {
                    try{
                    	// JDBC column indexes start at 1, so the loop passes i to the reader while
                    	// the Mapper list uses i - 1.
                    	Object r = BeanHelper.getProperty(rs, m.getReader(), new Class[]{int.class}, new Object[]{i});
                        r = Mapper.cast(m.getCaster(), r);
                        if (r != null && r instanceof String){
                            r = r.toString().trim();
                        }
                        // the same column value is set on every returned object that has the setter
                        for(int j=0;j<olen;j++){
                        	try{
                        		// The setter comes from the first class that declared it. Objects
                        		// that cannot take it throw here, and the empty catch drops that
                        		// error for that object alone.
                        		BeanHelper.getProperty(or[j], m.getSetter(), new Class[]{m.getSetcls()}, new Object[]{r});
                        	}catch (Exception e){}
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
				}
			}
			return c;

		} catch (Throwable e) {
			// ignore ...
		}

		// Reached only when a Throwable escapes the column loop; the partly filled Complex is
		// still returned.
		return c;
	}
}
