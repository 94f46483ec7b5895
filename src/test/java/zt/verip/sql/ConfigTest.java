/*
 * Tests config loading through TripConfigFactory and TripConfig. Files added in order are merged,
 * with a later file's values winning and a missing file changing nothing. Contexts must survive a
 * save and reload, and updates must change a held context in place. The loaded globals decide
 * which log levels print.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zt.verip.sql.config.DBContextConfig;
import zt.verip.sql.config.TripConfig;
import zt.verip.sql.config.TripConfigFactory;
import zt.verip.sql.log.Log;
import zt.verip.sql.xml.XMLHelper;

public class ConfigTest {
	static final String DIR = "src/test/resources/config/";

	@Test
	void filesMergeLaterNamesWinAndMissingFilesChangeNothing(@TempDir Path tmp) throws Exception {
		TripConfigFactory.addConfig(DIR + "a.xml");
		TripConfigFactory.addConfig(DIR + "b.xml");
		// The missing file is added last, and the checks below still see both earlier files, so a
		// missing file neither throws nor clears anything.
		TripConfigFactory.addConfig(DIR + "missing.xml");
		TripConfig tc = TripConfigFactory.getTripConfig();
		DBContextConfig one = tc.getDBConfig("cfg-one");
		assertEquals("jdbc:postgresql://localhost:5432/uno", one.getUrl());
		assertEquals(20, one.getPoolMax());
		assertEquals("zt.verip.sql.sql.pool.ApplicationConnectionPool", one.getClassName());
		assertEquals("jdbc:postgresql://localhost:5432/two", tc.getDBConfig("cfg-two").getUrl());
		// CFG_G comes from both files and takes the second file's value, while CFG_H, set by only
		// one file, is kept.
		assertEquals("second", tc.getGlobalValue("CFG_G"));
		assertEquals("kept", tc.getGlobalValue("CFG_H"));

		String file = tmp.resolve("saved.xml").toString();
		tc.saveDbContext(file);
		TripConfig back = new TripConfig(XMLHelper.transformXmlToDom(file).getDocumentElement());
		assertEquals(tc.getConfigs().size(), back.getConfigs().size());
		for (DBContextConfig d : tc.getConfigs()) {
			// Each context's XML text must round-trip exactly; the user and password checks below
			// confirm that &, " and < survive being written and read back.
			assertEquals(d.getXML(), back.getDBConfig(d.getContextName()).getXML());
		}
		assertEquals("u&1", back.getDBConfig("cfg-one").getUser());
		assertEquals("p\"<1", back.getDBConfig("cfg-one").getPass());
		assertEquals(List.of(Person.class), tc.getDBConfig("cfg-two").getEntities().getEntities());
	}

	@Test
	void updateAndRemoveContexts() {
		TripConfig tc = new TripConfig();
		Properties p = new Properties();
		p.setProperty("name", "cfg-up");
		p.setProperty("url", "jdbc:a");
		tc.addDBContext(new DBContextConfig(p));
		DBContextConfig held = tc.getDBConfig("cfg-up");

		p.setProperty("url", "jdbc:b");
		p.setProperty("pool-max", "9");
		// updateContext copies into the existing object rather than replacing it, which assertSame
		// checks.
		tc.updateContext(new DBContextConfig(p));
		assertSame(held, tc.getDBConfig("cfg-up"));
		assertEquals("jdbc:b", held.getUrl());
		assertEquals(9, held.getPoolMax());

		p.setProperty("name", "cfg-unknown");
		// An update for a name that was never added adds nothing.
		tc.updateContext(new DBContextConfig(p));
		assertNull(tc.getDBConfig("cfg-unknown"));

		tc.removeContext("cfg-up");
		assertNull(tc.getDBConfig("cfg-up"));
	}

	static String printed(Log log) throws Exception {
		return Db.printed(() -> log.debug("d").error("e").info("i"));
	}

	@Test
	void logLevelsFollowTheLoadedGlobals() throws Exception {
		// Before log.xml is loaded, errors print and debug does not; after loading, only debug
		// prints among the three.
		String before = printed(new Log("t"));
		assertTrue(before.contains("[JTRIP-ERROR] e"));
		assertFalse(before.contains("[JTRIP-DEBUG] d"));

		TripConfigFactory.addConfig(DIR + "log.xml");
		String after = printed(new Log("t"));
		assertTrue(after.contains("[JTRIP-DEBUG] d"));
		assertFalse(after.contains("[JTRIP-ERROR] e"));
		assertFalse(after.contains("[JTRIP-INFO] i"));
	}
}
