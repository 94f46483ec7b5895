/*
 * In this stub a repeated name keeps its first position but takes the newest value.
 */
package zt.verip.commons.management;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's status collector: name/value pairs as text or XML.
 */
public class VeripStatusWrapper {
	private Map<String, Long> values = new LinkedHashMap<String, Long>();

	public void append(String name, long value) {
		values.put(name, value);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Long> e : values.entrySet()) {
			sb.append(e.getKey()).append(" = ").append(e.getValue()).append("\r\n");
		}
		return sb.toString();
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder("<status>");
		for (Map.Entry<String, Long> e : values.entrySet()) {
			sb.append("<item name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue()).append("\"/>");
		}
		return sb.append("</status>").toString();
	}
}
