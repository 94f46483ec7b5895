/*
 * Collects entity classes named by a configuration element: each entity child gives one class
 * name, and each jar child names a jar file whose class entries are all loaded. Names go through
 * addEntity, which loads each class with Class.forName and records it in entities, using flags to
 * skip names already loaded.
 */
package zt.verip.sql.config;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.w3c.dom.Node;

public class EntityConfig extends Config {
    public EntityConfig() {
    }

    public EntityConfig(Node node) {
        super(node);
        parse();
    }

    @Override
    protected void parse() {
    	List<Node> gs = getChildNodes("entity");

        for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
            addEntity(gs.get(i));
        }
        gs = getChildNodes("jar");

        for (int i = 0; (gs != null) && (i < gs.size()); ++i) {
            addJar(gs.get(i));
        }
    }

    private void addJar(Node node) {
        // The jar path is the element's untrimmed text; a jar that cannot be opened is reported
        // and skipped.
        try (JarFile jf = new JarFile(getNodeValue(node))) {
            Enumeration e = jf.entries();

            while (e.hasMoreElements()) {
                JarEntry je = (JarEntry) e.nextElement();

                if (je.isDirectory()) {
                    continue;
                }
                if (je.getName().endsWith(".class")) {
                    String name = je.getName();
                    // entry path without the ".class" suffix, as a dotted class name
                    name = name.substring(0, name.length() - ".class".length());
                    // Both / and \ separators become dots, so com/app/User.class yields
                    // com.app.User; nested classes such as Outer$Inner are loaded too.
                    addEntity(name.replaceAll("\\/", ".").replaceAll("\\\\", "."));
                }
            }
        } catch (Exception exx) {
        	exx.printStackTrace();
        }
    }

    private void addEntity(Node node) {
        addEntity(getNodeValue(node));
    }

    private void addEntity(String className) {
        if (className == null) {
            return;
        }
        // Only names that loaded successfully enter flags, so a name that failed is tried again if
        // it appears later.
        if (flags.contains(className)) {
            return;
        }
        try {
            Class c = Class.forName(className);

            entities.add(c);
            flags.add(className);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    private List<Class> entities = new ArrayList();
    private HashSet<String> flags = new HashSet();

    public List<Class> getEntities() {
        return entities;
    }

    public void setEntities(List<Class> entities) {
        this.entities = entities;
    }
}
