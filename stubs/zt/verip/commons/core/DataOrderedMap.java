package zt.verip.commons.core;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host framework's insertion-ordered data map.
 */
public class DataOrderedMap extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
