package zt.verip.commons.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the host framework's event center: hands each fired event to the registered
 * listeners.
 */
public class EventCenter {
	private static List<Consumer<Event>> listeners = new CopyOnWriteArrayList<Consumer<Event>>();

	public static void register(Consumer<Event> listener) {
		listeners.add(listener);
	}

	public static void fire(Event e) {
		for (Consumer<Event> l : listeners) {
			l.accept(e);
		}
	}
}
