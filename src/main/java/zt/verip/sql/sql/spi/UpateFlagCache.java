/*
 * Tracks, for each row key of the form context.table.primaryKey, whether the row changed since
 * each in-memory entity instance last asked. It also keeps per-table sets of identity hash codes
 * for entity instances whose cached references may be reused. updateUpdateFlag marks a row key as
 * updated and empties its record of instances already told. Each isUpdate call then returns true
 * the first time a given instance (with an optional key) asks, and records that instance so later
 * calls return false until the next mark. updateCacheRef, isCacheRefCanUsed and the clearRefCache
 * methods manage the reference sets under refcachelock, and feedStatus reports their sizes. All
 * state lives in one private singleton.
 */
package zt.verip.sql.sql.spi;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import zt.verip.commons.core.DataList;
import zt.verip.commons.management.VeripStatusWrapper;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.config.Context;

public class UpateFlagCache {
	/**
	 * The true flag makes this map access-ordered, so even get and containsKey reorder it; every
	 * access therefore goes through the synchronized wrapper, the per-row maps in flushed too.
	 */
	private Map<String, Integer> updates = Collections.synchronizedMap(new LinkedHashMap<String, Integer>(1000, .75f,
			true));
	/**
	 * Maps a row key to the packed instance keys (see intToLong) already told about that row's
	 * latest update; updateUpdateFlagLocalonly creates or empties each inner map, and isUpdate
	 * fills it.
	 */
	private Map<String, Map<Long, Integer>> flushed = Collections
			.synchronizedMap(new LinkedHashMap<String, Map<Long, Integer>>(1000, .75f, true));

	private UpateFlagCache() {
	}

	/**
	 * Prints the binary form, bit length and decimal value of two sample inputs and of their
	 * packed long, for inspecting intToLong by hand.
	 */
	public static void main(String[] args) throws Throwable {
		int i = -268435458;
		int u = 530120857;
		long uil = intToLong(i, u);
		System.out.println(Integer.toBinaryString(i) + "/" + Integer.toBinaryString(i).length() + "/" + i);
		System.out.println(Integer.toBinaryString(u) + "/" + Integer.toBinaryString(u).length() + "/" + u);
		System.out.println(Long.toBinaryString(uil) + "/" + Long.toBinaryString(uil).length() + "/" + uil);
		i = 1;
		u = 0;
		uil = intToLong(i, u);
		System.out.println(Integer.toBinaryString(i) + "/" + Integer.toBinaryString(i).length() + "/" + i);
		System.out.println(Integer.toBinaryString(u) + "/" + Integer.toBinaryString(u).length() + "/" + u);
		System.out.println(Long.toBinaryString(uil) + "/" + Long.toBinaryString(uil).length() + "/" + uil);

	}

	// packs |u| into the high 32 bits and |i| into the low 32 bits
	private static long intToLong(int i, int u) {
		// Taking abs before the int is widened keeps sign-extension bits out of the high half; for
		// example, i = 5 and u = 2 pack to (2 << 32) | 5 = 8589934597.
		long low = Math.abs(i);
		long high = Math.abs(u);
		high = high << 32;
		return high | low;
	}

	private static UpateFlagCache instance = new UpateFlagCache();

