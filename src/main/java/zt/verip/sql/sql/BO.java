package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示此类为一个业务对象（BusinessObject）
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
public @interface BO {
	/**
	 * 当前对象的名称<br>
	 * <b>注意：</b>如果不指定，则使用类名。
	 */
	String name() default "";

	/**配置上下文名
	 * @return
	 */
	String context() default "";

	/**实例类对应的实体类
	 * @return
	 */
	Class<?> entity();

	/**显示名字
	 * @return
	 */
	String display() default "";
}
