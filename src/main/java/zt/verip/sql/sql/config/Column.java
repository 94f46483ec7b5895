/*
 * Holds the metadata of one mapped column as independent fields, set and read one at a time
 * through accessors. No method checks or derives anything, so a field left unset keeps its Java
 * default of null, 0 or false.
 */
package zt.verip.sql.sql.config;

/**
 * 字段描述: the metadata of one mapped column
 */
public class Column {
	/**
	 * The type as a text name; type below holds the same column's type as a java.sql.Types code,
	 * and nothing here keeps the two in step.
	 */
	private String dbType;
	/** java.sql.Types */
	private int type;
	private String field;
	private boolean allowNull;
	private int scale;
	private int points;
	private int length;
	private boolean allowCreate;
	private boolean allowUpdate;
	private boolean lob;
	private String display;
	private Class<?> javaClass;
	private String prop;
	/**
	 * Set separately from allowNull; this class derives neither flag from the other, so whoever
	 * fills the object sets both.
	 */
	private boolean primaryKey;
	private String getter;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isAllowCreate() {
		return allowCreate;
	}

	public void setAllowCreate(boolean allowCreate) {
		this.allowCreate = allowCreate;
	}

	public boolean isAllowUpdate() {
		return allowUpdate;
	}

	public void setAllowUpdate(boolean allowUpdate) {
		this.allowUpdate = allowUpdate;
	}

	public boolean isLob() {
		return lob;
	}

	public void setLob(boolean lob) {
		this.lob = lob;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Class<?> getJavaClass() {
		return javaClass;
	}

	public void setJavaClass(Class<?> javaClass) {
		this.javaClass = javaClass;
	}

	public String getProp() {
		return prop;
	}

	public void setProp(String prop) {
		this.prop = prop;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getGetter() {
		return getter;
	}

	public void setGetter(String getter) {
		this.getter = getter;
	}
}
