/*
 * Picks, for a JDBC column type code and a target Java class, the name of the ResultSet getter to
 * call and a cast code for converting what that getter returns, then performs that conversion on
 * request. getReader computes both and packs them, with the unchanged setter string and the target
 * class, into a new Mapper. cast takes a cast code and a raw value, and turns streams into a
 * trimmed String, a byte array or a temp file, or SQL date and time values into a Date or
 * Calendar. Stream conversions close the stream they consume. The static helpers keep no state,
 * and instances hold only the four fields.
 */
package zt.verip.sql.sql.spi;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import zt.verip.sql.sql.TripSQLException;
import zt.verip.sql.sql.Type;

public class Mapper{

	/**
	 * Name of the ResultSet getter chosen by getReader, such as "getLong" or "getBinaryStream".
	 */
	private String reader = null;
	/**
	 * Passed through from getReader unchanged. Nothing in this class reads or interprets it.
	 */
	private String setter = null;
	/**
	 * Cast code for cast(). The default 0 returns the value unchanged.
	 */
	private int caster = 0;
	/**
	 * Target class that was given to getReader.
	 */
	private Class setcls = null;

	public Mapper() {
		super();
	}

	public Mapper(String reader, String setter, int caster, Class cls) {
		super();
		this.reader = reader;
		this.setter = setter;
		this.caster = caster;
		this.setcls = cls;
	}

	public int getCaster() {
		return caster;
	}

	public void setCaster(int caster) {
		this.caster = caster;
	}

