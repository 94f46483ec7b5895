/*
 * Gives an entity type its table name and database context. Query uses name, falling back to the
 * simple class name when it is empty, and uses context when no context was set explicitly.
 */
package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public  @interface Table
{
  public abstract String name() default "";

  public abstract String context() default "";

  public abstract String display() default "";

  public abstract String initSQLs() default "";

  public abstract String charset() default "";
}
