/*
 * Checks what registering a mapped class does to its table: an existing table gains the class's
 * missing columns and columns the class lacks are reported, a class bound to the maria context is
 * written and read there, and a nameless @Table maps to a table named after the class. It also
 * reads the generated insert, update, delete and find SQL from the default factory's
 * configuration.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.config.Context;

public class RegistrationTest {
	@Table(name = "t_grow")
	public static class Grow {
		@PK
		@Column(field = "id", type = "int", allowNull = false)
		private Integer id;
		@Column(field = "title", type = "varchar", length = 20)
		private String title;
		@Column(field = "rank", type = "int", allowNull = false)
		private Integer rank;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Integer getRank() {
			return rank;
		}

		public void setRank(Integer rank) {
			this.rank = rank;
		}
	}

	@Table(name = "t_maria_person", context = "maria")
	public static class MariaPerson {
		@PK
		@Column(field = "id", type = "int", allowNull = false)
		private Integer id;
		@Column(field = "name", type = "varchar", length = 40)
		private String name;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@Test
	void existingTableGetsMissingColumnsAndAWarning() throws Exception {
		Db.exec("pg", "drop table if exists t_grow", "create table t_grow (id int primary key, legacy varchar(10))",
				"insert into t_grow values (7, 'x')");
		String out = Db.printed(() -> Db.register("pg", new String[0], Grow.class));
		// The printed output must name legacy, a column present in the table but absent from Grow.
		assertTrue(out.contains("MissingFieldImples: legacy"), out);

		try (Connection c = Db.pg();
				ResultSet rs = c.createStatement().executeQuery("select title, rank from t_grow where id = 7")) {
			rs.next();
			assertEquals(null, rs.getString(1));
			// The existing row gets null for title and 0 for the not-null rank; getInt also gives
			// 0 for SQL null, but the find below reads rank into an Integer that must equal 0.
			assertEquals(0, rs.getInt(2));
		}
		zt.verip.sql.sql.config.Table t = Context.getInstance().getFactory("default")
				.getTableByClassName(Grow.class.getName());
		// Only Grow's three fields are mapped; legacy is not a column of the configuration.
		assertEquals(3, t.getCols().size());
		assertTrue(t.getCreateSQL().getSQL().toLowerCase().startsWith("insert into t_grow"), t.getCreateSQL().getSQL());
		assertTrue(t.getUpdateSQL().getSQL().toLowerCase().startsWith("update t_grow"), t.getUpdateSQL().getSQL());
		assertTrue(t.getDeleteSQL().getSQL().toLowerCase().startsWith("delete from t_grow"), t.getDeleteSQL().getSQL());
		assertTrue(t.getFindSQL().getSQL().toLowerCase().startsWith("select"), t.getFindSQL().getSQL());

		Grow g = DBContext.createDBFactory("default").createManager().find(7, Grow.class);
		assertEquals(0, g.getRank());
	}

	@Test
	void mariaDbTableIsCreatedThroughTheMySqlBranch() throws Exception {
		// MariaPerson's @Table names the maria context, and the manager comes from the maria
		// factory too.
		Db.register("maria", new String[] { "t_maria_person" }, MariaPerson.class);
		DBObjectManager m = DBContext.createDBFactory("maria").createManager();
		MariaPerson p = new MariaPerson();
		p.setId(5);
		p.setName("Mia");
		m.create(p);
		assertEquals("Mia", m.find(5, MariaPerson.class).getName());
	}

	@Table
	public static class Nameless {
		@PK
		@Column(field = "id", type = "int", allowNull = false)
		private Integer id;
		@Column(field = "extra", type = "varchar", length = 10)
		private String extra;
	}

	@Test
	void aTableWithoutANameIsNamedAfterTheClass() throws Exception {
		Db.exec("pg", "drop table if exists nameless", "create table nameless (id int primary key)");
		Db.register("pg", new String[0], Nameless.class);
		// count(extra) works only because nameless gained the extra column from Nameless.
		assertEquals(0, Db.scalar("select count(extra) from nameless"));

		// Registering again, with nameless and tnameless listed, leaves the table as it was.
		Db.register("pg", new String[] { "nameless", "tnameless" }, Nameless.class);
		assertEquals(0, Db.scalar("select count(extra) from nameless"));
	}
}
