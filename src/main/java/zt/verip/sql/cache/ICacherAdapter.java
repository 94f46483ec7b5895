/*
 * Declares one callback, adapter(), which takes no arguments and returns nothing.
 */
package zt.verip.sql.cache;

public interface ICacherAdapter
{
	
	public void adapter();
}
