package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射数据表的一个字段<br>
 * <p>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD} )
public @interface Column {
	/**
	 * 当前字段对应的数据表列名<br>
	 * <b>注意：</b>如果不指定，则使用属性名。
	 */
	String field() default "";

	/**
	 * 对应的数据类型
	 */
	String type() default "";

	/**
	 * 默认值
	 */
	String defaultValue() default "";

	/**
	 * 对于字符类型的字段，此值有效
	 */
	int length() default 0;

	/**
	 * 是否需要加载
	 */
	boolean load() default true;

	/**
	 * 是否允许为空
	 */
	boolean allowNull() default true;

	/**
	 * 是否允许创建时添加
	 */
	boolean allowCreate() default true;

	/**
	 * 是否允许修改
	 */
	boolean allowUpdate() default true;

	/**
	 * 是否为大字段
	 */
	boolean isLob() default false;

	/**当属性类型为{@link Number}时，定义小数点精度<br>
	 * <br>
	 * DEFAULT_SCALE
	 */
	int scale() default 0;

	/**当属性类型为{@link Number}时，定义小数点位置<br>
	 * <br>
	 * DEFAULT_POINT
	 */
	int point() default 0;

	/**
	 * 如果是基本类型，又希望其同时改变另外属性
	 * @return
	 */
	String sets() default "";

	/**显示名字
	 * @return
	 */
	String display() default "";
}