	/**
	 * Returns false when the class has no Table annotation, when the row was never marked, or when
	 * this instance has already seen the mark, and true otherwise; any failure also yields true.
	 */
	static public boolean isUpdate(Object entity) {
		try {
			zt.verip.sql.sql.Table tnb = entity.getClass().getAnnotation(zt.verip.sql.sql.Table.class);
			if (tnb == null)
				return false;
			String pk = null;
			// With u = 0 the key is just the absolute identity hash, so this overload and the
			// two-argument one given a null key record the same entry.
			long objkey = intToLong(System.identityHashCode(entity), 0);
			try {
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context())
						.getTableByClassName(entity.getClass().getName());
				pk = t.getPKString(entity);
				pk = tnb.context() + "." + t.getTableName() + "." + pk;
				if (!instance.updates.containsKey(pk)) {
					return false;
				}
				return instance.updates.containsKey(pk) && !instance.flushed.get(pk).containsKey(objkey);
			} finally {
				// The finally block runs after either return, so the instance is recorded as told
				// whenever the row has a flushed map; this is what makes a second call for the
				// same instance return false.
				if (instance.flushed.containsKey(pk)) instance.flushed.get(pk).put(objkey, 1);
			}
		} catch (Throwable e) {
		}
		return true;
	}

	static public boolean isUpdate(Object entity, Object key) {
		try {
			zt.verip.sql.sql.Table tnb = entity.getClass().getAnnotation(zt.verip.sql.sql.Table.class);
			if (tnb == null)
				return false;
			String pk = null;
			// The key's hash fills the high half, so the same instance queried under different
			// keys is tracked separately.
			long objkey = intToLong(System.identityHashCode(entity), key == null ? 0 : key.hashCode());
			try {
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context())
						.getTableByClassName(entity.getClass().getName());
				pk = t.getPKString(entity);
				pk = tnb.context() + "." + t.getTableName() + "." + pk;
				if (!instance.updates.containsKey(pk)) {
					return false;
				}
				return instance.updates.containsKey(pk) && !instance.flushed.get(pk).containsKey(objkey);
			} finally {
				try {
					// Unlike the one-argument form, a failure while recording is swallowed here,
					// so the value returned above still stands.
					if (instance.flushed.containsKey(pk)) instance.flushed.get(pk).put(objkey, 1);
				} catch (Throwable tx) {
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Delegates to updateUpdateFlagLocalonly with no further work.
	 */
	static public void updateUpdateFlag(Object entity) {
		updateUpdateFlagLocalonly(entity);
	}

	/**
	 * Marks the row as updated and resets its record of informed instances, so every instance,
	 * including those that saw an earlier update, gets true from isUpdate once more.
	 */
	static public void updateUpdateFlagLocalonly(Object entity) {
		try {
			zt.verip.sql.sql.Table tnb = entity.getClass().getAnnotation(zt.verip.sql.sql.Table.class);
			if (tnb == null)
				return;
			String pk = null;
			try {
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context())
						.getTableByClassName(entity.getClass().getName());
				pk = t.getPKString(entity);
				pk = tnb.context() + "." + t.getTableName() + "." + pk;
				instance.updates.put(pk, 1);
				if (instance.flushed.containsKey(pk)) {
					instance.flushed.get(pk).clear();
				} else {
					// The inner map is synchronized because isUpdate reads and writes it without
					// holding any other lock.
					instance.flushed.put(pk, Collections.synchronizedMap(new LinkedHashMap<Long, Integer>(10, .75f, true)));
				}
			} finally {
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true unless refobj is registered in its table's reference set and curobj's row is
	 * unchanged for this key; any failure returns true.
	 */
	static public boolean isUpdate(Object refobj, Object curobj, Object key) {
		try {
			boolean iscanuse = isCacheRefCanUsed(refobj);
			// This runs before the test, so the recording step inside isUpdate happens even when
			// iscanuse alone would decide the result.
			boolean isupdated = isUpdate(curobj, key);
			if (!iscanuse || isupdated) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable tx) {
			return true;
		}
	}

	/**
	 * Guards refcaches, which, unlike updates and flushed, is a plain LinkedHashMap.
	 */
	private Object refcachelock = new Object();
	/**
	 * Maps context.table to the identity hash codes of the instances registered by updateCacheRef.
	 */
	private Map<String, HashSet<Integer>> refcaches = new LinkedHashMap<String, HashSet<Integer>>();

	static public void clearRefCacheByObject(Object o) {
		try {
			if (o == null) return;
			Class<?> clz = o.getClass();
			clearRefCache(clz);
		} catch (Throwable tx) {
		}
	}

	/**
	 * Removes only this instance's identity hash from its table's set; unannotated classes and
	 * unregistered tables are left untouched.
	 */
	static public void clearRefCacheOneObject(Object o) {
		try {
			Class<?> clz = o.getClass();
			synchronized (instance.refcachelock) {
				zt.verip.sql.sql.Table tnb = clz.getAnnotation(zt.verip.sql.sql.Table.class);
				if (tnb == null) return;
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context() + "." + t.getTableName();
				if (instance.refcaches.containsKey(key)) {
					int objrefid = System.identityHashCode(o);
					instance.refcaches.get(key).remove(objrefid);
				}
			}
		} catch (Throwable tx) {
		}
	}

	/**
	 * Empties the table's set but keeps its entry, so feedStatus still counts that table.
	 */
	static public void clearRefCache(Class<?> clz) {
		try {
			synchronized (instance.refcachelock) {
				zt.verip.sql.sql.Table tnb = clz.getAnnotation(zt.verip.sql.sql.Table.class);
				if (tnb == null) return;
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context() + "." + t.getTableName();
				if (instance.refcaches.containsKey(key)) {
					instance.refcaches.get(key).clear();
				}
			}
		} catch (Throwable tx) {
		}
	}

	/**
	 * Unannotated classes always count as reusable, while null, an unregistered instance or any
	 * failure counts as not reusable.
	 */
	static public boolean isCacheRefCanUsed(Object curcacheobj) {
		try {
			if (curcacheobj == null) return false;
			Class<?> clz = curcacheobj.getClass();
			synchronized (instance.refcachelock) {
				zt.verip.sql.sql.Table tnb = clz.getAnnotation(zt.verip.sql.sql.Table.class);
				if (tnb == null)
					return true;
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context() + "." + t.getTableName();
				if (instance.refcaches.containsKey(key)) {
					int objrefid = System.identityHashCode(curcacheobj);
					if (instance.refcaches.get(key).contains(objrefid)) return true;
				}
			}
		} catch (Throwable tx) {
		}
		return false;
	}

	static public void feedStatus(VeripStatusWrapper sb) {
		try {
			synchronized (instance.refcachelock) {
				long c = 0;
				DataList<String> refcs = DataList.valueKeyOf(instance.refcaches);
				for (String s : refcs) {
					try {
						// A failure on one table skips only that table's size.
						c += instance.refcaches.get(s).size();
					} catch (Throwable tx) {
					}
				}
				sb.append("SQLReferenceCaches", refcs.size());
				sb.append("SQLReferenceSize", c);
			}
			// This is read outside refcachelock; the synchronized wrapper guards size() itself.
			sb.append("SQLUpdateFlagUpdates", instance.updates.size());
		} catch (Throwable tx) {
		}
	}

	static public void updateCacheRef(Object curcacheobj) {
		try {
			if (curcacheobj == null) return;
			Class<?> clz = curcacheobj.getClass();
			synchronized (instance.refcachelock) {
				zt.verip.sql.sql.Table tnb = clz.getAnnotation(zt.verip.sql.sql.Table.class);
				if (tnb == null)
					return;
				zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory(tnb.context()).getTableByClassName(clz.getName());
				String key = tnb.context() + "." + t.getTableName();
				// The first registration for a table creates its set; adding a hash that is
				// already present changes nothing.
				if (!instance.refcaches.containsKey(key)) {
					instance.refcaches.put(key, new HashSet<Integer>());
				}
				int objrefid = System.identityHashCode(curcacheobj);
				instance.refcaches.get(key).add(objrefid);
			}
		} catch (Throwable tx) {
		}
	}

}
