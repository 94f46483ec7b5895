/*
 * Key generation strategies that a KeyGenerator annotation can select.
 */
package zt.verip.sql.sql;

/**数据主键类型
 *
 */
public enum KeyGeneratorType {
	NONE,TABLE,SEQUENCE,IDENTITY
}
