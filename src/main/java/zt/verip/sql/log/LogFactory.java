/*
 * Each call builds a new Log, which reads its level config again.
 */
package zt.verip.sql.log;

public class LogFactory {
	public static Log createLog(Class<?> c) {
		return new Log(c);
	}
	public static Log createLog(String logName) {
		return new Log(logName);
	}
	public static Log defaultLog() {
		return new Log("zt-default-log");
	}
}
