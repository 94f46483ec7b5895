/*
 * Marks a field with how its key is generated: a generator type that defaults to NONE, plus a name
 * and a table that both default to empty.
 */
package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射一个定制数据主键提供程序<br>
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD} )
public @interface KeyGenerator {
	KeyGeneratorType type() default KeyGeneratorType.NONE;
	String name() default "";
	String table() default "";
}
