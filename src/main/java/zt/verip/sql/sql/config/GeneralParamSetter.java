/*
 * Binds the parameters of an SQL description to a PreparedStatement, reading each value from one
 * parameter object and converting it to fit the parameter's JDBC type. setParam walks the
 * parameters in order. For each one, getValue fetches the value by its property name, and a
 * type-specific setter binds it at position i+1, since JDBC positions start at 1. Every setter
 * binds NULL of the parameter's type when the value is null, and most also bind NULL rather than
 * throw when a value does not convert. getUniqueKey derives an MD5 key from the same values.
 */
package zt.verip.sql.sql.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.beans.BeanHelper;
import zt.verip.commons.codec.MD5;
import zt.verip.sql.sql.ParamSetter;
import zt.verip.sql.sql.SQL;
import zt.verip.sql.sql.Type;

/**
 * 依据配置型态将参数填入SQL
 * @see Column
 */
public class GeneralParamSetter implements ParamSetter {
	/**
	 * Both fields are set once in the constructor and read by every setter through getValue.
	 */
	SQL sql = null;
	Object param = null;

	public GeneralParamSetter(SQL sql, Object param) {
		this.sql = sql;
		this.param = param;
	}

	/**
	 * Joins every parameter value, each written with its length and a null or failed property
	 * read as "-", and hashes it with MD5, so values 1 and 23 give another key than 12 and 3.
	 */
	public String getUniqueKey() {
		String uks = "";
		for(int i=0; i<sql.getParamLength(); i++) {
			String name = sql.getParamProp(i);
			Object v = null;
			try {
				// Reads the property straight from param, without getValue's passthrough of plain
				// values. A failed read leaves v null.
				v = BeanHelper.getProperty(param, name);
			} catch(Exception e) {
			}
			uks += (v == null) ? "-;" : (v.toString().length() + ":" + v + ";");
		}
		
		return new MD5().md5String(uks);
	}
	
