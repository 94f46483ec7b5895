/*
 * Runs the connection pools against PostgreSQL through Db. It covers the built-in pool's reuse,
 * growth and limit, a connection closed twice, rollback of uncommitted work, and pools that find a
 * data source in the in-memory naming service. setUp must run first: it recreates the empty t_pool
 * table the tests count and stores the server clock, which backends() uses to ignore connections
 * from earlier runs.
 */
package zt.verip.sql.sql.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import zt.verip.sql.Db;
import zt.verip.sql.JTripUtil;
import zt.verip.sql.sql.config.ParseEntity;

public class ConnectionPoolTest {
	@BeforeAll
	static void setUp() throws Exception {
		new ParseEntity();
		Db.exec("pg", "drop table if exists t_pool", "create table t_pool (id int)");
		// clock_timestamp() is the server's own time, so the later comparison with backend_start
		// does not depend on the test machine's clock.
		try (Connection c = Db.pg(); ResultSet rs = c.createStatement().executeQuery("select clock_timestamp()")) {
			rs.next();
			since = rs.getTimestamp(1);
		}
	}

	static Timestamp since;

	/** Backends the pool opened in this run: those of an earlier run may not be gone yet. */
	static int backends() throws Exception {
		try (Connection c = Db.pg(); PreparedStatement ps = c.prepareStatement(
				"select count(*) from pg_stat_activity where application_name = 'verip_pool' and backend_start >= ?")) {
			ps.setTimestamp(1, since);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	static int count(Connection c) throws Exception {
		try (ResultSet rs = c.createStatement().executeQuery("select count(*) from t_pool")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static InitialContext bindDataSource(Hashtable<String, String> env, String name) throws Exception {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setUrl(Db.PG);
		ds.setUser("postgres");
		InitialContext ctx = new InitialContext(env);
		ctx.bind(name, ds);
		return ctx;
	}

	@Test
	void builtInPoolReusesGrowsByIncAndRefusesPastMax() throws Exception {
		ConnectionPool pool = ConnectionPoolFactory.getInstance().getPool("pool");
		assertInstanceOf(ApplicationConnectionPool.class, pool);
		assertSame(Class.forName(JTripUtil.DEFAULT_POOL), pool.getClass());
		// A count of 1 before any request shows the pool opens a connection when it is created.
		assertEquals(1, backends());

		Connection c1 = pool.getConnection();
		c1.close();
		Connection c2 = pool.getConnection();
		// Closing hands the connection back, and the next request gets the same object.
		assertSame(c1, c2);

		Connection c3 = pool.getConnection();
		// c2 is still out when c3 is asked for, and the count jumps from 1 to 3, so the pool
		// opened two backends at once.
		assertEquals(3, backends());
		Connection c4 = pool.getConnection();
		Connection c5 = pool.getConnection();
		// c4 takes the spare third backend and c5 adds only one more, reaching four; with all four
		// out, the next request gives null.
		assertEquals(4, backends());
		assertNull(pool.getConnection());
		for (Connection c : new Connection[] { c2, c3, c4, c5 }) {
			c.close();
		}
		// getConnection(true) hands out a connection in auto-commit mode, whereas plain
		// getConnection() gives one with auto-commit off.
		assertTrue(pool.getConnection(true).getAutoCommit());
	}

	@Test
	void connectionClosedTwiceIsFreedOnce() throws Exception {
		ConnectionPool pool = ConnectionPoolFactory.getInstance().getPool("pool-return");
		Connection c = pool.getConnection();
		c.close();
		// The second close must do nothing; if the connection were freed twice, a and b could come
		// back as the same object.
		c.close();
		Connection a = pool.getConnection();
		Connection b = pool.getConnection();
		assertNotSame(a, b);
		a.close();
		b.close();
	}

	@Test
	void uncommittedWorkIsRolledBackWhenHandedBack() throws Exception {
		ConnectionPool pool = ConnectionPoolFactory.getInstance().getPool("pool-return");
		Connection c = pool.getConnection();
		assertFalse(c.getAutoCommit());
		c.createStatement().executeUpdate("insert into t_pool values (1)");
		c.close();
		Connection next = pool.getConnection();
		// Zero rows on the next connection shows the insert was rolled back when c was handed
		// back.
		assertEquals(0, count(next));
		next.close();
	}

	@Test
	void webLogicPoolUsesTheConfiguredNamingContext() throws Exception {
		// With the system property cleared, the pool's lookup can reach the in-memory name space
		// only if its own environment names that factory.
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "zt.verip.naming.MemoryContextFactory");
		bindDataSource(env, "jdbc/weblogic");

		ConnectionPool pool = ConnectionPoolFactory.getInstance().getPool("weblogic");
		// ctx is private, so reflection reads it to check the environment the pool built from its
		// settings.
		Field f = WebLogicConnectionPool.class.getDeclaredField("ctx");
		f.setAccessible(true);
		Hashtable<?, ?> used = ((Context) f.get(pool)).getEnvironment();
		assertEquals("t3://localhost:7001", used.get(Context.PROVIDER_URL));
		assertEquals("admin", used.get(Context.SECURITY_PRINCIPAL));
		assertEquals("secret", used.get(Context.SECURITY_CREDENTIALS));

		try (Connection c = pool.getConnection()) {
			assertFalse(c.getAutoCommit());
			assertEquals(0, count(c));
		}
	}

	@Test
	void tomcatAndJBossPoolsUseTheDefaultNamingContext() throws Exception {
		// No environment is passed here, so the system property is what selects the in-memory
		// factory; the finally block clears it for the other tests.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "zt.verip.naming.MemoryContextFactory");
		try {
			bindDataSource(null, "java:comp/env/jdbc/pg");
			for (String name : new String[] { "tomcat", "jboss" }) {
				ConnectionPool pool = ConnectionPoolFactory.getInstance().getPool(name);
				try (Connection c = pool.getConnection(true)) {
					assertTrue(c.getAutoCommit());
					assertEquals(0, count(c));
				}
			}
			assertInstanceOf(JBossConnectionPool.class, ConnectionPoolFactory.getInstance().getPool("jboss"));
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
