/*
 * Runtime field annotation describing one form input: its input type (default "text"), size 20 and
 * 5 rows, and validation, length and min/max bounds. It also covers a default value, the value and
 * text used when nothing is selected, option value and text arrays, a source and a display format.
 */
package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public  @interface UIInput
{
  // Has no default, so every @UIInput must set field.
  public abstract String field();

  public abstract String type() default "text";

  public abstract int size() default 20;

  public abstract int rows() default 5;

  public abstract int layer() default 0;

  public abstract int datatype() default 0;

  public abstract String valid() default "";

  public abstract int length() default 0;

  public abstract double min() default 0.0D;

  public abstract double max() default 0.0D;

  public abstract String value() default "";

  public abstract String noselvalue() default "";

  public abstract String noseltext() default "";

  public abstract String source() default "";

  public abstract String[] optvalues() default {};

  public abstract String[] opttexts() default {};

  public abstract String showvalue() default "";

  public abstract String format() default "";
}
