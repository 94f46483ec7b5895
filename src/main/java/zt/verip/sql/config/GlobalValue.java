/*
 * Reads a name and a value through getProperty as soon as it is built; parse runs in the
 * constructor, right after the superclass has taken the node.
 */
package zt.verip.sql.config;

import org.w3c.dom.Node;

/**
 * One global element: a name and its value.
 */
public class GlobalValue extends Config {
    private String name;
    private String value;

    public GlobalValue(Node node) {
        super(node);
        parse();
    }

    @Override
    protected void parse() {
        name = getProperty("name");
        value = getProperty("value");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
