/*
 * Drives the library end to end. System properties name the config file and give the checker a
 * context, a query and an interval. The entity is then registered and a checker thread started. A
 * manager deletes, creates and finds one note, the status text is printed, and finally the context
 * and the factory are shut down.
 */
package zt.verip.sql.example;

import zt.verip.sql.SQLBackedTest;
import zt.verip.sql.SQLLayerStatus;
import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.DBObjectManager;
import zt.verip.sql.sql.DBObjectManagerFactory;
import zt.verip.sql.sql.config.ParseEntity;
import zt.verip.web.core.OmsContext;

/**
 * Does the host framework's part: loads the config, registers the entity, runs the SQL checker,
 * uses a manager, reads the status and shuts down.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		System.setProperty("jtrip.path", "example/jtrip.xml");
		System.setProperty("sqlbackedconfig", "default#select count(*) from t_example_note");
		System.setProperty("sqlbackedcheckintv", "500");

		new ParseEntity().parse(Note.class);
		Thread checker = new Thread(new SQLBackedTest());
		checker.start();

		DBObjectManagerFactory factory = DBContext.createDBFactory("default");
		DBObjectManager manager = factory.createManager();
		Note note = new Note();
		note.setId(1);
		note.setText("hello");
		// Deleting first keeps the create from clashing with a row 1 left behind by an earlier
		// run.
		manager.delete(note);
		manager.create(note);
		Note found = manager.find(1, Note.class);
		System.out.println("Found: " + found.getId() + " " + found.getText());

		Thread.sleep(1000);
		System.out.println(new SQLLayerStatus().getStatusText());

		OmsContext.getContext().shutdown();
		factory.closeAll();
	}
}
