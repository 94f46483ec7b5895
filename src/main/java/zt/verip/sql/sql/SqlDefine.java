/*
 * Runtime-visible type annotation carrying a SQL statement, its return classes, its parameter
 * names and cache settings. By default caching is allowed, cacheTimeout is 3600 and maxCachePage
 * is 50.
 */
package zt.verip.sql.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public  @interface SqlDefine
{
	public abstract String sql() default "";

	public abstract Class<?>[] returnType() default {};

	public abstract  String[] params() default {};

	public abstract boolean allowCache() default true;

	public abstract long cacheTimeout() default 3600L;

	public abstract int maxCachePage() default 50;

	public abstract String cacheName() default "jtrip-default-data-cache";
}
