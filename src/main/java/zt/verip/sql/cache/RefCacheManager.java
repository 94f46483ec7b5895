/*
 * Tracks whether cached entity instances are still current, per database row and per table. Rows
 * are keyed as context.table.primary-key, built from the entity's Table annotation and its
 * configured table. updateUpdateFlag marks a row as changed, and each isUpdate call returns true
 * for an instance that has not yet seen that change, then records it as seen. Separately,
 * updateCacheRef registers an object's identity hash under context.table, and the clearRefCache
 * methods drop those registrations. All state lives in one private singleton reached through
 * static methods, and most failures are swallowed.
 */
package zt.verip.sql.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import zt.verip.commons.GlobalContext;
import zt.verip.commons.ZT;
import zt.verip.commons.core.DataList;
import zt.verip.commons.management.VeripStatusWrapper;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.config.Context;

public class RefCacheManager
{
	
	/**
	 * Access-ordered maps; a value's presence is the flag, and the stored value is always 1. The
	 * per-row maps in flushed are synchronized too, since several threads check one row at once.
	 */
	private Map<String, Integer> updates = Collections.synchronizedMap(new LinkedHashMap<String, Integer>(1000, 0.75f, true));
	
	/**
	 * Maps each row key to the packed codes of instances that have already seen the row's latest
	 * update. isUpdate reads this entry whenever updates holds the row.
	 */
	private Map<String, Map<Long, Integer>> flushed = Collections.synchronizedMap(new LinkedHashMap<String, Map<Long, Integer>>(1000, 0.75f, true));

	private RefCacheManager()
	{
		
	}
	
	/**
	 * Prints two sample int pairs and their packed long in binary, with digit counts and decimal
	 * values.
	 */
	public static void main(String[] args) throws Throwable
	{
		int a = 0xeffffffe;
		int b = 0x1f990099;
		long l = RefCacheManager.intToLong(a, b);
		System.out.println(Integer.toBinaryString(a)+"/"+Integer.toBinaryString(a).length()+"/"+a);
		System.out.println(Integer.toBinaryString(b)+"/"+Integer.toBinaryString(b).length()+"/"+b);
		System.out.println(Long.toBinaryString(l)+"/"+Long.toBinaryString(l).length()+"/"+l);

		a = 1;
		b = 0;
		l = RefCacheManager.intToLong(a, b);
		System.out.println(Integer.toBinaryString(a)+"/"+Integer.toBinaryString(a).length()+"/"+a);
		System.out.println(Integer.toBinaryString(b)+"/"+Integer.toBinaryString(b).length()+"/"+b);
		System.out.println(Long.toBinaryString(l)+"/"+Long.toBinaryString(l).length()+"/"+l);
	}
	
	// |b| in the high 32 bits, |a| in the low 32 bits
	private static long intToLong(int a, int b)
	{
		// Math.abs keeps each part non-negative, so la fills only the low 32 bits. For example,
		// a=1 and b=2 give (2<<32)|1 = 8589934593.
		long la = Math.abs(a);
		long lb = Math.abs(b);
		
		return (lb << 32) | la;
	}
	
	private static RefCacheManager instance = new RefCacheManager();
	
	public static boolean isUpdate(Object entity)
	{
		try
		{
			Table tnb = entity.getClass().getAnnotation(Table.class);
			if (tnb == null) { return false; }
			String pk = null;
			
			// Packs only the identity hash, so each entity instance counts as one observer of the
			// row.
			long objkey = intToLong(System.identityHashCode(entity), 0);
			
			try
			{
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(entity.getClass().getName());
				pk = t.getPKString(entity);
				pk = tnb.context()+"."+t.getTableName()+"."+pk;
				if (!instance.updates.containsKey(pk))
				{ return false; }
				
				// True only on this instance's first check after the row was flagged.
				if (instance.updates.containsKey(pk) && 
					!instance.flushed.get(pk).containsKey(objkey))
				{ return true; }
				else
				{ return false; }
			}
			finally
			{
				// Runs on every exit, marking this instance as having seen the update so its next
				// call returns false.
				if (instance.flushed.containsKey(pk))
				{
					instance.flushed.get(pk).put(objkey, 1);
				}
			}
		}
		catch (Throwable e)
		{
		}

		// Reached only after an exception, so any lookup failure is reported as updated.
		return true;
	}

