package zt.verip.commons.core;

/**
 * Stand-in for the host framework's class parser: the host builds one and calls parse(c) for
 * each class it loads, in parser order.
 */
public abstract class AbstractParser {
	public abstract String getId();

	public abstract int getParserOrder();

	public abstract void parse(Class<?> c);
}
