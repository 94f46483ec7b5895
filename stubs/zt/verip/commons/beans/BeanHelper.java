/*
 * In this stub a property read tries getX() and then isX(), any reflection failure becomes
 * VeripException, and strsval gives an empty string instead.
 */
package zt.verip.commons.beans;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zt.verip.commons.VeripException;

/**
 * Stand-in for the host framework's bean helper: reflection on getters, setters, named methods
 * and public static String fields.
 */
public class BeanHelper {
	public static String set(String name) {
		return "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public static Object getProperty(Object o, String name) {
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			return getProperty(o, "get" + cap, new Class[0], new Object[0]);
		} catch (VeripException ex) {
			return getProperty(o, "is" + cap, new Class[0], new Object[0]);
		}
	}

	public static Object getProperty(Object o, String method, Class<?>[] types, Object[] args) {
		try {
			Method m = o.getClass().getMethod(method, types);
			try {
				m.setAccessible(true);
			} catch (RuntimeException ex) {
			}
			return m.invoke(o, args);
		} catch (InvocationTargetException ex) {
			throw new VeripException(ex.getCause());
		} catch (Exception ex) {
			throw new VeripException(ex);
		}
	}

	public static void setProperty(Object o, String name, Object value, Class<?> type) {
		getProperty(o, set(name), new Class[] { type }, new Object[] { value });
	}

	public static String getStaticString(Class<?> c, String name) {
		try {
			Field f = c.getField(name);
			return (String) f.get(null);
		} catch (Exception ex) {
			throw new VeripException(ex);
		}
	}

	public static String strsval(Class<?> c, String name) {
		try {
			return getStaticString(c, name);
		} catch (VeripException ex) {
			return "";
		}
	}
}
