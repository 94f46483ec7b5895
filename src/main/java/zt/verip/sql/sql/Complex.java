/*
 * Holds up to five result objects by slot, set by index and read through fixed getters. Each
 * getHas method returns 1 when its slot is non-null and 0 otherwise.
 */
package zt.verip.sql.sql;

/**
 * 复杂查询返回结果定义
 *
 */
public class Complex {
	private Object []objects = new Object[5];
	
	public Object getOa() {
		return objects[0];
	}
	public Object getOb() {
		return objects[1];
	}
	public Object getOc() {
		return objects[2];
	}
	public Object getOd() {
		return objects[3];
	}
	public Object getOe() {
		return objects[4];
	}
	/**
	 * The index must be 0 to 4, where getOa reads slot 0 and getOe reads slot 4.
	 */
	public void setObject(int index, Object value) {
		this.objects[index] = value;
	}
	public int getHasA() {
		return objects[0] == null ? 0 : 1;
	}
	public int getHasB() {
		return objects[1] == null ? 0 : 1;
	}
	public int getHasC() {
		return objects[2] == null ? 0 : 1;
	}
	public int getHasD() {
		return objects[3] == null ? 0 : 1;
	}
	public int getHasE() {
		return objects[4] == null ? 0 : 1;
	}
}
