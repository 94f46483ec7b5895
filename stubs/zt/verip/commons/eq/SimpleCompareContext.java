package zt.verip.commons.eq;

import zt.verip.commons.core.DataOrderedMap;

/**
 * Stand-in for the host framework's compare context: the data a precondition is tested on.
 */
public class SimpleCompareContext {
	private DataOrderedMap data;

	public SimpleCompareContext(DataOrderedMap data) {
		this.data = data;
	}

	public Object get(String name) {
		return (data == null) ? null : data.get(name);
	}
}
