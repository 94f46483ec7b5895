/*
 * Process-wide registry of finder configurations keyed by id. It is filled by scanning one
 * directory for XML files and looked up by id through getFinder.
 */
package zt.verip.sql.finder;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;

public class DBFinderFactory {
	private static volatile DBFinderFactory instance=null;
	/**
	 * Double-checked lazy init; the field is volatile, so no thread sees the instance before it is
	 * fully built.
	 */
	public static DBFinderFactory getInstance() {
		if(instance==null) {
			synchronized(DBFinderFactory.class) {
				if(instance==null) {
					instance=new DBFinderFactory();
				}
			}
		}
		return instance;
	}
	/**
	 * Hashtable synchronizes each put and get, so lookups can run while a load is in progress.
	 */
	private Hashtable<String,DBFinderConfig>finders=new Hashtable<String,DBFinderConfig>();
	public void loadFromDir(File sqldir) {
		try {
			// Extensions are matched case-insensitively, so "A.XML" is also loaded. If sqldir is
			// not a directory, listFiles returns null, the loop fails, and the outer catch
			// swallows the failure.
			File fs[]=sqldir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.getName().toLowerCase().endsWith(".xml");
				}
			});
			for(File f:fs) {
				try {
					DBFinderConfig c=new DBFinderConfig(f);
					// Configurations with a null or empty id are skipped. A later file with the
					// same id replaces the earlier one.
					if(c.getId()==null||"".equals(c.getId()))continue;
					finders.put(c.getId(), c);
				}catch(Throwable tx) {
					// A failing file is printed and skipped, and the remaining files still load.
					tx.printStackTrace();
				}
			}
		}catch(Throwable tx) {
			
		}
		
	}
	public DBFinderConfig getFinder(String id) {
		return finders.get(id);
	}
	
}
