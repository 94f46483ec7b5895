package zt.verip.commons.events;

import java.util.HashMap;

/**
 * Stand-in for the host framework's event: an action name and its data.
 */
public class Event {
	private String action;
	private HashMap<String, Object> data = new HashMap<String, Object>();

	public Event(String action) {
		this.action = action;
	}

	public void putData(String name, Object value) {
		data.put(name, value);
	}

	public String getAction() {
		return action;
	}

	public Object getData(String name) {
		return data.get(name);
	}
}
