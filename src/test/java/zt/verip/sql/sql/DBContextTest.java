/*
 * Checks that concurrent first requests for one factory name all receive the same
 * DBObjectManagerFactory instance, and then closes that factory.
 */
package zt.verip.sql.sql;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import zt.verip.sql.sql.config.ParseEntity;

public class DBContextTest {
	@Test
	void threadsAskingAtOnceForOneNewNameShareOneFactory() throws Exception {
		new ParseEntity();
		int n = 8;
		// The barrier holds all eight tasks until each is ready, so their createDBFactory calls
		// overlap instead of running one after another.
		CyclicBarrier start = new CyclicBarrier(n);
		ExecutorService threads = Executors.newFixedThreadPool(n);
		List<Future<DBObjectManagerFactory>> got = new ArrayList<Future<DBObjectManagerFactory>>();
		for (int i = 0; i < n; i++) {
			got.add(threads.submit(() -> {
				start.await();
				return DBContext.createDBFactory("race");
			}));
		}
		DBObjectManagerFactory first = got.get(0).get();
		for (Future<DBObjectManagerFactory> f : got) {
			assertSame(first, f.get());
		}
		threads.shutdown();
		first.closeAll();
	}
}
