package zt.verip.web.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host framework's web context: it keeps the destroyables and destroys them
 * all at shutdown.
 */
public class OmsContext {
	private static OmsContext context = new OmsContext();

	private List<IDestroyable> destroyables = new CopyOnWriteArrayList<IDestroyable>();

	public static OmsContext getContext() {
		return context;
	}

	public void addDestroyable(IDestroyable d) {
		destroyables.add(d);
	}

	public void shutdown() {
		for (IDestroyable d : destroyables) {
			try {
				d.destroy();
			} catch (Exception ex) {
			}
		}
		destroyables.clear();
	}
}
