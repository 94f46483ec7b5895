/*
 * Keeps one shared TripConfig, created empty when the class loads, and merges configuration files
 * into it. addConfig parses a file into a DOM and passes its root element to addNode, so each call
 * adds to what earlier calls loaded.
 */
package zt.verip.sql.config;

import java.io.File;

import org.w3c.dom.Document;

import zt.verip.sql.xml.XMLHelper;

public class TripConfigFactory {
    protected static TripConfig instance = new TripConfig();

    public static TripConfig getTripConfig() {
        return instance;
    }

    public static void addConfig(String fileName) {
        try {
            File file = new File(fileName);

            // A missing path or a directory only prints a warning, and exceptions are printed
            // rather than thrown.
            if (file.exists() && file.isFile()) {
                Document doc = XMLHelper.transformXmlToDom(fileName);

                instance.addNode(doc.getDocumentElement());
            } else {
                System.out.println("[Warn ] Not Exists Config File: " + fileName);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
            System.out.println("[Error] Load MVC config Error.: " + fileName + " ERR:" + ex.getMessage());
        }
    }
}
