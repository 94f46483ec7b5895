/*
 * Exercises the entity layer against t_person and a few other mapped tables: plain and cached
 * managers doing create, find, update and delete, transactions run through DBAction.Exec with
 * their cache objects, write events, default filling, update flags under threads, value binding
 * and generated SQL. clear() issues a delete on t_person before each test, so row counts start
 * from zero. The cache lifetime setting and the deferred constraint are shared state, so the tests
 * that change them undo the change in a finally block. Person, FileRow, Defaults and NoKey are the
 * mapped classes written and read.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zt.verip.commons.events.Event;
import zt.verip.commons.events.EventCenter;
import zt.verip.sql.cache.CacheManager;
import zt.verip.sql.cache.ICache;
import zt.verip.sql.cache.RefCacheManager;
import zt.verip.sql.config.TripConfigFactory;
import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.DBAction;
import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBEvent;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.JTrip;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.SQL;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.TripSQLException;
import zt.verip.sql.sql.config.Context;
import zt.verip.sql.sql.config.GeneralParamSetter;
import zt.verip.sql.sql.config.StandardSQLQuery;
import zt.verip.sql.sql.config.TableCacheClearAdapter;
import zt.verip.sql.sql.spi.EntityNotFoundException;
import zt.verip.sql.sql.spi.TempCacheObject;
import zt.verip.sql.sql.spi.UpateFlagCache;

public class EntityCrudTest {
	@BeforeAll
	static void setUp() throws Exception {
		Db.register("pg", new String[] { "t_person" }, Person.class);
	}

	@BeforeEach
	void clear() throws Exception {
		// Row counts below assume an empty table: actionCommitsAllOrNothing expects exactly 2 rows
		// after writing ids 10 and 11.
		Db.exec("pg", "delete from t_person");
	}

	/**
	 * Row count of t_person, used to tell committed inserts from rolled-back ones.
	 */
	static long rows() throws Exception {
		return Db.scalar("select count(*) from t_person");
	}

	@Test
	void createThenFind() {
		DBObjectManager m = DBContext.createDBFactory("default").createManager();
		Person p = new Person(1, "Ann");
		p.setNote("a long note");
		// note is mapped as a text LOB, so this round trip covers the LOB path as well as the
		// plain columns.
		m.create(p);
		Person f = m.find(1, Person.class);
		assertEquals("Ann", f.getName());
		assertEquals("a long note", f.getNote());
	}

	@Test
	void plainManagerFindsUpdatesAndDeletes() {
		DBObjectManager m = DBContext.createDBFactory("default").createManager();
		Date born = new Date(86400000L * 10000 + 3723000L);
		Person p = new Person(2, "Bob");
		p.setBorn(born);
		m.create(p);
		Person f = m.find(2, Person.class);
		assertEquals(Integer.valueOf(2), f.getId());
		// Date equality compares milliseconds, so the datetime column must return the exact
		// instant stored.
		assertEquals(born, f.getBorn());
		assertNull(f.getNote());

		p.setName("Bobby");
		m.update(p);
		assertEquals("Bobby", m.find(2, Person.class).getName());
		m.delete(p);
		// After delete, find reports the absence by throwing EntityNotFoundException rather than
		// returning null.
		assertThrows(EntityNotFoundException.class, () -> m.find(2, Person.class));
	}

	@Test
	void cachedManagerServesFromCacheUntilItsOwnWritesOrItsTime(@TempDir Path tmp) throws Exception {
		DBObjectManager m = DBContext.createDBFactory("default").createCachedManager();
		m.create(new Person(3, "Cy"));
		Person first = m.find(3, Person.class);
		// This change bypasses the manager, so its cache still holds the object created above.
		Db.exec("pg", "update t_person set name = 'behind' where id = 3");
		// assertSame shows the cached manager returns the very instance it cached, without reading
		// the row again.
		assertSame(first, m.find(3, Person.class));
		assertEquals("Cy", m.find(3, Person.class).getName());

		Person changed = new Person(3, "Cyd");
		// An update through the manager itself replaces the cached entry, so the next find sees
		// Cyd.
		m.update(changed);
		assertEquals("Cyd", m.find(3, Person.class).getName());
		m.delete(changed);
		// Delete through the manager leaves no cached entry behind, so find throws just as the
		// plain manager does.
		assertThrows(EntityNotFoundException.class, () -> m.find(3, Person.class));

		// A lifetime of 1 second: the 1500 ms sleep outlasts it, so the last find reloads the row
		// and sees the outside change to later.
		maxCacheTime(tmp, "1");
		try {
			m.create(new Person(4, "Cal"));
			m.find(4, Person.class);
			Db.exec("pg", "update t_person set name = 'later' where id = 4");
			Thread.sleep(1500);
			assertEquals("later", m.find(4, Person.class).getName());
		} finally {
			// Runs even when an assertion fails, so later tests get cached objects with no expiry
			// again.
			maxCacheTime(tmp, "");
		}
	}

	/** Sets the lifetime in seconds of t_person's cached objects; "" leaves them no expiry. */
	static void maxCacheTime(Path dir, String seconds) throws Exception {
		Path f = dir.resolve("expire.xml");
		Files.writeString(f, "<jtrip><global name=\"default.t_person.object.maxcachetime\" value=\"" + seconds + "\"/></jtrip>");
		TripConfigFactory.addConfig(f.toString());
	}

	@Test
	void cachedManagerWriteClearsTheTablesListCaches() throws Exception {
		DBObjectManager m = DBContext.createDBFactory("default").createCachedManager();
		String sql = "select * from t_person order by id";
		m.create(new Person(40, "Di"));
		assertEquals(1, m.createDBQuery(sql, Person.class).relativeTables("t_person").getList().size());
		Db.exec("pg", "insert into t_person (id, name) values (41, 'behind')");
		// The outside insert of id 41 is not seen: the same SQL is answered from the cached list,
		// still of size 1.
		assertEquals(1, m.createDBQuery(sql, Person.class).relativeTables("t_person").getList().size());
		m.create(new Person(42, "Dot"));
		// A create through the cached manager clears the lists tied to t_person by relativeTables,
		// so the query runs again and finds ids 40, 41 and 42.
		assertEquals(3, m.createDBQuery(sql, Person.class).relativeTables("t_person").getList().size());
		DBQuery adapted = m.createDBQuery("select * from t_person where id = ?", Person.class,
				new TableCacheClearAdapter(new String[] { "t_person" }));
		assertEquals("Di", ((Person) adapted.setParam(1, 40).getObject()).getName());
	}

	@Test
	void actionCommitsAllOrNothing() throws Exception {
		// execute hands the lambda a manager bound to one transaction on the default context; its
		// rows and the cache objects added to it apply together on commit.
		DBAction.Exec.execute(dbom -> {
			dbom.create(new Person(10, "A"));
			dbom.create(new Person(11, "B"));
			dbom.getTransaction().addCacheObject(new TempCacheObject("tx_test_cache", 0, "k", "kept"));
		}, "default");
		assertEquals(2, rows());
		ICache cache = CacheManager.getInstance().getCache("tx_test_cache");
		assertEquals("kept", cache.getObject("k").getObject());

		assertThrows(TripSQLException.class, () -> DBAction.Exec.execute(dbom -> {
			dbom.create(new Person(12, "C"));
			dbom.getTransaction().addCacheObject(new TempCacheObject("tx_test_cache", 0, "lost", "x"));
			dbom.getTransaction().addCacheObject(new TempCacheObject("tx_test_cache", 1, "k", null));
			// Id 10 already exists, so this create fails on the primary key and the whole
			// transaction rolls back.
			dbom.create(new Person(10, "duplicate key"));
		}, "default"));
		// Still 2: Person 12, written earlier in the failed transaction, was rolled back with it.
		assertEquals(2, rows());
		// Neither queued cache change applies: lost was never added, and k survives although an
		// entry with a null value for it was queued.
		assertFalse(cache.hasObject("lost"));
		assertTrue(cache.hasObject("k"));

		// The same entry for k as in the failed transaction, committed alone, leaves k absent.
		DBAction.Exec.execute(dbom -> dbom.getTransaction().addCacheObject(new TempCacheObject("tx_test_cache", 1, "k", null)),
				"default");
		assertFalse(cache.hasObject("k"));
	}

	@Test
	void cachedWritesInATransactionReachTheCacheOnlyOnCommit() throws Exception {
		DBObjectManager m = DBContext.createDBFactory("default").createCachedManager();
		m.create(new Person(50, "Old"));
		assertThrows(TripSQLException.class, () -> DBAction.Exec.execute(dbom -> {
			dbom.create(new Person(51, "New"));
			dbom.update(new Person(50, "Changed"));
			// The thrown IllegalStateException aborts the transaction; the assertion expects
			// execute to surface the failure as a TripSQLException.
			throw new IllegalStateException("roll back");
		}, "default"));
		assertThrows(EntityNotFoundException.class, () -> m.find(51, Person.class));
		// The rolled-back update never reached the cache: m still returns Old for id 50, and id 51
		// does not exist.
		assertEquals("Old", m.find(50, Person.class).getName());

		Person committed = new Person(50, "Committed");
		DBAction.Exec.execute(dbom -> {
			dbom.update(committed);
			dbom.create(new Person(52, "Gone"));
			dbom.delete(new Person(52, "Gone"));
		}, "default");
		// After commit, the cache m reads from holds the exact object the transaction updated.
		assertSame(committed, m.find(50, Person.class));
		// Creating and deleting id 52 in one transaction leaves neither a row nor a cached object.
		assertThrows(EntityNotFoundException.class, () -> m.find(52, Person.class));
	}

	@Test
	void writesFireEvents() {
		List<Event> events = new ArrayList<Event>();
		// Events are collected from here on; the count below covers the three writes that follow.
		EventCenter.register(events::add);
		DBObjectManager m = DBContext.createDBFactory("default").createManager();
		Person p = new Person(20, "Ev");
		m.create(p);
		m.update(p);
		m.delete(p);
		assertEquals(3, events.size());
		// Events arrive in write order, each carrying the entity class under dbclass and the
		// written instance itself under dbobject.
		String[] acts = { DBEvent.OBJ_CREATE, DBEvent.OBJ_UPDATE, DBEvent.OBJ_DELETE };
		for (int i = 0; i < 3; i++) {
			assertEquals(acts[i], events.get(i).getAction());
			assertEquals(Person.class, events.get(i).getData("dbclass"));
			assertSame(p, events.get(i).getData("dbobject"));
		}
	}

	@Table(name = "t_defaults")
	public static class Defaults {
		@Column(allowNull = false)
		private Boolean active;
		@Column(allowNull = false, defaultValue = "12")
		private Integer count;
		@Column(allowNull = false, defaultValue = "none")
		private String label;
		@Column(defaultValue = "5")
		private Integer optional;

		public Boolean isActive() {
			return active;
		}

		public void setActive(Boolean active) {
			this.active = active;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public Integer getOptional() {
			return optional;
		}

		public void setOptional(Integer optional) {
			this.optional = optional;
		}
	}

	@Test
	void setDefaultFillsNullNotNullFields() {
		Defaults d = new Defaults();
		d.setLabel("given");
		// Only not-null fields still null are filled: active, with no defaultValue, becomes FALSE,
		// count takes 12, the given label is kept, and the nullable optional stays null despite
		// its defaultValue of 5.
		JTrip.setDefault(d);
		assertEquals(Boolean.FALSE, d.isActive());
		assertEquals(Integer.valueOf(12), d.getCount());
		assertEquals("given", d.getLabel());
		assertNull(d.getOptional());
	}

	@Test
	void updateFlagsHoldUnderConcurrentChecks() throws Exception {
		Person row = new Person(60, "Flag");
		RefCacheManager.updateUpdateFlag(row);
		UpateFlagCache.updateUpdateFlag(row);
		int n = 4;
		// The barrier holds all four workers until each is ready, so their checks overlap instead
		// of running one after another.
		CyclicBarrier start = new CyclicBarrier(n);
		ExecutorService threads = Executors.newFixedThreadPool(n);
		List<Future<List<Person>>> got = new ArrayList<Future<List<Person>>>();
		for (int i = 0; i < n; i++) {
			got.add(threads.submit(() -> {
				List<Person> seen = new ArrayList<Person>();
				start.await();
				for (int j = 0; j < 20000; j++) {
					Person p = new Person(60, "Flag");
					RefCacheManager.isUpdate(p);
					UpateFlagCache.isUpdate(p);
					// Every checked instance is kept so it can be checked again after all threads
					// finish.
					seen.add(p);
				}
				return seen;
			}));
		}
		for (Future<List<Person>> f : got) {
			for (Person p : f.get()) {
				// Each of the 80000 fresh instances (4 threads × 20000) must report no update in
				// both caches, although row, with the same id, was flagged before the threads
				// started.
				assertFalse(RefCacheManager.isUpdate(p));
				assertFalse(UpateFlagCache.isUpdate(p));
			}
		}
		threads.shutdown();
	}

	/**
	 * Mapped class whose Java types differ from their column types: a File for a bytea LOB, a
	 * String for a datetime and a Long for a date.
	 */
	@Table(name = "t_file_row")
	public static class FileRow {
		@PK
		@Column(field = "id", type = "int", allowNull = false)
		private Integer id;
		@Column(field = "data", type = "bytea", isLob = true)
		private File data;
		@Column(field = "at", type = "datetime")
		private String at;
		@Column(field = "day", type = "date")
		private Long day;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public File getData() {
			return data;
		}

		public void setData(File data) {
			this.data = data;
		}

		public String getAt() {
			return at;
		}

		public void setAt(String at) {
			this.at = at;
		}

		public Long getDay() {
			return day;
		}

		public void setDay(Long day) {
			this.day = day;
		}
	}

	@Test
	void fileAndTextOrNumberDatesAreBound(@TempDir Path tmp) throws Exception {
		Db.register("pg", new String[] { "t_file_row" }, FileRow.class);
		FileRow r = new FileRow();
		r.setId(1);
		r.setData(Files.write(tmp.resolve("data.bin"), new byte[] { 1, 2, 3 }).toFile());
		r.setAt("2020-01-02 03:04:05");
		// Epoch milliseconds of midnight 2020-03-04 in the JVM's time zone; the date column must
		// read back as that day.
		r.setDay(java.sql.Date.valueOf("2020-03-04").getTime());
		DBContext.createDBFactory("default").createManager().create(r);
		try (Connection c = Db.pg(); ResultSet rs = c.createStatement().executeQuery("select data, at, day from t_file_row")) {
			rs.next();
			// The bytes stored come from the file's contents, the three bytes written above.
			assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(1));
			// The String is stored as a timestamp; Timestamp.toString adds the .0 fraction.
			assertEquals("2020-01-02 03:04:05.0", rs.getTimestamp(2).toString());
			assertEquals("2020-03-04", rs.getDate(3).toString());
		}
	}

	@Test
	void aFailedCommitIsReported() throws Exception {
		// The unique constraint on name is deferred, so a duplicate name is detected only at
		// commit, not when the insert runs.
		Db.exec("pg", "alter table t_person add constraint u_person_name unique (name) deferrable initially deferred");
		try {
			DBObjectManager m = DBContext.createDBFactory("default").createManager();
			m.create(new Person(70, "Same"));
			assertThrows(TripSQLException.class, () -> m.create(new Person(71, "Same")));
			// The failed create left nothing behind; only id 70 remains.
			assertEquals(1, rows());
		} finally {
			Db.exec("pg", "alter table t_person drop constraint u_person_name");
		}
	}

	@Table(name = "t_no_key")
	public static class NoKey {
		@Column(field = "n", type = "int")
		private Integer n;
	}

	@Test
	void withoutAKeyDeleteAndUpdateAreRefused() throws Exception {
		Db.exec("pg", "drop table if exists t_no_key", "create table t_no_key (n int)", "insert into t_no_key values (1)",
				"insert into t_no_key values (2)");
		Db.register("pg", new String[0], NoKey.class);
		DBObjectManager m = DBContext.createDBFactory("default").createManager();
		NoKey k = new NoKey();
		assertThrows(TripSQLException.class, () -> m.delete(k));
		assertThrows(TripSQLException.class, () -> m.update(k));
		// 1 + 2 = 3: both rows are still present and unchanged, so neither refused call touched
		// the table.
		assertEquals(3, Db.scalar("select sum(n) from t_no_key"));
	}

	@Test
	void aQueryWithoutItsOwnConnectionUsesTheTransaction() {
		// One-element holder, since a local captured by the lambda cannot be reassigned.
		Person[] found = new Person[1];
		DBAction.Exec.execute(dbom -> {
			dbom.create(new Person(80, "Tx"));
			zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory("default").getTableByClassName(Person.class.getName());
			// The query is given dbom and null, and still finds id 80 before the transaction
			// commits, which another connection could not see.
			found[0] = (Person) new StandardSQLQuery(dbom, null, t.getFindSQL(), 80).getObject();
		}, "default");
		assertEquals("Tx", found[0].getName());
	}

	@Test
	void setterKeysTellParameterSetsApart() {
		SQL create = Context.getInstance().getFactory("default").getTableByClassName(Person.class.getName()).getCreateSQL();
		// Keys must keep parameter boundaries: id 1 with name 23 and id 12 with name 3 both join
		// to 123, yet their keys differ.
		assertNotEquals(new GeneralParamSetter(create, new Person(1, "23")).getUniqueKey(),
				new GeneralParamSetter(create, new Person(12, "3")).getUniqueKey());
	}
}
