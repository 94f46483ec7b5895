package zt.verip.commons.eq;

import zt.verip.commons.util.XMLNode;

/**
 * Stand-in for the host framework's compare group, a precondition element. Its rule: the data
 * named by the "field" attribute must have a non-empty value, equal to the "value" attribute
 * when that is given.
 */
public class SimpleCompareGroup extends XMLNode {
	private static final long serialVersionUID = 1L;

	private String field;
	private String value;

	protected void parse() {
		parseToAttr(SimpleCompareGroup.class, this);
	}

	public boolean test(SimpleCompareContext ctx) {
		Object o = ctx.get(field);
		if (o == null || "".equals(o.toString())) {
			return false;
		}
		return (value == null) || value.equals(o.toString());
	}
}
