/*
 * Runtime type annotation holding settings for an entity's user interface. It covers UIInput
 * definitions and UITab tabs, paging with a default page size of 50, and an input area of 800 by
 * 480. It also holds field lists for input, update, list and search, an order by string, tree
 * display fields, a current-user field and forbid flags.
 */
package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public  @interface UIDefine
{
  public abstract  UIInput[] inputs() default {};

  public abstract String name() default "";

  public abstract int uitype() default 0;

  public abstract int html() default 0;

  public abstract int ubb() default 0;

  public abstract int pktype() default 0;

  public abstract int pagesize() default 50;

  public abstract int usepage() default 0;

  // treelayer defaults to 3.
  public abstract int treelayer() default 3;

  public abstract int inputwidth() default 800;

  public abstract int inputheight() default 480;

  public abstract String inputfields() default "";

  public abstract String updatefields() default "";

  public abstract String listfields() default "";

  public abstract String searchfields() default "";

  public abstract String orderby() default "";

  public abstract int showtype() default 0;



  // forbid defaults to 1, while every per-operation forbid flag below defaults to 0.
  public abstract int forbid() default 1;
  public abstract int forbidread() default 0;
  public abstract int forbidshow() default 0;
  public abstract int forbidsave() default 0;
  public abstract int forbidupdate() default 0;
  public abstract int forbiddelete() default 0;
  public abstract int forbiddelflag() default 0;
  public abstract int forbidlist() default 0;

  //树形结构扩展属性
  public abstract String iconfield() default "";
  public abstract String namefield() default "";
  public abstract String pidfield() default "";
  public abstract String pidtop() default "";
  
  //当前用户字段
  public abstract String curuser() default "";

  public abstract  UITab[] tabs() default {};
}
