/*
 * Turns the current row of a ResultSet into a new instance of the SQL's return class. It finds the
 * Table registered for that class in the SQL's context, and matches each result column to a Column
 * by field name. It then reads the value with that Column's getter and sets the matching bean
 * property. A column that fails at any step is skipped, leaving its property at the default. A
 * failure outside the column loop is rethrown wrapped in TripSQLException.
 */
package zt.verip.sql.sql.config;

import java.io.BufferedReader;
import java.sql.ResultSet;
import java.sql.Timestamp;

import zt.verip.commons.beans.BeanHelper;
import zt.verip.commons.util.DTM;
import zt.verip.sql.sql.RowMapping;
import zt.verip.sql.sql.SQL;
import zt.verip.sql.sql.TripSQLException;

/**
 * General ResultSet Mapper
 */
public class GeneralRowMapper implements RowMapping {
	SQL sql = null;
	public GeneralRowMapper(SQL sql) {
		this.sql = sql;
	}
	public Object mapping(ResultSet rs) {
		try {
			// Requires the return class to have an accessible no-argument constructor.
			Object o = sql.getReturn(0).newInstance();
			
			int cm = rs.getMetaData().getColumnCount();
			Table table = Context.getInstance().getFactory(sql.getContext())
									.getTableByClassName(sql.getReturn(0).getName());
			
			for(int i=1; i<=cm; i++) {
				try {
					Column c = table.getColByField(rs.getMetaData().getColumnName(i));
					Object v = getv(rs, i, c, table);
					// Values read with getString are trimmed, so "ab  " sets "ab".
					if(v != null && "getString".equals(c.getGetter())) {
						v = v.toString().trim();
					}
					
					BeanHelper.setProperty(o, c.getProp(), v, c.getJavaClass());
				} catch(Exception re) {
				}
			}
			
			return o;
		} catch (Exception e) {
			throw new TripSQLException(e);
		}
	}
	/**
	 * The getters toDate, toCal and toString are handled here. Any other getter is taken as a
	 * ResultSet method name and called with the column number, so "getInt" runs rs.getInt(i). Any
	 * failure returns null.
	 */
	private Object getv(ResultSet rs, int i, Column c, Table table) {
		if("toDate".equals(c.getGetter())) {
			try {
				Timestamp ts = rs.getTimestamp(i);
				return DTM.timeStampToDate(ts);
			} catch(Exception e) {}
			return null;
		}
		if("toCal".equals(c.getGetter())) {
			try {
				Timestamp ts = rs.getTimestamp(i);
				return DTM.timeStampToCal(ts);
			} catch(Exception e) {}
			return null;
		}
		if("toString".equals(c.getGetter())) {
			try {
				// Reads the whole character stream in 4096-char chunks, then trims the result.
				BufferedReader br = new BufferedReader(rs.getCharacterStream(i));
				StringBuffer  sb = new StringBuffer();
				char[] buf = new char[4096];
				int r = 0;
				while((r=br.read(buf)) != -1) { sb.append(buf, 0, r); }
				return sb.toString().trim();
			} catch(Exception e) {}
			return null;
		}
		try {
			return BeanHelper.getProperty(rs, c.getGetter(), new Class<?>[] {int.class}, new Object[] {i});
		} catch (Exception e) {}
		return null;
	}
}
