/*
 * Holds one database context's settings, namely JDBC connection values, pool sizes, JNDI and
 * naming-context values, and entity classes. They are read either from the attributes of a
 * db-context element or from a Properties object with the same keys. Both paths apply the same
 * defaults, then toProp copies the fields into prop under dotted keys, and entities are built from
 * an entities child element. getXML writes the settings back as a db-context element, and the
 * setters let TripConfig.updateContext overwrite fields in place.
 */
package zt.verip.sql.config;

import java.util.Properties;

import org.w3c.dom.Node;

import zt.verip.commons.util.StringHelper;
import zt.verip.sql.JTripUtil;

public class DBContextConfig extends Config {
    public DBContextConfig() {

    }

    public DBContextConfig(Node node) {
        super(node);
        parse();
    }

    /**
     * Reads the same keys as parse but from prop; no node is set here, so getNode returns null and
     * the resulting EntityConfig holds no entities.
     */
    public DBContextConfig(Properties prop) {
        className = prop.getProperty("class");

        // A missing class key falls back to JTripUtil.DEFAULT_POOL and a missing name to
        // "default".
        if (className == null) {
            className = JTripUtil.DEFAULT_POOL;
        }
        contextName = prop.getProperty("name");

        if (contextName == null) {
            contextName = "default";
        }
        url = prop.getProperty("url");
        driver = prop.getProperty("driver");
        user = prop.getProperty("user");
        pass = prop.getProperty("pass");

        // Pool sizes keep their field defaults (min 5, max 20, inc 5) when a key is absent or not
        // an integer; for example pool-max="abc" throws NumberFormatException, which is swallowed,
        // leaving poolMax at 20.
        String s = prop.getProperty("pool-min");

        if (s != null) {
            try {
                poolMin = Integer.parseInt(s);
            } catch (Exception exx) {
                ;
            }
        }
        s = prop.getProperty("pool-max");

        if (s != null) {
            try {
                poolMax = Integer.parseInt(s);
            } catch (Exception exx) {
                ;
            }
        }
        s = prop.getProperty("pool-inc");

        if (s != null) {
            try {
                poolInc = Integer.parseInt(s);
            } catch (Exception exx) {
                ;
            }
        }
        jndi = prop.getProperty("jndi");
        contextFactory = prop.getProperty("context-factory");
        contextPass = prop.getProperty("context-pass");
        contextUrl = prop.getProperty("context-url");
        contextUser = prop.getProperty("context-user");

        // toProp must run after every field is set, since it copies their current values once.
        toProp();

        entities = new EntityConfig(getNode("entities"));
    }

    @Override
    protected void parse() {
        // Reads the attributes of node with the same keys and defaults as the Properties
        // constructor.
        className = getProperty("class");

        if (className == null) {
            className = JTripUtil.DEFAULT_POOL;
        }
        contextName = getProperty("name");

        if (contextName == null) {
            contextName = "default";
        }
        url = getProperty("url");
        driver = getProperty("driver");
        user = getProperty("user");
        pass = getProperty("pass");

        // getProperty trims attribute values, so pool-min=" 8 " parses as 8, while an unparsable
        // value leaves the default in place.
        String s = getProperty("pool-min");

        if (s != null) {
            try {
                poolMin = Integer.parseInt(s);
            } catch (Exception exx) {
                ;
            }
        }
        s = getProperty("pool-max");

        if (s != null) {
            try {
                poolMax = Integer.parseInt(s);
            } catch (Exception exx) {
                ;
            }
        }
        s = getProperty("pool-inc");

        if (s != null) {
            try {
                poolInc = Integer.parseInt(s);
            } catch (Exception exx) {
                ;
            }
        }
        jndi = getProperty("jndi");
        contextFactory = getProperty("context-factory");
        contextPass = getProperty("context-pass");
        contextUrl = getProperty("context-url");
        contextUser = getProperty("context-user");

        toProp();

        // Entities are read from the entities child element, as the Properties constructor does.
        entities = new EntityConfig(getNode("entities"));
    }

    private String className;

    private String contextName;
    private String url;
    private String driver;
    private String user;
    private String pass;

    /**
     * Defaults used when no valid pool value is configured; toProp and getXML always output these
     * numbers, even when unchanged.
     */
    private int poolMin = 5;
    private int poolInc = 5;
    private int poolMax = 20;

    private String jndi;
    private String contextFactory;

    // context
    private String contextUrl;
    private String contextUser;
    private String contextPass;

