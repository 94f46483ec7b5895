/*
 * Checks the SQL layer's status report after cached work, and the background checker run through
 * SQLBackedTest, which a context shutdown stops together with the cache monitor thread. Sequence
 * values show how often each checker query ran.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.web.core.OmsContext;

public class StatusAndCheckerTest {
	static long value(String seq) throws Exception {
		// A sequence that nextval never touched reads 0 instead of its start value, so 1 means
		// exactly one call.
		return Db.scalar("select case when is_called then last_value else 0 end from " + seq);
	}

	static Thread thread(String name) {
		// Scans the live threads for the given name; null when none has it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		return null;
	}

	@Test
	void statusReportsCachesAfterCachedWork() throws Exception {
		Db.register("pg", new String[] { "t_person" }, Person.class);
		DBObjectManager m = DBContext.createDBFactory("default").createCachedManager();
		m.create(new Person(90, "St"));
		m.find(90, Person.class);

		String text = new SQLLayerStatus().getStatusText();
		// Each count must be at least 1 after one cached create and find.
		assertTrue(text.matches("(?s).*SQLReferenceCaches = [1-9].*"), text);
		assertTrue(text.matches("(?s).*SQLReferenceSize = [1-9].*"), text);
		assertTrue(text.matches("(?s).*SQLCacheCount = [1-9].*"), text);
		String xml = new SQLLayerStatus().getStatusXML();
		assertTrue(xml.matches(".*<item name=\"SQLReferenceCaches\" value=\"[1-9][0-9]*\"/>.*"), xml);
		assertTrue(xml.contains("<item name=\"SQLCacheCount\""), xml);
	}

	@Test
	void checkerRunsEachPairAndShutdownEndsItAndTheCacheMonitor() throws Exception {
		Db.exec("pg", "drop sequence if exists s_check_a", "drop sequence if exists s_check_b",
				"create sequence s_check_a", "create sequence s_check_b");
		System.setProperty("sqlbackedconfig",
				"default#select nextval('s_check_a')#default#select nextval('s_check_b')#maria");
		System.setProperty("sqlbackedcheckintv", "100");
		Thread checker = new Thread(new SQLBackedTest());
		checker.start();
		// Waits up to 100 × 50 ms = 5 s for the second query to run.
		for (int i = 0; i < 100 && value("s_check_b") == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, value("s_check_a"));
		assertEquals(1, value("s_check_b"));

		// Ensures the CacheManager exists before its monitor thread is looked up by name.
		zt.verip.sql.cache.CacheManager.getInstance();
		Thread monitor = thread("JTrip_CacheManager");
		assertTrue(monitor.isAlive());
		OmsContext.getContext().shutdown();
		checker.join(5000);
		monitor.join(5000);
		assertFalse(checker.isAlive());
		assertFalse(monitor.isAlive());
		// s_check_a still reads 1, so the first query ran only once before shutdown stopped the
		// checker.
		assertEquals(1, value("s_check_a"));
	}
}
