/*
 * Describes a SQL statement with its context and text, the classes and tables its results map to,
 * and its parameters by index with type, property and LOB flags. It also carries caching settings.
 * createQuery builds a DBQuery from a parameter object.
 */
package zt.verip.sql.sql;

public abstract interface SQL
{
  public abstract String getContext();

  public abstract String getSQL();

  public abstract DBQuery createQuery(Object param);

  public abstract int getReturnObjectLength();

  public abstract Class<?> getReturn(int objIndex);

  public abstract String table(int index);

  public abstract int getObjectIndex(String table);

  public abstract int getParamLength();

  public abstract String getParam(int index);

  public abstract int getParamType(int index);

  public abstract String getParamProp(int index);

  public abstract boolean isLob(int index);

  public abstract boolean isAllowCache();

  public abstract long getCacheTimeout();

  public abstract int getMaxCachePage();

  public abstract String getCacheName();
}
