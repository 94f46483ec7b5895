package zt.verip.commons;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the host framework's utility facade: settings come from system properties and
 * logs go to standard out.
 */
public class ZT {
	public static String get(String name) {
		return System.getProperty(name);
	}

	public static String join(String[] items, String sep) {
		return (items == null) ? null : String.join(sep, items);
	}

	public static void log(String category, String[] lines) {
		for (String s : lines) {
			System.out.println("[" + category + "] " + s);
		}
	}

	public static void loga(String line) {
		System.out.println(line);
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {
			return def;
		}
	}

	public static String printExceptionToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
