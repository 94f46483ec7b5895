package zt.verip.commons.thread;

/**
 * Stand-in for the host framework's work message, which the host runs on a thread of its own.
 */
public interface WorkMessage extends Runnable {
}
