package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBObjectManager;

public class EntityCrudTest {
	@BeforeAll
	static void setUp() throws Exception {
		Db.register("pg", new String[] { "t_person" }, Person.class);
	}

	@Test
	void createThenFind() {
		DBObjectManager m = DBContext.createDBFactory("default").createManager();
		Person p = new Person(1, "Ann");
		p.setNote("a long note");
		m.create(p);
		Person f = m.find(1, Person.class);
		assertEquals("Ann", f.getName());
		assertEquals("a long note", f.getNote());
	}
}
