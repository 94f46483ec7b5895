/*
 * Clears the caches that belong to mapped tables, so cached objects and lists are not served after
 * the table's data changes. The static method finds the table from the entity class's Table
 * annotation and clears its object caches, its registered list caches and one shared default list
 * cache. An instance holds a context name and table names, and adapter() removes the object caches
 * and list caches of each named table. Object caches are looked up under two key forms, the table
 * name followed by the context, with or without "____" between them, so both are handled.
 */
package zt.verip.sql.sql.config;

import java.util.List;

import zt.verip.sql.cache.CacheManager;
import zt.verip.sql.cache.ICache;
import zt.verip.sql.cache.ICacherAdapter;

public class TableCacheClearAdapter implements ICacherAdapter {
  private String [] tcs = null;
  private String contextName = "default";
  private CacheManager cm = CacheManager.getInstance();
  /**
   * An empty annotation name falls back to the class's simple name, and an empty context falls
   * back to "default". The object-cache keys use the table name from the configuration found by
   * that name.
   */
  public static void clearCacheWithEntityClass(Class<?> c){
    CacheManager cmc = CacheManager.getInstance();
    try {
      // If the annotation is missing or no table is found, the resulting exception is caught by
      // the outer catch, and only the shared list cache below is cleared.
      zt.verip.sql.sql.Table tnb = c.getAnnotation(zt.verip.sql.sql.Table.class);
      String name = tnb.name();
      if ("".equals(name))
        name = c.getSimpleName();
      String ctn = tnb.context();
      if ("".equals(ctn))
        ctn = "default";
      Table tb = Context.getInstance().getFactory(ctn).getTableByTableName(name);
      try {
        String key = "ZT_TABLE_CACHE_OBJECTS_" + tb.getTableName() +
            "____" + ctn;
        ICache ic = cmc.getCache(key);
        if (ic != null) {
          ic.clear();
        }
      }
      catch (Throwable ex) {
      }
      try {
        String key = "ZT_TABLE_CACHE_OBJECTS_" + tb.getTableName() +
            ctn;
        ICache ic = cmc.getCache(key);
        if (ic != null) {
          ic.clear();
        }
      }
      catch (Throwable ex) {
      }
      List<String> cl = tb.getListCaches();
      for (String cacheName : cl) {
        try {
          ICache ic = cmc.getCache(cacheName);
          if (ic != null) {
            ic.clear();
          }
        }
        catch (Throwable tx) {
        }
      }
    } catch (Throwable e) {
    }
    // The shared default list cache is cleared on every call, even when the table could not be
    // resolved.
    try {
      ICache ic = cmc.getCache("JTRIP_DEFAULT_LIST_CACHE");
      if (ic != null) {
        ic.clear();
      }
    }
    catch (Throwable e) {
    }

  }
  /**
   * The names are copied, so later changes to the caller's array do not change which tables get
   * cleared.
   */
  public TableCacheClearAdapter(String ... tables) {
    if (tables != null) {
      tcs = new String[tables.length];
      System.arraycopy(tables, 0, tcs, 0, tables.length);
    }
  }
  
  public TableCacheClearAdapter(String context,String ... tables) {
    this.contextName = context;
    if(tables != null){
        tcs = new String[tables.length];
        System.arraycopy(tables, 0, tcs, 0, tables.length);    
    }
  }
  
  @Override
  public void adapter() {
	  try{
	      for(String tb : tcs){
	          Table t = Context.getInstance().getFactory(contextName).getTableByTableName(tb);
	          if(t == null) continue; // an unknown name leaves the later tables still to clear
	          try{
	        	  cm.removeCache("ZT_TABLE_CACHE_OBJECTS_" + t.getTableName() +
	                      contextName);
	          }catch(Exception ex){}
	          try{
	        	  cm.removeCache("ZT_TABLE_CACHE_OBJECTS_" + t.getTableName() +
	                      "____" + contextName);
	          }catch(Exception ex){}

	          // removeCache on list caches has no catch of its own here, so an exception ends the
	          // loop for all remaining tables through the outer catch.
	          for(String cn : t.getListCaches()){
	        	  cm.removeCache(cn);
	          }
	      }
	  }catch(Throwable ex){
		  ex.printStackTrace();
	  }
      
  }
}