    /**
     * Emits an empty db-context element with one attribute per non-null setting in a fixed order;
     * the pool values are always present because ints are never null. Entities and the prop map
     * are not written, so only these attributes survive a save and reload.
     */
    public String getXML() {
        StringBuffer sb = new StringBuffer();

        sb.append("\t<db-context");
        sb.append(prop("name", contextName));
        sb.append(prop("jndi", jndi));
        sb.append(prop("class", className));
        sb.append(prop("driver", driver));
        sb.append(prop("user", user));
        sb.append(prop("pass", pass));
        sb.append(prop("url", url));
        sb.append(prop("pool-min", poolMin));
        sb.append(prop("pool-max", poolMax));
        sb.append(prop("pool-inc", poolInc));
        sb.append(prop("context-factory", contextFactory));
        sb.append(prop("context-url", contextUrl));
        sb.append(prop("context-user", contextUser));
        sb.append(prop("context-pass", contextPass));
        sb.append(">\r\n");
        sb.append("\t</db-context>\r\n");

        return sb.toString();
    }

    /**
     * Returns "" for a null value so that the attribute is left out. &, " and < are escaped. For
     * example, a&b becomes name="a&amp;b".
     */
    String prop(String name, Object value) {
        if ((name == null) || "".equals(name) || (value == null)) {
            return "";
        }

        // & is replaced first so that the & introduced by &quot; and &lt; is not escaped a second
        // time; in the other order a"b would end up as a&amp;quot;b.
        return (" " + name + "=\"" + (value == null ? "" : StringHelper.$replace(StringHelper.$replace(StringHelper
                .$replace(value + "", "&", "&amp;"), "\"", "&quot;"), "<", "&lt;")) + "\"");
    }

    /**
     * Dotted-key copy of the settings built by toProp; it is filled only during construction, so
     * later setter calls do not change it.
     */
    private Properties prop = new Properties();
    private EntityConfig entities = null;

    /**
     * Pool keys are always set; the other keys are set only for non-null values, so a missing url
     * leaves jdbc.url absent rather than empty.
     */
    private void toProp() {
        prop.setProperty("pool.min", poolMin + "");
        prop.setProperty("pool.max", poolMax + "");
        prop.setProperty("pool.inc", poolInc + "");

        if (url != null) {
            prop.setProperty("jdbc.url", url);
        }

        if (driver != null) {
            prop.setProperty("jdbc.driver", driver);
        }

        if (user != null) {
            prop.setProperty("jdbc.user", user);
        }

        if (pass != null) {
            prop.setProperty("jdbc.pass", pass);
        }

        if (contextUrl != null) {
            prop.setProperty("context.url", contextUrl);
        }

        if (contextUser != null) {
            prop.setProperty("context.user", contextUser);
        }

        if (contextPass != null) {
            prop.setProperty("context.pass", contextPass);
        }

        if (contextFactory != null) {
            prop.setProperty("context.fac", contextFactory);
        }
    }

    @Override
    public String toString() {
        String s = "";

        s = "JTRIP-DB[[name = " + contextName + "\r\n";
        s += "url = " + url + "\r\n";
        s += "driver = " + driver + "\r\n";
        s += "user = " + user + ", pass = " + pass + " \r\n";
        s += "jndi = " + jndi + "\r\n";
        s += "context-fac = " + contextFactory + "\r\n";
        s += "context-url = " + contextUrl + "\r\n";
        s += "context-user = " + contextUser + "\r\n";
        s += "context-pass = " + contextPass + "\r\n";

        return s;
    }

    /**
     * Returns the live Properties object, so changes made by a caller are seen by every other
     * holder of this config.
     */
    public Properties getProp() {
        return prop;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getContextFactory() {
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getJndi() {
        return jndi;
    }

    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getPoolInc() {
        return poolInc;
    }

    public void setPoolInc(int poolInc) {
        this.poolInc = poolInc;
    }

    public int getPoolMax() {
        return poolMax;
    }

    public void setPoolMax(int poolMax) {
        this.poolMax = poolMax;
    }

    public int getPoolMin() {
        return poolMin;
    }

    public void setPoolMin(int poolMin) {
        this.poolMin = poolMin;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Never null after either parsing constructor; null after the no-argument constructor unless
     * set.
     */
    public EntityConfig getEntities() {
        return entities;
    }

    public void setEntities(EntityConfig entities) {
        this.entities = entities;
    }
}
