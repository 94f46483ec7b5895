package zt.verip.web.core;

/**
 * Stand-in for the host framework's destroyable: destroyed at the host's shutdown.
 */
public interface IDestroyable {
	public void destroy();
}
