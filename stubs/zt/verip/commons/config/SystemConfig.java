package zt.verip.commons.config;

import zt.verip.commons.ZT;

/**
 * Stand-in for the host framework's system configuration, read from system properties.
 */
public class SystemConfig {
	private static SystemConfig instance = new SystemConfig();

	public static SystemConfig getInstance() {
		return instance;
	}

	public String getPropertyValue(String name) {
		return System.getProperty(name);
	}

	public int getInt(String name, int def) {
		return ZT.parseInt(getPropertyValue(name), def);
	}
}
