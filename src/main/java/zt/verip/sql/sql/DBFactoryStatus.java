/*
 * Open or closed state reported by a manager factory's getStatus.
 */
package zt.verip.sql.sql;

/**数据库工厂状态
 *
 */
public enum DBFactoryStatus {
	CLOSED,OPENED
}
