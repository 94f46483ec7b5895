/*
 * Runs DBFinder and DBSearch queries against the five t_item rows loaded once by Item.load,
 * checking conditions, bound arguments, paging, grouped stats, built SQL and finders defined in
 * XML files. Expected ids follow from those rows; for example the veg rows are ids 3, 4 and 5.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zt.verip.commons.VeripException;
import zt.verip.commons.core.DataList;
import zt.verip.commons.core.DataOrderedMap;
import zt.verip.sql.finder.DBFinder;
import zt.verip.sql.finder.DBFinderFactory;
import zt.verip.sql.finder.DBSearch;

public class FinderTest {
	@BeforeAll
	static void setUp() throws Exception {
		Item.load();
	}

	static int[] ids(List<Item> items) {
		return items.stream().mapToInt(Item::getId).toArray();
	}

	/**
	 * Number of rows matched when autoCondition is the only condition on Item.
	 */
	static int count(String fields, int type, Object... values) {
		return DBFinder.get(Item.class).autoCondition(fields, type, values).getList().size();
	}

	@Test
	void autoConditionTypes() {
		assertEquals(3, count("cat", 0, "veg"));
		// Type 0 with a null value matches no row, whereas type 8 with null and type 5 with a
		// non-number, below, leave all five rows.
		assertEquals(0, count("cat", 0, (Object) null));
		assertEquals(2, count("cat", 1, "veg"));
		assertEquals(3, count("qty", 2, 5));
		assertEquals(4, count("qty", 3, 5));
		assertEquals(1, count("qty", 4, 5));
		assertEquals(2, count("qty", 5, 5));
		assertEquals(5, count("qty", 5, "not a number"));
		assertEquals(3, count("id", 6, 2, 4));
		assertEquals(2, count("name,cat", 7, "an"));
		assertEquals(5, count("name,cat", 8, (Object) null));
		assertEquals(2, count("id < 3", 9));
	}

	@Test
	void argumentsBindInFilterOrderAndPage() {
		// veg rows with qty above 4 are carrot (5) and daikon (7); eggplant (3) drops out, giving
		// ids 3 and 4.
		DBFinder<Item> f = DBFinder.get(Item.class).eqArgs("cat", "veg").gtArgs("qty", 4).queryBy("o", "name")
				.orderby("id");
		assertArrayEquals(new int[] { 3, 4 }, ids(f.getList()));
		// getList(page, size) counts pages from 1: page 2 of size 2 in id order holds ids 3 and 4,
		// while getTotalRecord still reports all 5 rows.
		DataList<Item> p = DBFinder.get(Item.class).orderby("id").getList(2, 2);
		assertEquals(5, p.getTotalRecord());
		assertArrayEquals(new int[] { 3, 4 }, ids(p));
	}

	@Test
	void statAndScalarLists() {
		DataList<DBStat> st = DBFinder.get(Item.class, "cat as key, count(*) as lvalue").groupby("cat").orderby("cat")
				.getStatList();
		assertEquals("veg", st.get(1).getKey());
		assertEquals(3, st.get(1).getLvalue());
		assertEquals(List.of(3, 5, 7), DBFinder.get(Item.class, "qty").filter("cat = 'veg'").orderby("qty").getIntList());
		// 10 + 20 + 5 + 7 + 3 = 45.
		assertEquals(45, DBFinder.get(Item.class, "sum(qty)").getLong());
	}

	@Test
	void searchOrGroupsAndSubqueries() {
		// The group opened by newParamArgs and closed by back is (cat = 'fruit' or qty < 4),
		// matching ids 1, 2 and 5; the price of 2.0 then keeps only eggplant, id 5.
		DBSearch<Item> s = DBSearch.get(Item.class).newParamArgs("cat = ?", "fruit").or("qty < ?").args(4).back()
				.eqArgs("price", 2.0).orderby("id");
		assertArrayEquals(new int[] { 5 }, ids(s.getList()));
		DBSearch<Item> o = DBSearch.get(Item.class).newParamArgs("cat = ?", "fruit").or("qty < ?").args(4).back()
				.orderby("id");
		assertArrayEquals(new int[] { 1, 2, 5 }, ids(o.getList()));

		// {0} takes the inner search's SQL, which yields id + 1 for fruit ids 1 and 2, so the
		// outer query selects ids 2 and 3.
		DBSearch<Item> sub = DBSearch.get(Item.class)
				.newParam("id in ({0})", DBSearch.get(Item.class, "id + 1").filter("cat = 'fruit'")).back().orderby("id");
		assertEquals("select * from t_item where ((id in (select id + 1 from t_item where ((cat = 'fruit'))))) order by id",
				sub.getSQL());
		assertArrayEquals(new int[] { 2, 3 }, ids(sub.getList()));

		DataList<DBStat> st = DBSearch.get(Item.class, "cat as key, count(*) as lvalue").groupby("cat").orderby("cat")
				.getStatList(2, 1);
		assertEquals("veg", st.get(0).getKey());
	}

	@Test
	void xmlFinderBuildsFromTheDataGiven() {
		DBFinderFactory.getInstance().loadFromDir(new File("src/test/resources/finders"));
		DataOrderedMap data = new DataOrderedMap();
		data.put("cat", "veg");
		data.put("minqty", "5");
		// items builds its conditions from the entries in data: veg with minqty 5 leaves carrot
		// and daikon.
		DBFinder<Item> f = DBFinderFactory.getInstance().getFinder("items").createFinder(data);
		assertArrayEquals(new int[] { 3, 4 }, ids(f.getList()));

		data.put("q", "dai");
		assertArrayEquals(new int[] { 4 }, ids(DBFinderFactory.getInstance().getFinder("items").<Item>createFinder(data).getList()));

		data.remove("minqty");
		data.remove("q");
		assertArrayEquals(new int[] { 3, 4, 5 },
				ids(DBFinderFactory.getInstance().getFinder("items").<Item>createFinder(data).getList()));

		data.remove("cat");
		// Without cat, createFinder fails with VeripException, while the definition named broken
		// yields no finder at all.
		assertThrows(VeripException.class, () -> DBFinderFactory.getInstance().getFinder("items").createFinder(data));
		assertNull(DBFinderFactory.getInstance().getFinder("broken"));
	}
}
