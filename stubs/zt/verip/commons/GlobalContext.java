package zt.verip.commons;

/**
 * Stand-in for the host framework's global context: only the debug switch, read from the
 * system property "verip.debug".
 */
public class GlobalContext {
	private static GlobalContext instance = new GlobalContext();

	public static GlobalContext getInstance() {
		return instance;
	}

	public boolean isDebug() {
		return Boolean.getBoolean("verip.debug");
	}
}