	public static boolean isUpdate(Object entity, Object key)
	{
		try
		{
			Table tnb = entity.getClass().getAnnotation(Table.class);
			if (tnb == null) { return false; }
			String pk = null;
			
			// Mixes the key's hash into the high bits, so one instance checked under different
			// keys is tracked separately. A null key counts as 0, as in the one-argument form.
			long objkey = intToLong(System.identityHashCode(entity), (key==null) ? 0 : key.hashCode());
			
			try
			{
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(entity.getClass().getName());
				pk = t.getPKString(entity);
				pk = tnb.context()+"."+t.getTableName()+"."+pk;
				if (!instance.updates.containsKey(pk))
				{ return false; }
				
				if (instance.updates.containsKey(pk) && 
					!instance.flushed.get(pk).containsKey(objkey))
				{ return true; }
				else
				{ return false; }
			}
			finally
			{
				// Guarded on its own so that a failure while marking cannot replace the result
				// computed above.
				try
				{
					if (instance.flushed.containsKey(pk))
					{
						instance.flushed.get(pk).put(objkey, 1);
					}
				}
				catch (Throwable tx)
				{
					
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return true;
	}
	
	public static void updateUpdateFlag(Object entity)
	{
		updateUpdateFlagLocalonly(entity);
	}
	
	public static void updateUpdateFlagLocalonly(Object entity)
	{
		try
		{
			if (GlobalContext.getInstance().isDebug())
			{
				ZT.loga("ResetUpdateFlag: "+entity.getClass());
			}
			Table tnb = entity.getClass().getAnnotation(Table.class);
			if (tnb == null) { return; }
			String pk = null;
			
			try
			{
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(entity.getClass().getName());
				pk = t.getPKString(entity);
				pk = tnb.context()+"."+t.getTableName()+"."+pk;

				// Flags the row, then empties or creates its seen-map, so every instance gets true
				// from isUpdate again.
				instance.updates.put(pk, 1);
				if (instance.flushed.containsKey(pk))
				{
					instance.flushed.get(pk).clear();
				}
				else
				{
					instance.flushed.put(pk, Collections.synchronizedMap(new LinkedHashMap<Long,Integer>(10, 0.75f, true)));
				}
			}
			finally
			{
				
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false, meaning the cached copy may be reused, only when refobj is still registered
	 * and curobj has no unseen update for key. The inner isUpdate marks curobj as seen, and any
	 * failure yields true.
	 */
	public static boolean isUpdate(Object refobj, Object curobj, Object key)
	{
		try
		{
			boolean iscanuse = isCacheRefCanUsed(refobj);
			boolean isupdated = isUpdate(curobj, key);
			if (GlobalContext.getInstance().isDebug())
			{
				ZT.loga("CacheCanUse: "+iscanuse+"/Updated:"+isupdated+"/CLZ:"+curobj.getClass()+"/REF:"+refobj.getClass());
			}
			if (iscanuse && !isupdated)
			{
				return false;
			}
		}
		catch (Throwable tx)
		{
			
		}
		return true;
	}
	
	
	
	/**
	 * Guards refcaches, which unlike the two flag maps is not itself synchronized.
	 */
	private Object refcachelock = new Object();
	
	/**
	 * Maps each table key (context.table) to the identity hash codes of objects registered by
	 * updateCacheRef.
	 */
	private Map<String, HashSet<Integer>> refcaches = new LinkedHashMap<String, HashSet<Integer>>();
	
	public static void clearRefCacheByObject(Object o)
	{
		try
		{
			if (o == null)
			{
				return;
			}
			clearRefCache(o.getClass());
		}
		catch (Throwable tx)
		{
			
		}
	}

	public static void clearRefCacheOneObject(Object o)
	{
		try
		{
			Class<?> clz = o.getClass();
			synchronized (instance.refcachelock)
			{
				Table tnb = clz.getAnnotation(Table.class);
				if (tnb == null) { return; }
				
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context()+"."+t.getTableName();
				
				// Removes only this object's identity hash; the table's other registrations stay
				// usable.
				if (instance.refcaches.containsKey(key))
				{
					int objrefid = System.identityHashCode(o);
					instance.refcaches.get(key).remove(objrefid);
				}
			}
		}
		catch (Throwable tx)
		{
			
		}
	}
	
	public static void clearRefCache(Class<?> clz)
	{
		try
		{
			if (GlobalContext.getInstance().isDebug())
			{
				ZT.loga("ClearAllRefs: "+clz);
			}
			synchronized (instance.refcachelock)
			{
				Table tnb = clz.getAnnotation(Table.class);
				if (tnb == null) { return; }
				
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context()+"."+t.getTableName();
				
				if (instance.refcaches.containsKey(key))
				{
					// Empties the set but keeps the key, so feedStatus still counts the table.
					instance.refcaches.get(key).clear();
				}
			}
		}
		catch (Throwable tx)
		{
			
		}
	}

	public static boolean isCacheRefCanUsed(Object curcacheobj)
	{
		try
		{
			if (curcacheobj == null)
			{
				return false;
			}
			Class<?> clz = curcacheobj.getClass();
			synchronized (instance.refcachelock)
			{
				Table tnb = clz.getAnnotation(Table.class);
				// Classes without a Table annotation are never tracked, so they are always usable;
				// annotated objects need a registration.
				if (tnb == null) { return true; }
				
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context()+"."+t.getTableName();
				
				if (instance.refcaches.containsKey(key))
				{
					int objrefid = System.identityHashCode(curcacheobj);
					if (instance.refcaches.get(key).contains(objrefid))
					{
						return true;	
					}
				}
				
				return false;
			}
		}
		catch (Throwable tx)
		{
			
		}
		
		// Reached only when a lookup throws, so a failure denies reuse.
		return false;
	}

	public static void feedStatus(VeripStatusWrapper sb)
	{
		try
		{
			synchronized (instance.refcachelock)
			{
				
				long c = 0;
				// Sums the set sizes over the keys from DataList.valueKeyOf, skipping any set that
				// fails to read.
				DataList<String> refcs = DataList.valueKeyOf(instance.refcaches);
				for (String s : refcs)
				{
					try
					{
						c += instance.refcaches.get(s).size();
					}
					catch (Throwable tx) { }
				}
				
				sb.append("SQLReferenceCaches", refcs.size());
				sb.append("SQLReferenceSize", c);
				
			}
			// Read outside refcachelock, since updates is a synchronized map on its own.
			sb.append("SQLUpdateFlagUpdates", instance.updates.size());
		}
		catch (Throwable tx)
		{
			
		}
	}

	public static void updateCacheRef(Object curcacheobj)
	{
		try
		{
			if (curcacheobj == null)
			{
				return;
			}
			if (GlobalContext.getInstance().isDebug())
			{
				ZT.loga("AddRef: "+System.identityHashCode(curcacheobj) + "/"+curcacheobj.getClass());
			}
			Class<?> clz = curcacheobj.getClass();
			synchronized (instance.refcachelock)
			{
				Table tnb = clz.getAnnotation(Table.class);
				if (tnb == null) { return; }
				
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context()+"."+t.getTableName();
				
				// Creates the table's set lazily on its first registration.
				if (!instance.refcaches.containsKey(key))
				{
					instance.refcaches.put(key, new HashSet<Integer>());
				}
				
				int objrefid = System.identityHashCode(curcacheobj);
				instance.refcaches.get(key).add(objrefid);
			}
		}
		catch (Throwable tx)
		{
			
		}
	}
}
