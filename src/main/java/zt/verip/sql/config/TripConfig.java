/*
 * Aggregates the top-level configuration: db-context elements become DBContextConfig objects keyed
 * by context name, global elements become name/value pairs, and jar elements become JarConfig
 * entries. parse reads the stored node and addNode reads any further root node into the same
 * collections, so several files can be merged. A later context or global with an existing name
 * replaces the earlier one. The contexts can be updated, removed and written back as XML.
 */
package zt.verip.sql.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;

import zt.verip.commons.util.IO;

public class TripConfig extends Config {
	public TripConfig() {
	}

	public TripConfig(Node node) {
		super(node);
		parse();
	}

	/**
	 * Keyed by getContextName, which is non-null after parsing because a missing name becomes
	 * "default".
	 */
	private HashMap<String, DBContextConfig> dbcontext = new HashMap();

	private HashMap<String, String> values = new HashMap();

	private List<JarConfig> jarActions = new ArrayList();

	@Override
	protected void parse() {
		List<Node> gs = null;

		gs = getChildNodes("db-context");

		for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
			addDBContext(new DBContextConfig(gs.get(i)));
		}
		gs = getChildNodes("global");

		for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
			// An element that makes GlobalValue throw is skipped silently.
			try {
				GlobalValue gv = new GlobalValue(gs.get(i));

				values.put(gv.getName(), gv.getValue());
			} catch (Exception ex) {
			}
		}
		gs = getChildNodes("jar");

		for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
			try {
				JarConfig gv = new JarConfig(gs.get(i));

				jarActions.add(gv);
			} catch (Exception ex) {
			}
		}
	}

	public String getGlobalValue(String key) {
		if (values.containsKey(key)) {
			return values.get(key);
		}

		return null;
	}

	public void addDBContext(DBContextConfig pack) {
		dbcontext.put(pack.getContextName(), pack);
	}

	/**
	 * Same steps as parse, applied to n instead of the stored node.
	 */
	public void addNode(Node n) {
		List<Node> gs = null;

		gs = getChildNodes(n, "db-context");

		for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
			addDBContext(new DBContextConfig(gs.get(i)));
		}
		gs = getChildNodes(n, "global");

		for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
			try {
				GlobalValue gv = new GlobalValue(gs.get(i));

				values.put(gv.getName(), gv.getValue());
			} catch (Exception ex) {
			}
		}
		gs = getChildNodes(n, "jar");

		for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
			try {
				JarConfig gv = new JarConfig(gs.get(i));

				jarActions.add(gv);
			} catch (Exception ex) {
			}
		}
	}

	public HashMap<String, DBContextConfig> getDbcontext() {
		return dbcontext;
	}

	public List<JarConfig> getJarActions() {
		return jarActions;
	}

	public void setJarActions(List<JarConfig> jarActions) {
		this.jarActions = jarActions;
	}

	public DBContextConfig getDBConfig(String contextName) {
		return dbcontext.get(contextName);
	}

	public Collection<DBContextConfig> getConfigs() {
		return dbcontext.values();
	}

	/**
	 * 更新JDBC
	 */
	public void updateContext(DBContextConfig db) {
		// Only an existing context is changed; an unknown name is ignored. The existing entry
		// keeps its entities and its stored Properties as they were.
		if (dbcontext.containsKey(db.getContextName())) {
			DBContextConfig dbc = dbcontext.get(db.getContextName());

			dbc.setClassName(db.getClassName());
			dbc.setContextFactory(db.getContextFactory());
			dbc.setContextName(db.getContextName());
			dbc.setDriver(db.getDriver());
			dbc.setJndi(db.getJndi());
			dbc.setPass(db.getPass());
			dbc.setPoolInc(db.getPoolInc());
			dbc.setPoolMax(db.getPoolMax());
			dbc.setPoolMin(db.getPoolMin());
			dbc.setUrl(db.getUrl());
			dbc.setUser(db.getUser());
		}
	}

	public void removeContext(String cname) {
		dbcontext.remove(cname);
	}

	/**
	 * 获得DBContext的XML根式配置
	 */
	public String getXml() {
		// Only db-context elements are written, in HashMap iteration order; globals and jar
		// entries are not included.
		Collection<DBContextConfig> dbc = getConfigs();

		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<jtrip>\r\n");
		for (DBContextConfig d : dbc) {
			sb.append(d.getXML());
		}
		sb.append("</jtrip>\r\n");

		return sb.toString();
	}

	/**
	 * 保存xml配置
	 */
	public void saveDbContext(String path) {
		// Exceptions from IO.saveString are caught and discarded, so the method returns normally
		// either way.
		try {
			IO.saveString(path, getXml(), "utf-8");
		} catch (Exception exx) {
		}
	}
}
