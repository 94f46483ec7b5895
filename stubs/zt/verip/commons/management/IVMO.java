package zt.verip.commons.management;

/**
 * Stand-in for the host framework's management view object, which the host reads.
 */
public abstract class IVMO {
	public abstract String getName();

	public abstract String getStatusText();

	public abstract String getStatusXML();
}
