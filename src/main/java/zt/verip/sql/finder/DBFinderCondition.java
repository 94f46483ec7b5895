/*
 * One configured WHERE condition read from XML: a field expression, a numeric condition type, an
 * ordered list of arguments and an optional precondition group. DBFinderConfig calls allow() to
 * decide whether the condition applies to the current context. If it does, DBFinderConfig passes
 * the fields, the type and the result of getArgsData() to the finder.
 */
package zt.verip.sql.finder;

import java.util.List;

import org.w3c.dom.Node;

import zt.verip.commons.core.DataList;
import zt.verip.commons.core.DataOrderedMap;
import zt.verip.commons.eq.SimpleCompareContext;
import zt.verip.commons.eq.SimpleCompareGroup;
import zt.verip.commons.util.XMLNode;

/**
 * DBFinder条件
 * 
 *
 */
public class DBFinderCondition extends XMLNode {
	private static final long serialVersionUID = -4592459495784834302L;

	private String fields;

	private int type;
	/**
	 * Kept in the order of the args tags. Position i in getArgsData's result comes from element i.
	 */
	DataList<DBFinderArgs> args = new DataList<DBFinderArgs>();
	SimpleCompareGroup precondition = null;

	public DBFinderCondition() {

	}

	public DBFinderCondition(Node n) {
		super(n);
		// Parses immediately, so attributes, arguments and the precondition are ready once
		// construction finishes.
		this.parse();
	}

	protected void parse() {
		if (node == null) {
			return;
		}
		parseToAttr(DBFinderCondition.class, this);
		List<DBFinderArgs> eps = getDataTagList(DBFinderArgs.class, "args");
		args.addAll(eps);
		precondition = getDataTag(SimpleCompareGroup.class, "precondition");
	}

	/**
	 * 判读是否允许
	 * @param sctx
	 * @return
	 */
	public boolean allow(SimpleCompareContext sctx) {
		// With no precondition the condition always applies.
		if (precondition != null) {
			return precondition.test(sctx);
		} else {
			return true;
		}
	}
	public Object[]getArgsData(DataOrderedMap sctx){
		// Each argument is resolved in declaration order. A required argument that is missing
		// throws VeripException out of this loop, so no array is returned.
		Object os[]=new Object[args.size()];
		for(int i=0;i<os.length;i++) {
			os[i]=args.get(i).getDataFromContext(sctx);
		}
		return os;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


}