	public void setParam(PreparedStatement ps) throws SQLException {
		for (int i = 0; i < sql.getParamLength(); i++) {
			// In debug mode each parameter prints as count:type/property/field before it is bound.
			if(GlobalContext.getInstance().isDebug()) {
				System.out.println(sql.getParamLength()
						+ ":"+sql.getParamType(i)
						+ "/"+sql.getParamProp(i)
						+ "/"+sql.getParam(i)
						);
			}
			// LOB columns are checked first, so they go to setLob whatever their type, and the
			// type switch handles only the rest.
			if(sql.isLob(i)) {
				setLob(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
			} else {
				switch (sql.getParamType(i)) {
				case Types.BLOB:
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
					setBytes(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				// Type.NTEXT and Type.NCHAR are the project's own constants, listed beside the
				// java.sql.Types codes.
				case Type.NTEXT:
				case Types.NVARCHAR:
				case Type.NCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.CLOB:
					setString(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.INTEGER:
					setInt(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.BIGINT:
					setLong(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				// JDBC FLOAT is double precision, like DOUBLE.
				case Types.REAL:
				case Types.DOUBLE:
				case Types.FLOAT:
					setDouble(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.SMALLINT:
					setShort(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.TINYINT:
					setByte(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.DATE:
					setDate(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.TIME:
					setTime(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.TIMESTAMP:
					setTimeStamp(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;

				case Types.BIT:
					setBool(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;
				case Types.NUMERIC:
					setDecimal(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;
				case Types.DECIMAL:
					setDecimal(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;
	
				// Any type not listed binds the value's toString() text.
				default:
					setString(ps, i+1, sql.getParamProp(i), sql.getParamType(i));
					break;
				}
			}
		}
	}
	
	/**
	 * Binds a LOB column. Character types accept a String, sent as a character stream of its
	 * length, or a File. Binary types accept a byte array or a File. Any other value, or a type
	 * not listed here, binds NULL.
	 */
	private void setLob(PreparedStatement ps, int i, String paramProp,
			int paramType) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, paramType);
			return;
		}
		switch (paramType) {
		case Types.CLOB:
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Type.NTEXT:
			if(o instanceof String) {
				StringReader sr = new StringReader((String)o);
				ps.setCharacterStream(i, sr, ((String)o).length());
			} else if(o instanceof File) {
				InputStream in = null;
				try {
					File file = (File)o;
					// The file is read whole, so no file handle stays open after binding.
					in = new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
					// The stream length is the file size cast to int.
					ps.setAsciiStream(i, in, (int)file.length());
				} catch(Exception e) {
					// A file that cannot be read binds NULL and prints the stack trace, so binding
					// goes on for the remaining parameters.
					ps.setNull(i, paramType);
					e.printStackTrace();
				}
			} else {
				ps.setNull(i, paramType);
			}
			break;
		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.BINARY:
			if(o instanceof byte[]) {
				ps.setBinaryStream(i, new ByteArrayInputStream((byte[])o), ((byte [])o).length);
			} else if(o instanceof File) {
				InputStream in = null;
				try {
					File file = (File)o;
					// The file is read whole before the finally block below closes the stream, since
					// the driver reads a bound stream only when the statement runs.
					in = new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
					ps.setBinaryStream(i, in, (int)file.length());
				} catch(Exception e) {
					ps.setNull(i, paramType);
					e.printStackTrace();
				} finally {
					try {
						if(in != null) in.close();
					} catch(Exception e) {
					}
				}
			} else {
				ps.setNull(i, paramType);
			}
			break;
		default:
			ps.setNull(i, paramType);
			break;
		}
	}

	/**
	 * Binds raw bytes. A String is turned into bytes with the platform default charset.
	 */
	private void setBytes(PreparedStatement ps, int i, String paramProp, int type) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, type);
			return;
		}
		
		if(o instanceof byte[]) {
			ps.setBytes(i, byte[].class.cast(o));
		} else if(o instanceof String) {
			try {
				ps.setBytes(i, o.toString().getBytes());
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		} else ps.setNull(i, type);
	}
	/**
	 * Each kind of number becomes a BigDecimal before binding. BigDecimal.valueOf(double) goes
	 * through the decimal text of the double, so Double 0.1 binds as exactly 0.1.
	 */
	private void setDecimal(PreparedStatement ps,
			int i, String paramProp, int type) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, type);
			return;
		}
		
		if(o instanceof BigDecimal) {
			ps.setBigDecimal(i, (BigDecimal)o);
		} else if(o instanceof Long) {
			try {
				BigDecimal ii = BigDecimal.valueOf(((Long)o).longValue());
				ps.setBigDecimal(i, ii);
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		} else if(o instanceof Double) {
			try {
				BigDecimal ii = BigDecimal.valueOf(((Double)o).doubleValue());
				ps.setBigDecimal(i, ii);
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		} else if(o instanceof Float) {
			try {
				// The Float is widened to double first, so 0.1f binds as 0.10000000149011612.
				BigDecimal ii = BigDecimal.valueOf(((Float)o).doubleValue());
				ps.setBigDecimal(i, ii);
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		} else {
			try {
				// Any other value is parsed from its text, so a string such as "12.50" keeps every
				// digit, and input that is not numeric is bound as NULL.
				BigDecimal ii = new BigDecimal(o+"");
				ps.setBigDecimal(i, ii);
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		}
	}
	private void setTimeStamp(PreparedStatement ps,
			int i, String paramProp, int type) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, type);
			return;
		}
		
		// A Long is taken as epoch milliseconds; any other value is parsed from its text, such as
		// "2020-01-02 03:04:05", and text that does not parse is bound as NULL.
		if(o instanceof Timestamp) {
			ps.setTimestamp(i, (Timestamp)o);
		} else if(o instanceof Date) {
			ps.setTimestamp(i, new Timestamp(((Date)o).getTime()));
		} else if(o instanceof Calendar) {
			ps.setTimestamp(i, new Timestamp(((Calendar)o).getTimeInMillis()));
		} else if(o instanceof Long) {
			ps.setTimestamp(i, new Timestamp((Long)o));
		} else {
			try {
				ps.setTimestamp(i, Timestamp.valueOf(o.toString()));
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		}
	}
	private void setTime(PreparedStatement ps,
			int i, String paramProp, int type) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, type);
			return;
		}
		
		// Time is tested before Date because it extends Date. A Long is taken as epoch
		// milliseconds. Text must be in hh:mm:ss form, such as "13:45:00", or it binds NULL.
		if(o instanceof Time) {
			ps.setTime(i, (Time)o);
		} else if(o instanceof Date) {
			ps.setTime(i, new Time(((Date)o).getTime()));
		} else if(o instanceof Calendar) {
			ps.setTime(i, new Time(((Calendar)o).getTimeInMillis()));
		} else if(o instanceof Long) {
			ps.setTime(i, new Time((Long)o));
		} else {
			try {
				ps.setTime(i, Time.valueOf(o.toString()));
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		}
	}
	private void setDate(PreparedStatement ps,
			int i, String paramProp, int type) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, type);
			return;
		}
		
		// java.sql.Date is tested before java.util.Date because it extends it. Text must be in
		// yyyy-mm-dd form, such as "2020-01-02", or it binds NULL.
		if(o instanceof java.sql.Date) {
			ps.setDate(i, (java.sql.Date)o);
		} else if(o instanceof Date) {
			ps.setDate(i, new java.sql.Date(((Date)o).getTime()));
		} else if(o instanceof Calendar) {
			ps.setDate(i, new java.sql.Date(((Calendar)o).getTimeInMillis()));
		} else if(o instanceof Long) {
			ps.setDate(i, new java.sql.Date((Long)o));
		} else {
			try {
				ps.setDate(i, java.sql.Date.valueOf(o.toString()));
			} catch(Exception e) {
				ps.setNull(i, type);
			}
		}
	}
	/**
	 * Widens any boxed number to double. Other values are parsed from their text, so "3.5" binds
	 * 3.5 and "abc" binds NULL.
	 */
	private void setDouble(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Double) {
			ps.setDouble(index, (Double)o);
		} else if(o instanceof Long) {
			ps.setDouble(index, ((Long)o).doubleValue());
		} else if(o instanceof Integer) {
			ps.setDouble(index, ((Integer)o).doubleValue());
		} else if(o instanceof Float) {
			ps.setDouble(index, ((Float)o).doubleValue());
		} else if(o instanceof Short) {
			ps.setDouble(index, ((Short)o).doubleValue());
		} else {
			try {
				Double i = Double.valueOf(o.toString());
				ps.setDouble(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}
	
	/**
	 * Uses the same conversions as setDouble but narrows to float, so Double 0.1 binds as the
	 * float nearest 0.1.
	 */
	private void setFloat(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Float) {
			ps.setFloat(index, (Float)o);
		} else if(o instanceof Long) {
			ps.setFloat(index, ((Long)o).floatValue());
		} else if(o instanceof Integer) {
			ps.setFloat(index, ((Integer)o).floatValue());
		} else if(o instanceof Double) {
			ps.setFloat(index, ((Double)o).floatValue());
		} else if(o instanceof Short) {
			ps.setFloat(index, ((Short)o).floatValue());
		} else {
			try {
				Float i = Float.valueOf(o.toString());
				ps.setFloat(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}
	
	/**
	 * Any non-null value binds as its toString() text, so a number 12 binds "12".
	 */
	private void setString(PreparedStatement ps, int i, String paramProp, int type) throws SQLException {
		Object o = getValue(paramProp);
		if(o == null) {
			ps.setNull(i, type);
			return;
		}
		ps.setString(i, o.toString());
	}
	
	/**
	 * A param that is itself a plain value (a String, boxed number, Boolean, Date or Calendar) is
	 * returned for every name, so each parameter gets that same value. Any other object is read as
	 * a bean property. A failed read returns null, which the setters bind as NULL.
	 */
	private Object getValue(String name) {
		if(param == null) return null;
		else if(param instanceof String
				|| param instanceof Integer
				|| param instanceof Long
				|| param instanceof Double
				|| param instanceof Short
				|| param instanceof Float
				|| param instanceof Byte
				|| param instanceof Boolean
				|| param instanceof Date
				|| param instanceof Calendar) return param;
		else {
			try {
				return BeanHelper.getProperty(param, name);
			} catch(Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * Wider and floating values are narrowed: Long 4294967297 binds as 1 and Double 3.9 as 3. Text
	 * is parsed with Integer.valueOf, so "12" binds 12 while "12.0" binds NULL.
	 */
	private void setInt(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Integer) {
			ps.setInt(index, (Integer)o);
		} else if(o instanceof Long) {
			ps.setInt(index, ((Long)o).intValue());
		} else if(o instanceof Float) {
			ps.setInt(index, ((Float)o).intValue());
		} else if(o instanceof Double) {
			ps.setInt(index, ((Double)o).intValue());
		} else if(o instanceof Short) {
			ps.setInt(index, ((Short)o).intValue());
		} else {
			try {
				Integer i = Integer.valueOf(o.toString());
				ps.setInt(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}

	/**
	 * Floating values are truncated toward zero, so Double -2.7 binds -2. Text must be a whole
	 * number or it binds NULL.
	 */
	private void setLong(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Long) {
			ps.setLong(index, (Long)o);
		} else if(o instanceof Integer) {
			ps.setLong(index, ((Integer)o).longValue());
		} else if(o instanceof Float) {
			ps.setLong(index, ((Float)o).longValue());
		} else if(o instanceof Double) {
			ps.setLong(index, ((Double)o).longValue());
		} else if(o instanceof Short) {
			ps.setLong(index, ((Short)o).longValue());
		} else {
			try {
				Long i = Long.valueOf(o.toString());
				ps.setLong(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}

	/**
	 * Narrowing keeps the low 16 bits, so Integer 70000 binds as 4464 (70000 - 65536).
	 */
	private void setShort(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Short) {
			ps.setShort(index, (Short)o);
		} else if(o instanceof Integer) {
			ps.setShort(index, ((Integer)o).shortValue());
		} else if(o instanceof Float) {
			ps.setShort(index, ((Float)o).shortValue());
		} else if(o instanceof Double) {
			ps.setShort(index, ((Double)o).shortValue());
		} else if(o instanceof Long) {
			ps.setShort(index, ((Long)o).shortValue());
		} else {
			try {
				Short i = Short.valueOf(o.toString());
				ps.setShort(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}

	/**
	 * Narrowing keeps the low 8 bits, so Integer 300 binds as 44 (300 - 256).
	 */
	private void setByte(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Byte) {
			ps.setByte(index, (Byte)o);
		} else if(o instanceof Short) {
			ps.setByte(index, ((Short)o).byteValue());
		} else if(o instanceof Integer) {
			ps.setByte(index, ((Integer)o).byteValue());
		} else if(o instanceof Float) {
			ps.setByte(index, ((Float)o).byteValue());
		} else if(o instanceof Double) {
			ps.setByte(index, ((Double)o).byteValue());
		} else if(o instanceof Long) {
			ps.setByte(index, ((Long)o).byteValue());
		} else {
			try {
				Byte i = Byte.valueOf(o.toString());
				ps.setByte(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}

	/**
	 * Text other than "true", in any letter case, binds false, so "yes" and "1" both bind false.
	 */
	private void setBool(PreparedStatement ps, int index, String name, int type) throws SQLException {
		Object o = getValue(name);
		if(o == null) {
			ps.setNull(index, type);
			return;
		}
		
		if(o instanceof Boolean) {
			ps.setBoolean(index, (Boolean)o);
		} else {
			try {
				Boolean i = Boolean.valueOf(o.toString());
				ps.setBoolean(index, i);
			} catch(Exception e) {
				ps.setNull(index, type);
			}
		}
	}
}
