/*
 * Parses the file at the given path into a DOM Document by handing a File to the commons XML
 * helper; any exception it raises reaches the caller.
 */
package zt.verip.sql.xml;

import java.io.File;

import org.w3c.dom.Document;

import zt.verip.commons.util.XML;

/**
 * 读取XML配置文件
 */
public class XMLHelper {
    public static Document transformXmlToDom(String fileName) throws Exception {
        return XML.transformXMLToDom(new File(fileName));
    }
}
