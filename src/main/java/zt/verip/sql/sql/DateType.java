package zt.verip.sql.sql;

/**TRIP 日期类型定义
 *
 */
public enum DateType {
	/**
	 * Used with DBQuery.setParam to pick how a date is bound.
	 */
	DATE, TIME, TIMESTAMP
}
