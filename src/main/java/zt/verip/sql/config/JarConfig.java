package zt.verip.sql.config;

import org.w3c.dom.Node;

/**
 * One jar element of the root configuration.
 */
public class JarConfig extends Config {
    public JarConfig(Node node) {
        super(node);
        parse();
    }

    /**
     * Nothing is read from a jar element here.
     */
    @Override
    protected void parse() {
    }
}
