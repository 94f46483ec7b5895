package zt.verip.sql.sql;

public abstract interface SQL
{
  public abstract String getContext();

  public abstract String getSQL();

  public abstract DBQuery createQuery(Object paramObject);

  public abstract int getReturnObjectLength();

  public abstract Class<?> getReturn(int paramInt);

  public abstract String table(int paramInt);

  public abstract int getObjectIndex(String paramString);

  public abstract int getParamLength();

  public abstract String getParam(int paramInt);

  public abstract int getParamType(int paramInt);

  public abstract String getParamProp(int paramInt);

  public abstract boolean isLob(int paramInt);

  public abstract boolean isAllowCache();

  public abstract long getCacheTimeout();

  public abstract int getMaxCachePage();

  public abstract String getCacheName();
}
