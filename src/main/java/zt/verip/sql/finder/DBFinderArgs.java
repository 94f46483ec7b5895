/*
 * Describes one argument of a configured finder condition, read from XML attributes: the context
 * key to read, a type name and a default value text. parse() turns the type name into a numeric
 * code and converts the default once. getDataFromContext then converts each context value, falls
 * back to the default, or rejects a missing value.
 */
package zt.verip.sql.finder;

import zt.verip.commons.VeripException;
import zt.verip.commons.core.DataOrderedMap;
import zt.verip.commons.core.DataTypes;
import zt.verip.commons.util.XMLNode;

/**
 * DBFinder参数 
 * 
 *
 */
public class DBFinderArgs extends XMLNode {
	private static final long serialVersionUID = -5086822205845036082L;
	private String fieldid;
	private String datatype;
	private int idatatype;
	private String defvalue;
	private Object defobject;
	/**
	 * A value of 0 makes the argument required unless a default exists. Any other value lets
	 * getDataFromContext return null.
	 */
	private int allownull=0;

	protected void parse() {
		if (node == null) {
			return;
		}
		this.parseToAttr(DBFinderArgs.class, this);
		// These conversions must run after parseToAttr, because they read datatype and defvalue,
		// which that call fills.
		idatatype = DataTypes.DataTypeHelper.s2dt(datatype);
		defobject = DataTypes.DataTypeHelper.parse(defvalue, datatype);
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public int getIdatatype() {
		return idatatype;
	}

	public void setIdatatype(int idatatype) {
		this.idatatype = idatatype;
	}

	public String getDefvalue() {
		return defvalue;
	}

	public void setDefvalue(String defvalue) {
		this.defvalue = defvalue;
	}

	public Object getDefobject() {
		return defobject;
	}

	public void setDefobject(Object defobject) {
		this.defobject = defobject;
	}

	public Object getDataFromContext(DataOrderedMap sctx) {
		try {
			// A conversion failure is swallowed here and treated the same as a missing value.
			Object o = DataTypes.DataTypeHelper.parse(sctx.get(fieldid), idatatype);
			if(o!=null)return o;
		}catch(Throwable tx) {}
		// If allownull is 0 and there is no default, an exception is thrown. If a default exists,
		// it is returned even when allownull is 0. If allownull is 1 and there is no default, null
		// is returned.
		if(allownull==0&&defobject==null) {
			throw new VeripException("FinderField Not allow null: "+fieldid);
		}
		return defobject;
	}

	public int getAllownull() {
		return allownull;
	}

	public void setAllownull(int allownull) {
		this.allownull = allownull;
	}
	
}