	public String getReader() {
		return reader;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	public String getSetter() {
		return setter;
	}

	public void setSetter(String setter) {
		this.setter = setter;
	}

	/*
	 * Cast codes used by cast():
	 * 0 = value as is, 100 = character stream to String, 101 = stream to temp file,
	 * 104 = to java.util.Date, 105 = to Calendar, 106 = stream to byte[].
	 */
	public static Mapper getReader(int type, String setter, Class settype) {

		// Defaults that any branch leaves untouched, so an unmatched type reads with getString and
		// cast 0.
		String name = "getString";
		int cast = 0;

		// Targets are matched by class name, and each check tests both the wrapper and the
		// primitive name, such as "java.lang.Long" and "long". settype must not be null, because
		// getName is called on it.
		String setterTypename = settype.getName();
		switch (type) {
			// Without a matching target the column is read with getBigDecimal. For example, a
			// target of int becomes getInt, and a target of java.math.BigInteger matches nothing
			// and stays getBigDecimal.
			case Types.DECIMAL:
			case Types.NUMERIC:
				name = "getBigDecimal";
				if (Long.class.getName().equals(setterTypename) || long.class.getName().equals(setterTypename)) {
					name = "getLong";
				} else if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Float.class.getName().equals(setterTypename) || float.class.getName().equals(setterTypename)) {
					name = "getFloat";
				} else if (Short.class.getName().equals(setterTypename) || short.class.getName().equals(setterTypename)) {
					name = "getShort";
				} else if (Double.class.getName().equals(setterTypename) || double.class.getName().equals(setterTypename)) {
					name = "getDouble";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			// NTEXT is treated like LONGVARCHAR and CLOB here, so it is read as a character stream.
			case Type.NTEXT:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				name = "getCharacterStream";
				cast = 100;
				// A String target keeps getCharacterStream with cast 100, so cast() reads the
				// whole Reader and trims it. A target that is not File or byte[] also falls
				// through with cast 100.
				if (String.class.getName().equals(settype.getName())) {
					break;
				}
				if (File.class.getName().equals(settype.getName())) {
					// File and byte[] targets switch to getBinaryStream, because casts 101 and 106
					// need an InputStream, not a Reader; getAsciiStream would lose every character
					// outside ASCII.
					name = "getBinaryStream";
					cast = 101;
					break;
				}
				// byte[] targets read the raw stream, which cast code 106 collects into an array.
				if (byte[].class.getName().equals(settype.getName())) {
					name = "getBinaryStream";
					cast = 106;
					break;
				}
				if (String.class.getName().equals(setterTypename)) {
					name = "getString";
					cast = 0;
				}
				break;
			// Character columns always use getString with cast 0, whatever the target class is.
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Type.NCHAR:
				name = "getString";
				break;
			// Binary columns give a byte array unless the target is String.
			case Types.BINARY:
			case Types.VARBINARY:
				name = "getBytes";
				if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			// BIT defaults to getBoolean. A Byte or int target reads the bit as a number instead.
			case Types.BIT:
				name = "getBoolean";
				if (Byte.class.getName().equals(setterTypename) || byte.class.getName().equals(setterTypename)) {
					name = "getByte";
				} else if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Boolean.class.getName().equals(setterTypename) || boolean.class.getName().equals(setterTypename)) {
					name = "getBoolean";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.TINYINT:
				name = "getByte";
				if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.SMALLINT:
				name = "getShort";
				if (Long.class.getName().equals(setterTypename) || long.class.getName().equals(setterTypename)) {
					name = "getLong";
				} else if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Float.class.getName().equals(setterTypename) || float.class.getName().equals(setterTypename)) {
					name = "getFloat";
				} else if (Double.class.getName().equals(setterTypename) || double.class.getName().equals(setterTypename)) {
					name = "getDouble";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;

			case Types.INTEGER:
				name = "getInt";
				if (Long.class.getName().equals(setterTypename) || long.class.getName().equals(setterTypename)) {
					name = "getLong";
				} else if (Short.class.getName().equals(setterTypename) || short.class.getName().equals(setterTypename)) {
					name = "getShort";
				} else if (Float.class.getName().equals(setterTypename) || float.class.getName().equals(setterTypename)) {
					name = "getFloat";
				} else if (Double.class.getName().equals(setterTypename) || double.class.getName().equals(setterTypename)) {
					name = "getDouble";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.BIGINT:
				name = "getLong";
				if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Short.class.getName().equals(setterTypename) || short.class.getName().equals(setterTypename)) {
					name = "getShort";
				} else if (Float.class.getName().equals(setterTypename) || float.class.getName().equals(setterTypename)) {
					name = "getFloat";
				} else if (Double.class.getName().equals(setterTypename) || double.class.getName().equals(setterTypename)) {
					name = "getDouble";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				name = "getDouble";
				if (Long.class.getName().equals(setterTypename) || long.class.getName().equals(setterTypename)) {
					name = "getLong";
				} else if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Float.class.getName().equals(setterTypename) || float.class.getName().equals(setterTypename)) {
					name = "getFloat";
				} else if (Short.class.getName().equals(setterTypename) || short.class.getName().equals(setterTypename)) {
					name = "getShort";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.REAL:
				name = "getFloat";
				if (Long.class.getName().equals(setterTypename) || long.class.getName().equals(setterTypename)) {
					name = "getLong";
				} else if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Short.class.getName().equals(setterTypename) || short.class.getName().equals(setterTypename)) {
					name = "getShort";
				} else if (Double.class.getName().equals(setterTypename) || double.class.getName().equals(setterTypename)) {
					name = "getDouble";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			// Date and Calendar targets keep the JDBC getter and convert afterwards: 104 gives a
			// java.util.Date and 105 gives a Calendar. A java.sql.Time target matches neither
			// name, so the value passes through as is.
			case Types.TIME:
				name = "getTime";
				if (java.util.Date.class.getName().equals(setterTypename)) {
					cast = 104;
				}
				if (java.util.Calendar.class.getName().equals(setterTypename)) {
					cast = 105;
				}
				// A String target only changes the getter. The cast stays 0 because the Date and
				// Calendar checks cannot match String.
				if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.DATE:
				name = "getDate";
				if (java.util.Date.class.getName().equals(setterTypename)) {
					cast = 104;
				}
				if (java.util.Calendar.class.getName().equals(setterTypename)) {
					cast = 105;
				}
				if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;
			case Types.TIMESTAMP:
				name = "getTimestamp";
				if (java.util.Date.class.getName().equals(setterTypename)) {
					cast = 104;
				}
				if (java.util.Calendar.class.getName().equals(setterTypename)) {
					cast = 105;
				}
				if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				}
				break;

			// Cast 106 is the default here, so any unmatched target, and byte[], gets the whole
			// stream as a byte array. File switches to a temp file. String uses getString with no
			// cast.
			case Types.LONGVARBINARY:
			case Types.BLOB:
				name = "getBinaryStream";
				cast = 106;
				if (byte[].class.getName().equals(setterTypename)) {
					cast = 106;
					break;
				}
				if (File.class.getName().equals(setterTypename)) {
					cast = 101;
					break;
				}
				if (String.class.getName().equals(setterTypename)) {
					cast = 0;
					name = "getString";
					break;
				}

				break;
				
			// Types without a case are chosen by target class alone, tested in the order shown.
			// For example, an Integer target becomes getInt, and an unlisted target stays
			// getString.
			default:
				name = "getString";
				if (Long.class.getName().equals(setterTypename) || long.class.getName().equals(setterTypename)) {
					name = "getLong";
				} else if (Integer.class.getName().equals(setterTypename) || int.class.getName().equals(setterTypename)) {
					name = "getInt";
				} else if (Byte.class.getName().equals(setterTypename) || byte.class.getName().equals(setterTypename)) {
					name = "getByte";
				} else if (Boolean.class.getName().equals(setterTypename) || boolean.class.getName().equals(setterTypename)) {
					name = "getBoolean";
				} else if (Float.class.getName().equals(setterTypename) || float.class.getName().equals(setterTypename)) {
					name = "getFloat";
				} else if (Short.class.getName().equals(setterTypename) || short.class.getName().equals(setterTypename)) {
					name = "getShort";
				} else if (Double.class.getName().equals(setterTypename) || double.class.getName().equals(setterTypename)) {
					name = "getDouble";
				} else if (String.class.getName().equals(setterTypename)) {
					name = "getString";
				} else if (byte[].class.getName().equals(setterTypename)) {
					name = "getBytes";
				}
				break;
		}
		// The setter and the target class are stored as given, next to the computed getter name
		// and cast.
		return new Mapper(name, setter, cast, settype);
	}

	public static Object cast(int cast, Object value) {

		// A null value gives null for every code, so code 106 returns null here rather than an
		// empty array.
		if (value == null) {
			return null;
		}
		switch (cast) {
			case 0:
				return value;
			case 100:
				if (value instanceof Reader) {
					// readToString closes the Reader itself. The finally block closes it again and
					// ignores any exception.
					try {
						return readToString((Reader) value);
					} finally {
						try {
							if (value != null) {
								((Reader) value).close();
							}
						} catch (Exception e) {
						}
					}
				}
				// A value that is not a Reader, for example a String from another getter, gives
				// null rather than passing through.
				return null;
			case 101:
				if (value instanceof InputStream) {
					try {
						return readToTempFile((InputStream) value);
					} finally {
						try {
							if (value != null) {
								((InputStream) value).close();
							}
						} catch (Exception e) {
						}
					}
				}
				// Any value that is not an InputStream gives null.
				return null;
			case 106:
				if (value instanceof InputStream) {
					try {
						return toBytes((InputStream) value);
					} finally {
						try {
							if (value != null) {
								((InputStream) value).close();
							}
						} catch (Exception e) {
						}
					}
				}
				// Any value that is not an InputStream gives an empty array rather than null.
				return new byte[0];
			case 104:
				return toDate(value);
			case 105:
				return toCalendar(value);
			// Unknown codes return the value unchanged, the same as code 0.
			default:
				return value;
		}
	}

	/**
	 * Time, java.sql.Date and Timestamp all carry epoch milliseconds. Clearing the calendar and
	 * then setting those milliseconds gives the same instant in the default time zone. Any other
	 * type, or any exception, gives null.
	 */
	private static Calendar toCalendar(Object s) {
		try {
			if (s instanceof Time) {
				Time dd = (Time) s;
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTimeInMillis(dd.getTime());
				return c;
			}
			if (s instanceof java.sql.Date) {
				java.sql.Date dd = (java.sql.Date) s;
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTimeInMillis(dd.getTime());
				return c;
			}
			if (s instanceof Timestamp) {
				Timestamp dd = (Timestamp) s;
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTimeInMillis(dd.getTime());
				return c;
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns a plain java.util.Date for the same instant, so subclass detail is dropped. For
	 * example, a Timestamp at 12:00:00.123456789 becomes a Date at 12:00:00.123. Any other type
	 * gives null.
	 */
	private static Date toDate(Object s) {
		try {
			if (s instanceof Time) {
				Time dd = (Time) s;
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTimeInMillis(dd.getTime());
				return c.getTime();
			}
			if (s instanceof java.sql.Date) {
				java.sql.Date dd = (java.sql.Date) s;
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTimeInMillis(dd.getTime());
				return c.getTime();
			}
			if (s instanceof Timestamp) {
				Timestamp dd = (Timestamp) s;
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTimeInMillis(dd.getTime());
				return c.getTime();
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads in 8192-byte chunks until read() returns -1. A read error throws, and the stream is
	 * always closed.
	 */
	private static byte[] toBytes(InputStream value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] line = new byte[8192];
			int count = 0;
			// Each chunk adds only the count actually read, so a short final read of 100 bytes
			// appends 100 bytes rather than 8192.
			while ((count = value.read(line)) >= 0) {
				baos.write(line, 0, count);
			}
			return baos.toByteArray();

		} catch (Exception e) {
			throw new TripSQLException(e);
		} finally {
			try {
				value.close();
			} catch (Exception e) {
			}
		}
	}

	private static File readToTempFile(InputStream reader) {

		File ret = null;
		OutputStream fos = null;

		try {
			// The prefix joins the current milliseconds and a random long between zero and those
			// milliseconds. createTempFile adds its own unique part, and the suffix "tmp" has no
			// leading dot.
			ret = File.createTempFile(
				"field-trip-" +
				System.currentTimeMillis() +
				"_" +
				(long)(System.currentTimeMillis() * Math.random()),
				"tmp");
			// The file is removed when the JVM exits normally, so a caller that needs it longer
			// must copy it.
			ret.deleteOnExit();

			fos = new BufferedOutputStream(new FileOutputStream(ret));
			byte[] line = new byte[8192];
			int count = 0;
			while ((count = reader.read(line)) >= 0) {
				fos.write(line, 0, count);
			}
		} catch (Exception e) {
			// If the read fails, the partly written temp file stays until exit, and the error is
			// wrapped in TripSQLException.
			throw new TripSQLException(e);
		} finally {
			try {
				// If createTempFile fails, fos is still null. The NullPointerException from flush
				// and close is swallowed.
				fos.flush();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
		// The finally block has already flushed and closed the output, so the returned file holds
		// the whole stream.
		return ret;
	}

	private static String readToString(Reader reader) {
		try {
			// Closing reader in the finally block also closes the underlying source of this
			// BufferedReader.
			BufferedReader in = new BufferedReader(reader);
			StringBuffer sb = new StringBuffer();
			char[] buf = new char[8192];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			// Leading and trailing whitespace is trimmed, so text that is only whitespace becomes
			// "". A read error throws.
			return sb.toString().trim();
		} catch (Exception e) {
			throw new TripSQLException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the target class stored by the constructor or setSetcls.
	 */
	public Class getSetcls() {
		return setcls;
	}

	public void setSetcls(Class cls) {
		this.setcls = cls;
	}
}
