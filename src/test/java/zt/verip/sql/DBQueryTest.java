/*
 * Runs DBQuery against live databases. Item.load fills t_item, and t_tag and t_scratch are
 * recreated once before all tests. Plain managers read straight from the database. Cached managers
 * may hand back the very same DataList object, so several tests change a table behind the library
 * with Db.exec. They then use assertSame or a stale count to prove a result came from the cache,
 * and a related write or a TableCacheClearAdapter to prove it was dropped.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zt.verip.commons.core.DataList;
import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.Complex;
import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBQuery;
import zt.verip.sql.sql.DateType;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.ParamSetter;
import zt.verip.sql.sql.Query;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.config.TableCacheClearAdapter;

public class DBQueryTest {
	/**
	 * A minimal entity on t_tag with an int key and a 20-character label, used by the cache and
	 * complex-query tests.
	 */
	@Table(name = "t_tag")
	public static class Tag {
		@PK
		@Column(field = "tid", type = "int", allowNull = false)
		private Integer tid;
		@Column(field = "label", type = "varchar", length = 20)
		private String label;

		public Tag() {
		}

		public Tag(Integer tid, String label) {
			this.tid = tid;
			this.label = label;
		}

		public Integer getTid() {
			return tid;
		}

		public void setTid(Integer tid) {
			this.tid = tid;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	@BeforeAll
	static void setUp() throws Exception {
		Item.load();
		// register drops t_tag first, so ParseEntity builds it anew from the annotations before
		// any test inserts into it.
		Db.register("pg", new String[] { "t_tag" }, Tag.class);
		Db.exec("pg", "drop table if exists t_scratch", "create table t_scratch (n int)");
	}

	static DBObjectManager plain() {
		return DBContext.createDBFactory("default").createManager();
	}

	static DBObjectManager cached() {
		return DBContext.createDBFactory("default").createCachedManager();
	}

	@Test
	void listMapsColumnsIntoSetters() throws Exception {
		DataList<?> l = plain().createDBQuery("select * from t_item order by id", Item.class).getList();
		assertEquals(5, l.size());
		Item a = (Item) l.get(0);
		assertEquals("apple", a.getName());
		assertEquals(Integer.valueOf(10), a.getQty());
		assertEquals(Double.valueOf(1.5), a.getPrice());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-01"), a.getMade());
		// count(*) is aliased as qty so the count lands in setQty; the first group in cat order
		// has two rows.
		Item fruit = (Item) plain().createDBQuery("select cat, count(*) as qty from t_item group by cat order by cat", Item.class)
				.getObject();
		assertEquals(Integer.valueOf(2), fruit.getQty());
	}

	@Test
	void pageGivesTotalAndThatPagesRows() {
		// Page 2 of size 2 over five rows gives rows 3 and 4, and the total page count is 3, five
		// divided by two rounded up.
		DataList<?> l = plain().createDBQuery("select * from t_item order by id", Item.class).getList(2, 2);
		assertEquals(5, l.getTotalRecord());
		assertEquals(3, l.getTotalPage());
		assertEquals(2, l.size());
		assertEquals(3, ((Item) l.get(0)).getId());
		// A page past the end falls back to the last page: page 9 of size 2 becomes page 3, which
		// holds only row 5.
		DataList<?> last = plain().createDBQuery("select * from t_item order by id", Item.class).getList(9, 2);
		assertEquals(1, last.size());
		assertEquals(5, ((Item) last.get(0)).getId());
	}

	@Test
	void paramsAndRowMappingAndObject() throws Exception {
		DBQuery q = plain().createDBQuery("select * from t_item where cat = ? and qty > ? order by id", Item.class);
		// Parameters are numbered from 1, and setParam returns the query so calls chain.
		q.setParam(1, "veg").setParam(2, 4);
		assertEquals(2, q.getList().size());

		DBQuery d = plain().createDBQuery("select name from t_item where made < ? order by id");
		// DateType.DATE chooses how the Date is bound; apple and banana are the only rows made
		// before 2020-03-01.
		d.setParam(1, new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-01"), DateType.DATE);
		// A row mapping replaces class mapping, so the list holds what the lambda returns, here
		// plain strings.
		d.setRowMapping(rs -> rs.getString(1));
		assertEquals(List.of("apple", "banana"), d.getList());

		// With neither a class nor a mapping, getObject gives the row as a Map.
		Map<?, ?> row = (Map<?, ?>) plain().createDBQuery("select name from t_item where id = ?").setParam(1, 4).getObject();
		assertEquals("daikon", row.values().iterator().next());
	}

	@Test
	void executeForUpdateReturnsTheCount() {
		// executeForUpdate returns the affected row count; the delete removes the one row just
		// inserted, giving 1.
		assertEquals(1, plain().createDBQuery("insert into t_scratch values (?)").setParam(1, 1).executeForUpdate());
		assertEquals(1, plain().createDBQuery("delete from t_scratch").executeForUpdate());
	}

	@Test
	void cachedListsComeFromTheCacheUntilARelatedWrite() throws Exception {
		Db.exec("pg", "delete from t_tag", "insert into t_tag values (1, 'a')");
		String sql = "select * from t_tag order by tid";
		// relativeTables ties the cached list to t_tag, so writes on that table through the
		// library drop it.
		DataList<?> first = cached().createDBQuery(sql, Tag.class).relativeTables("t_tag").getList();
		// This insert goes around the library, so the next read must still be the very same cached
		// object.
		Db.exec("pg", "insert into t_tag values (2, 'behind')");
		assertSame(first, cached().createDBQuery(sql, Tag.class).relativeTables("t_tag").getList());

		// A create on t_tag through a cached manager clears the entry, so the fresh read sees rows
		// 1, 2 and 3.
		cached().create(new Tag(3, "c"));
		assertEquals(3, cached().createDBQuery(sql, Tag.class).relativeTables("t_tag").getList().size());

		DataList<?> again = cached().createDBQuery(sql, Tag.class).relativeTables("t_tag").getList();
		// The adapter names t_tag as the table to clear after the update, so the next read is a
		// new object.
		cached().createDBQuery("update t_tag set label = 'x'").executeForUpdate(new TableCacheClearAdapter(new String[] { "t_tag" }));
		assertNotSame(again, cached().createDBQuery(sql, Tag.class).relativeTables("t_tag").getList());
	}

	@Test
	void cachedPagesAreCutFromOneBigPage() throws Exception {
		// With bigpage 2, the first read fetches two pages at once, rows 1 to 4, and later pages
		// inside that block are cut from it.
		System.setProperty("entitylist.object.bigpage", "2");
		try {
			String sql = "select * from t_item where id > ? order by id";
			DataList<?> p1 = cached().createDBQuery(sql, Item.class).setParam(1, 0).getList(1, 2);
			assertEquals(5, p1.getTotalRecord());
			// Row 3 becomes 103 behind the cache. Page 2 still shows 3 and 4 from the block. Page
			// 3 lies outside it and is read fresh, where the new order 1, 2, 4, 5, 103 leaves 103
			// alone on that page.
			Db.exec("pg", "update t_item set id = id + 100 where id = 3");
			DataList<?> p2 = cached().createDBQuery(sql, Item.class).setParam(1, 0).getList(2, 2);
			assertEquals(3, ((Item) p2.get(0)).getId());
			assertEquals(4, ((Item) p2.get(1)).getId());
			DataList<?> p3 = cached().createDBQuery(sql, Item.class).setParam(1, 0).getList(3, 2);
			assertEquals(1, p3.size());
			assertEquals(103, ((Item) p3.get(0)).getId());
			// Here a page past the end gives an empty list, unlike the plain query, which falls
			// back to the last page.
			assertEquals(0, cached().createDBQuery(sql, Item.class).setParam(1, 0).getList(9, 2).size());
		} finally {
			System.clearProperty("entitylist.object.bigpage");
			// Moves the row back so t_item keeps ids 1 to 5 for the other tests.
			Db.exec("pg", "update t_item set id = id - 100 where id = 103");
		}
	}

	@Test
	void cachedListsWithoutExpiryStayCached() throws Exception {
		// With maxcachetime -1 the entry does not expire, so the third read is still the first
		// object.
		System.setProperty("entitylist.object.maxcachetime", "-1");
		try {
			Db.exec("pg", "delete from t_tag", "insert into t_tag values (1, 'a')");
			String sql = "select * from t_tag where tid > 0 order by tid";
			DataList<?> first = cached().createDBQuery(sql, Tag.class).getList();
			cached().createDBQuery(sql, Tag.class).getList();
			assertSame(first, cached().createDBQuery(sql, Tag.class).getList());

			// The paged read cached before the insert still gives one row after it, so paged
			// results are cached as well.
			cached().createDBQuery(sql, Tag.class).getList(1, 2);
			Db.exec("pg", "insert into t_tag values (2, 'b')");
			cached().createDBQuery(sql, Tag.class).getList(1, 2);
			assertEquals(1, cached().createDBQuery(sql, Tag.class).getList(1, 2).size());
		} finally {
			System.clearProperty("entitylist.object.maxcachetime");
		}
	}

	/**
	 * The setter's unique key is the bound category, so results for fruit and veg are cached under
	 * different keys.
	 */
	static ParamSetter catSetter(String cat) {
		return new ParamSetter() {
			public void setParam(PreparedStatement ps) throws SQLException {
				ps.setString(1, cat);
			}

			public String getUniqueKey() {
				return cat;
			}
		};
	}

	@Test
	void cachedResultsAreKeptApartByContextSetterAndMapping() throws Exception {
		DBObjectManager maria = DBContext.createDBFactory("maria").createCachedManager();
		// The same SQL is cached first on the default context; the maria manager must still run it
		// on MariaDB, so the context is part of the cache key.
		cached().createDBQuery("select version()", Query.STRING_MAP).getObject();
		assertTrue(((String) maria.createDBQuery("select version()", Query.STRING_MAP).getObject()).contains("MariaDB"));

		Db.register("maria", new String[] { "t_maria_person" }, RegistrationTest.MariaPerson.class);
		// A table of the same name exists on PostgreSQL, and after a create through maria's
		// manager the maria count reads 1, not a cached 0.
		Db.exec("pg", "drop table if exists t_maria_person", "create table t_maria_person (id int)");
		String count = "select count(*) from t_maria_person";
		assertEquals(0, cached().createDBQuery(count, Query.INT_MAP).relativeTables("t_maria_person").getObject());
		assertEquals(0, maria.createDBQuery(count, Query.INT_MAP).relativeTables("t_maria_person").getObject());
		RegistrationTest.MariaPerson p = new RegistrationTest.MariaPerson();
		p.setId(1);
		maria.create(p);
		assertEquals(1, maria.createDBQuery(count, Query.INT_MAP).relativeTables("t_maria_person").getObject());

		String byCat = "select name from t_item where cat = ? order by id";
		assertEquals(List.of("apple", "banana"), cached().createDBQuery(byCat, Query.STRING_MAP, catSetter("fruit")).getList());
		assertEquals(List.of("carrot", "daikon", "eggplant"),
				cached().createDBQuery(byCat, Query.STRING_MAP, catSetter("veg")).getList());

		// Same SQL, two result shapes: an Item list and a string list must not share a cache
		// entry.
		String first = "select name from t_item where id = 1";
		assertEquals("apple", ((Item) cached().createDBQuery(first, Item.class).getList().get(0)).getName());
		assertEquals(List.of("apple"), cached().createDBQuery(first, Query.STRING_MAP).getList());
	}

	@Test
	void complexQueryFillsOneObjectOfEachClass() throws Exception {
		Db.exec("pg", "delete from t_tag", "insert into t_tag values (2, 'yellow')");
		// Each row fills one object of each class, reached through getOa and getOb; only item 2
		// matches tag 2.
		DataList<?> l = cached().createComplexDBQuery("select i.name, t.label from t_item i, t_tag t where i.id = t.tid",
				Item.class, Tag.class).getList();
		Complex c = (Complex) l.get(0);
		assertEquals("banana", ((Item) c.getOa()).getName());
		assertEquals("yellow", ((Tag) c.getOb()).getLabel());
	}
}
