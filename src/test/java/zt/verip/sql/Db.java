package zt.verip.sql;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import zt.verip.sql.sql.config.ParseEntity;

/**
 * Test helper: plain JDBC on the test databases, and entity registration as the host does it.
 */
public class Db {
	/**
	 * These are local servers; the helpers below log in with empty passwords.
	 */
	public static final String PG = "jdbc:postgresql://localhost:5432/test";
	public static final String MARIA = "jdbc:mariadb://localhost:3306/test";

	public static Connection pg() throws Exception {
		return DriverManager.getConnection(PG, "postgres", "");
	}

	/**
	 * url is a name here, not a JDBC URL: "maria" picks MariaDB, and anything else picks
	 * PostgreSQL.
	 */
	public static void exec(String url, String... sqls) throws Exception {
		try (Connection c = "maria".equals(url) ? DriverManager.getConnection(MARIA, "root", "") : pg();
				Statement st = c.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	/** The first column of the first row that the query gives on PostgreSQL. */
	public static long scalar(String sql) throws Exception {
		try (Connection c = pg(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			// The result of next() is not checked. On an empty result, getLong fails because there
			// is no current row.
			rs.next();
			return rs.getLong(1);
		}
	}

	public interface Action {
		void run() throws Exception;
	}

	/** What the action prints to standard out. */
	public static String printed(Action a) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Auto-flush is on, so everything printed is in buf before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			a.run();
		} finally {
			// Standard out is restored even when the action throws.
			System.setOut(out);
		}
		return buf.toString();
	}

	/** Drops the tables, then registers the classes through a new ParseEntity. */
	public static void register(String url, String[] tables, Class<?>... cs) throws Exception {
		// Dropping first makes ParseEntity create the tables fresh from the annotations on the
		// same database.
		for (String t : tables) {
			exec(url, "drop table if exists " + t);
		}
		ParseEntity pe = new ParseEntity();
		for (Class<?> c : cs) {
			pe.parse(c);
		}
	}
}
