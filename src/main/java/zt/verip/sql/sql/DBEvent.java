/*
 * Publishes create, update, delete and clear notices for persisted objects through EventCenter.
 * Each notice carries the class under "dbclass" and, except for clear, the object under
 * "dbobject". Every failure is swallowed, so firing a notice never interrupts the caller.
 */
package zt.verip.sql.sql;

import zt.verip.commons.events.Event;
import zt.verip.commons.events.EventCenter;

/**
 * 数据操作事件类
 *
 */
public final class DBEvent {
	public static final String OBJ_CREATE = "verip_db_obj_created";
	public static final String OBJ_UPDATE = "verip_db_obj_update";
	public static final String OBJ_DELETE = "verip_db_obj_delete";
	public static final String OBJ_CLEAR = "verip_db_obj_clear";
	
	public static void fire(String act, Class<?> c, Object o){
		try{
			Event e = new Event(act);
			e.putData("dbclass", c);
			e.putData("dbobject", o);
			EventCenter.fire(e);
		}catch(Throwable e){
			
		}
	}
	
	/**清空通知，不需要逐个更新缓存
	 * @param c
	 */
	public static void fireClear(Class<?> c){
		try{
			Event e = new Event(OBJ_CLEAR);
			e.putData("dbclass", c);
			EventCenter.fire(e);
		}catch(Throwable e){
			
		}
	}
	
	public static void fireCreate(Object o){
		try{
			// A null object throws on getClass, which is caught here, so nothing is fired.
			fire(OBJ_CREATE, o.getClass(), o);
		}catch(Throwable e){
		}
	}
	
	public static void fireDelete(Object o){
		try{
			fire(OBJ_DELETE, o.getClass(), o);
		}catch(Throwable e){
		}
	}

	public static void fireUpdate(Object o){
		try{
			fire(OBJ_UPDATE, o.getClass(), o);
		}catch(Throwable e){
		}
	}

}
