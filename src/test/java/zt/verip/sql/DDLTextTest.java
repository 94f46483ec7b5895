/*
 * Checks the DDL and source text built from annotated fields. Each Shape field is wrapped in a
 * ColumnForDefine, and a TableForDefine of five of them renders CREATE TABLE for PostgreSQL,
 * MySQL, SQL Server and Oracle. Single columns render alter-add statements, accessor code and
 * per-dialect type names.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.config.ColumnForDefine;
import zt.verip.sql.sql.config.TableForDefine;

public class DDLTextTest {
	static class Shape {
		@PK
		@Column(field = "id", type = "int", allowNull = false)
		Integer id;
		@Column(field = "title", type = "varchar")
		String title;
		@Column(field = "body", type = "LONGTEXT", isLob = true)
		String body;
		@Column(field = "made", type = "datetime", allowNull = false, defaultValue = "getdate()")
		java.util.Date made;
		@Column(field = "amount", type = "decimal", length = 10)
		java.math.BigDecimal amount;
		@Column(field = "thumb", type = "TINYBLOB")
		byte[] thumb;
	}

	static ColumnForDefine col(String name) throws Exception {
		Field f = Shape.class.getDeclaredField(name);
		return new ColumnForDefine(f, f.getAnnotation(Column.class), f.getAnnotation(PK.class));
	}

	static TableForDefine table() throws Exception {
		TableForDefine t = new TableForDefine();
		t.setTableName("shape");
		// thumb is left out of the table and tested alone for its type names.
		for (String n : new String[] { "id", "title", "body", "made", "amount" }) {
			t.addColumn(col(n));
		}
		return t;
	}

	@Test
	void createTableTextPerDialect() throws Exception {
		// The PostgreSQL text is compared whole. A varchar with no length gets 50, LONGTEXT
		// becomes text, and datetime becomes timestamp with getdate() turned into
		// current_timestamp. The key becomes a PK_shape constraint, and lines end in CRLF with
		// three blank lines after.
		assertEquals("CREATE TABLE shape(\r\n\tid int NOT NULL,\r\n\ttitle varchar(50),\r\n\tbody text,\r\n"
				+ "\tmade timestamp DEFAULT current_timestamp NOT NULL,\r\n\tamount decimal(10),\r\n"
				+ "\tCONSTRAINT PK_shape PRIMARY KEY(id)\r\n);\r\n\r\n\r\n\r\n", table().getDDLPGSQL());
		String my = table().getDDLMysql();
		assertTrue(my.contains("\tbody LONGTEXT,\r\n"), my);
		assertTrue(my.contains("\tmade datetime NOT NULL,\r\n"), my);
		assertTrue(my.endsWith(") CHARACTER SET utf8;\r\n\r\n\r\n\r\n"), my);
		String ms = table().getDDLSQLServer();
		assertTrue(ms.startsWith("CREATE TABLE [dbo].[shape](\r\n"), ms);
		assertTrue(ms.contains("\tmade datetime DEFAULT (getdate()) NOT NULL,\r\n"), ms);
		assertTrue(ms.contains("\tbody text,\r\n"), ms);
		String ora = table().getDDLOracle();
		assertTrue(ora.contains("\tid number NOT NULL,\r\n"), ora);
		assertTrue(ora.contains("\tmade date DEFAULT sysdate NOT NULL,\r\n"), ora);
		assertTrue(ora.contains("\tbody CLOB,\r\n"), ora);
	}

	@Test
	void alterAddAndAccessorText() throws Exception {
		// alter-add gives a NOT NULL int a DEFAULT 0, so rows already in the table get a value for
		// the new column.
		assertEquals("alter table shape add id int DEFAULT 0 NOT NULL", col("id").getAlterAdd("shape", "postgresql"));
		assertEquals("alter table shape add title varchar(50)", col("title").getAlterAdd("shape", "mysql"));
		String a = col("title").getAccess();
		assertTrue(a.contains("\tprivate String title;\r\n"), a);
		assertTrue(a.contains("public void setTitle(String title)"), a);
		assertTrue(col("id").getAccess().startsWith("\r\n\t@PK\r\n\t@Column("), col("id").getAccess());
	}

	@Test
	void smallBlobTypePerDialect() throws Exception {
		// TINYBLOB becomes bytea on PostgreSQL, varbinary(255) on SQL Server and varchar(255) on
		// Oracle.
		assertEquals("bytea", col("thumb").getPGSqlType());
		assertEquals("varbinary(255)", col("thumb").getMssqlType());
		assertEquals("varchar(255)", col("thumb").getOracleType());
	}
}
