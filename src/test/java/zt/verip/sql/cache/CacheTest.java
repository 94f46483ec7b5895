/*
 * Exercises default caches made through CacheManager: eviction when full, the errors for size,
 * duplicate and missing keys, replacing the least-used entry, and removal of expired entries by
 * the manager's sweep. The short sleeps give entries distinct access times, and the eviction
 * choices depend on those times.
 */
package zt.verip.sql.cache;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CacheTest {
	static DefaultCacheObject<String> obj(String s) {
		return new DefaultCacheObject<String>(s);
	}

	@Test
	void fullCacheDropsTheLongestIdleHalfThenRefuses() throws Exception {
		ICache c = CacheManager.getInstance().createDefaultCache("test_full", 4);
		assertInstanceOf(DefaultCache.class, c);
		for (String k : new String[] { "a", "b", "c", "d" }) {
			c.addObject(k, obj(k));
			Thread.sleep(5);
		}
		// Reading c and then d leaves a and b idle the longest, so adding e to the full cache of
		// four drops those two.
		c.getObject("c");
		Thread.sleep(5);
		c.getObject("d");
		c.addObject("e", obj("e"));
		assertFalse(c.hasObject("a"));
		assertFalse(c.hasObject("b"));
		assertTrue(c.hasObject("c") && c.hasObject("d") && c.hasObject("e"));

		ICache one = CacheManager.getInstance().createDefaultCache("test_one", 1);
		one.addObject("x", obj("x"));
		// With room for one entry, a second key is refused with an exception rather than evicting
		// anything.
		assertThrows(ExceedMaxCacheSizeException.class, () -> one.addObject("y", obj("y")));
		assertThrows(DuplicateKeyException.class, () -> one.addObject("x", obj("x")));
		assertThrows(ObjectNotFoundException.class, () -> one.updateObject("nope", obj("n")));
	}

	@Test
	void inertObjectIsReplaced() throws Exception {
		ICache c = CacheManager.getInstance().createDefaultCache("test_inert", 2);
		c.addObject("p", obj("p"));
		c.addObject("q", obj("q"));
		Thread.sleep(5);
		// q is read and p never is, so p is the inert entry that r displaces.
		c.getObject("q");
		c.getObject("q");
		c.addObjectByRemoveInertObject("r", obj("r"));
		assertFalse(c.hasObject("p"));
		assertTrue(c.hasObject("q") && c.hasObject("r"));
	}

	@Test
	void expiredObjectsAreCleared() throws Exception {
		ICache c = CacheManager.getInstance().createDefaultCache("test_expire", 5);
		DefaultCacheObject<String> old = obj("old");
		// An expire time already in the past makes the manager's sweep drop this entry, while
		// kept, left with its default, stays.
		old.setCachedExpireTime(System.currentTimeMillis() - 1);
		c.addObject("old", old);
		c.addObject("kept", obj("kept"));
		CacheManager.getInstance().clearExpireCacheObject();
		assertFalse(c.hasObject("old"));
		assertTrue(c.hasObject("kept"));
	}
}
