/*
 * Holds one tab's number, name, class name and field string, filled from a UITab annotation by
 * copy. copy sets each public field named like an annotation element and silently skips any
 * element that has no fitting field.
 */
package zt.verip.sql.sql.config;

import java.lang.reflect.Method;

import zt.verip.sql.sql.UITab;

public class UITabNode {
	public int tab=0;
	public String name="";
	public String clz="";
	public String rfields="";
	public UITabNode(){
		
	}
	public UITabNode(UITab cfg){
		copy(cfg);
	}
	private void copy(UITab cfg){
		try{
	Method[] ms=UITab.class.getDeclaredMethods();
	for(Method m:ms){
		try{
			Object o=m.invoke(cfg);
			getClass().getField(m.getName()).set(this, o);
		}catch(Exception ex){
			
		}
	}
		}catch(Exception ex){}
	}
	public int getTab() {
		return tab;
	}
	public void setTab(int tab) {
		this.tab = tab;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClz() {
		return clz;
	}
	public void setClz(String clz) {
		this.clz = clz;
	}
	public String getRfields() {
		return rfields;
	}
	public void setRfields(String rfields) {
		this.rfields = rfields;
	}
	public String toString(){
		return tab+"="+name+"/"+clz+"/"+rfields;
	}
}
