/*
 * Runtime type annotation naming one tab by number, name, class string and field string;
 * UIDefine.tabs holds an array of these.
 */
package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public  @interface UITab
{
  public abstract int tab() default 0;

  public abstract String name() default "";

  public abstract String clz() default "";

  public abstract String rfields() default "";
}
