/*
 * Gates console logging per instance with six level flags. Each level method prints its message,
 * tagged with a level prefix, only when that level's flag or the ALL flag is on. A constructor
 * takes the default flags and then overrides them from global config values named LOG_ plus the
 * level name. Messages go to standard output, and when a Throwable is passed, its stack trace
 * follows through printStackTrace.
 */
package zt.verip.sql.log;

import zt.verip.sql.config.TripConfig;
import zt.verip.sql.config.TripConfigFactory;

public class Log {
	/**
	 * Fetched once when the class loads and shared by every instance.
	 */
	private static TripConfig tc = TripConfigFactory.getTripConfig();
	public static final int DEBUG = 0;
	public static final int ERROR = 1;
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int TRACE = 4;
	public static final int ALL = 5;

	public static String ss = "Default";

	private String name;
	
	/**
	 * A missing value keeps the current flag. Any value other than "true" (in any case) turns the
	 * flag off, and a config failure is ignored.
	 */
	private void configLevel(int i, String name) {
		try {
			String v = tc.getGlobalValue(	"LOG_" + name);
			if (v != null) {
				levels[i] = "true".equalsIgnoreCase(v);
			}
		} catch (Exception e) {
		}
	}

	public void configAll() {
		configLevel(DEBUG, "DEBUG");
		configLevel(ERROR, "ERROR");
		configLevel(INFO, "INFO");
		configLevel(WARN, "WARN");
		configLevel(TRACE, "TRACE");
		configLevel(ALL, "ALL");
	}

	public Log(String name) {
		super();
		this.name = name;
		try {
			// Prints the classpath root resource followed by a dash, whatever the level flags say,
			// before the flags are read.
			write(Log.class.getResource("/")	+ "-");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.configAll();
	}

	public Log(Class<?> c) {
		super();
		this.name = c.getName();
		try {
			write(Log.class.getResource("/")	+ "-");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.configAll();
	}

	/**
	 * Indexed by the level constants, and only ERROR starts on. Field initializers run before the
	 * constructor body, so configAll overrides these defaults.
	 */
	private boolean[] levels = {false, true, false, false, false, false};

	/**
	 * A level outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	public Log setLevel(int level, boolean b) {
		levels[level] = b;
		return this;
	}

	public Log debug(Object msg) {
		if (levels[DEBUG] || levels[ALL]) {
			write("[JTRIP-DEBUG] "+ msg);
		}
		return this;
	}

	public Log error(Object msg) {
		if (levels[ERROR] || levels[ALL]) {
			write("[JTRIP-ERROR] " + msg);
		}
		return this;
	}

	public Log info(Object msg) {
		if (levels[INFO] || levels[ALL]) {
			write("[JTRIP-INFO] "+ msg);
		}
		return this;
	}

	public Log warn(Object msg) {
		if (levels[WARN] || levels[ALL]) {
			write("[JTRIP-WARN] "+ msg);
		}
		return this;
	}

	public Log trace(Object msg) {
		if (levels[TRACE] || levels[ALL]) {
			// Unlike every other level, plain trace output carries no prefix.
			write(msg);
		}
		return this;
	}

	public Log debug(Object msg, Throwable ex) {
		if (levels[DEBUG] || levels[ALL]) {
			write("[JTRIP-DEBUG] "+ msg, ex);
		}
		return this;
	}

	public Log error(Object msg, Throwable ex) {
		if (levels[ERROR] || levels[ALL]) {
			write("[JTRIP-ERROR] " + msg, ex);
		}
		return this;
	}

	public Log info(Object msg, Throwable ex) {
		if (levels[INFO] || levels[ALL]) {
			write("[JTRIP-INFO] "+ msg, ex);
		}
		return this;
	}

	public Log warn(Object msg, Throwable ex) {
		if (levels[WARN] || levels[ALL]) {
			write("[JTRIP-WARN] "+ msg, ex);
		}
		return this;
	}

	public Log trace(Object msg, Throwable ex) {
		if (levels[TRACE] || levels[ALL]) {
			write("[JTRIP-TRACE] "+ msg, ex);
		}
		return this;
	}

	private void write(Object msg) {
		System.out.println(msg);
	}

	private void write(Object msg, Throwable ex) {
		System.out.println(msg);
		ex.printStackTrace();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
