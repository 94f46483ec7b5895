package zt.verip.commons.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host framework's data types: a type name maps to a code, and text parses to
 * a value of that type.
 */
public class DataTypes {
	public static final int STRING = 0;
	public static final int INT = 1;
	public static final int LONG = 2;
	public static final int DOUBLE = 3;
	public static final int BOOLEAN = 4;
	public static final int DATE = 5;

	private static final String[] NAMES = { "string", "int", "long", "double", "boolean", "date" };

	public static class DataTypeHelper {
		/**
		 * An unknown or missing name is a string.
		 */
		public static int s2dt(String name) {
			for (int i = 0; (name != null) && (i < NAMES.length); i++) {
				if (NAMES[i].equalsIgnoreCase(name.trim())) {
					return i;
				}
			}
			return STRING;
		}

		public static Object parse(Object o, String type) {
			return parse(o, s2dt(type));
		}

		/**
		 * Null gives null; a date is read as yyyy-MM-dd, with HH:mm:ss after it when given.
		 */
		public static Object parse(Object o, int type) {
			if (o == null) {
				return null;
			}
			String s = o.toString().trim();
			try {
				switch (type) {
				case INT:
					return Integer.valueOf(s);
				case LONG:
					return Long.valueOf(s);
				case DOUBLE:
					return Double.valueOf(s);
				case BOOLEAN:
					return Boolean.valueOf(s);
				case DATE:
					if (o instanceof Date) {
						return o;
					}
					return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
				default:
					return o.toString();
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex);
			}
		}
	}
}
