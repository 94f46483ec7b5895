package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射数据唯一的主键
 * 
 * 只有非空Integer, Long或者String类型的字段可以使用本标记. 这一类的字段应当是数据库表结构中的主键.
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD})
public @interface PK {
	
}
