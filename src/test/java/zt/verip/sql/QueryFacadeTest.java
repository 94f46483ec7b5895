/*
 * Checks the static JTrip query helpers and the Query builder against the t_item rows from
 * Item.load, covering typed lists, paging, scalars, DBStat rows, cache clearing, generated SQL and
 * DDL results. Inserts go to t_scratch2, so t_item stays fixed for every test.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zt.verip.commons.core.DataList;
import zt.verip.sql.sql.JTrip;
import zt.verip.sql.sql.Query;

public class QueryFacadeTest {
	@BeforeAll
	static void setUp() throws Exception {
		Item.load();
		Db.exec("pg", "drop table if exists t_scratch2", "create table t_scratch2 (n int)");
	}

	@Test
	void listFamilies() {
		DataList<Item> veg = JTrip.queryx("select * from t_item where cat = ? order by id", Item.class, "veg");
		assertEquals(3, veg.size());
		assertEquals("carrot", veg.get(0).getName());
		// Page 2 of size 2 in id order starts at id 3, while the total record count covers all 5
		// rows.
		DataList<Item> page = JTrip.queryx("select * from t_item order by id", Item.class, 2, 2, new Object[0]);
		assertEquals(5, page.getTotalRecord());
		assertEquals(3, page.get(0).getId());
		assertEquals(List.of("apple", "banana"),
				JTrip.querystring("select name from t_item where cat = ? order by id", Item.class, "fruit"));
		assertEquals(List.of(20, 10), JTrip.queryint("select qty from t_item where cat = ? order by qty desc", Item.class, "fruit"));
		assertEquals(List.of(5L), JTrip.querylong("select id from t_item where name = ?", Item.class, "eggplant"));
		assertEquals(List.of(0.5), JTrip.querydouble("select price from t_item where id = ?", Item.class, 2));
		assertEquals("daikon", JTrip.queryobject("select * from t_item where id = ?", Item.class, 4).getName());
	}

	@Test
	void scalarsAndStatsAndDdl() {
		assertEquals(45, JTrip.qlong("select sum(qty) from t_item", Item.class));
		assertEquals(2.0, JTrip.qdouble("select max(price) from t_item", Item.class));
		assertEquals("apple", JTrip.qstring("select min(name) from t_item", "default"));

		// The column aliases pick the DBStat fields to fill; for fruit: count 2, sum(qty) 10 + 20
		// = 30, avg(price) (1.5 + 0.5) / 2 = 1.0, min(name) apple.
		DataList<DBStat> st = JTrip.qstat("select cat as key, count(*) as lvalue, sum(qty) as lkey1, avg(price) as dvalue,"
				+ " min(name) as key2 from t_item group by cat order by cat", Item.class);
		assertEquals(2, st.size());
		DBStat fruit = st.get(0);
		assertEquals("fruit", fruit.getKey());
		assertEquals(2, fruit.getLvalue());
		assertEquals(30, fruit.getLkey1());
		assertEquals(1.0, fruit.getDvalue(), 1e-9);
		assertEquals("apple", fruit.getKey2());

		assertEquals(1, JTrip.ddl("insert into t_scratch2 values (?)", "default", 7));
		// A failing statement is reported as -1 rather than thrown.
		assertEquals(-1, JTrip.ddl("insert into no_such_table values (1)", "default"));
	}

	@Test
	void clearCachesDropsTheEntitysLists() {
		DataList<?> first = JTrip.query("select * from t_item where qty > ?", Item.class, 0);
		// Repeating the query with the same parameters returns the identical cached list instance.
		assertSame(first, JTrip.query("select * from t_item where qty > ?", Item.class, 0));
		JTrip.clearCaches(Item.class);
		assertNotSame(first, JTrip.query("select * from t_item where qty > ?", Item.class, 0));
	}

	@Test
	void queryBuilderClauses() {
		Query<Item> q = Query.get(Item.class).filter("cat = 'veg'").filter("qty > 3").orderby("qty desc");
		// Each filter is wrapped in parentheses and joined with and.
		assertEquals("select * from t_item where (cat = 'veg') and (qty > 3) order by qty desc", q.getSQL());
		DataList<Item> l = q.getList();
		// Of the veg rows only qty 5 and 7 exceed 3; descending order puts 7 first.
		assertEquals(7, l.get(0).getQty());
		assertEquals(2, l.size());
		assertEquals("daikon", Query.get(Item.class).filter("id = 4").getObject().getName());
		assertEquals("daikon", Query.get(Item.class).filter("id = 4").rowmapper(Item.class).getObject().getName());
		// Page 3 of size 2 holds only the fifth row.
		assertEquals(1, Query.get(Item.class).orderby("id").getList(3, 2).size());

		// Only veg has more than two rows.
		assertEquals(1, Query.get(Item.class, "cat").groupby("cat").having("count(*) > 2").getList().size());
		assertEquals(3, Query.get(Item.class, "count(*)").filter("cat = 'veg'").getInt());

		Query<Item> j = Query.get("select i.* from t_item i", Item.class).innerjoin("t_item k", "k.id = i.id + 1")
				.filter("k.cat = 'veg'");
		assertEquals("select i.* from t_item i inner join (t_item k) on ( (k.id = i.id + 1)) where (k.cat = 'veg')", j.getSQL());
		assertEquals(1, Query.get("insert into t_scratch2 values (1)").using("default").getDDL());
	}
}
