/*
 * Holds the runtime description of one mapped table: its columns, its primary-key columns, the
 * four SQL objects attached to it and the names of list caches that depend on it. Columns are
 * added one at a time through addColumn, which records each column's position in two lookup maps,
 * one keyed by the lower-cased field name and one by the property name. getPKString reads key
 * property values off an entity or key object to build a string key. getUI loads the UI definition
 * once for the mapped class and keeps it.
 */
package zt.verip.sql.sql.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;

import zt.verip.commons.beans.BeanHelper;
import zt.verip.sql.config.Config;
import zt.verip.sql.sql.PKClass;
import zt.verip.sql.sql.SQL;

public class Table extends Config{
  private String tableName = null;//表名称
  private String objectClassName = null;
  private String context;
  private Class<?> objectClass = null; //对象类型
  private Class<?> pkClass = null;
  private SQL createSQL = null;
  private SQL updateSQL = null;
  private SQL deleteSQL = null;
  private SQL findSQL = null;
  private String display = null;
  public Table() {
    super();
  }

  /**
   * parse() runs inside the constructor, after Table's own field initializers but before any
   * subclass initializers, so an override must not rely on subclass fields.
   */
  public Table(Node node) {
    super(node);
    parse();
  }

  protected void parse() {
  }

  private List<String> listCaches = new ArrayList<String>();
  private List<Column> cols = new ArrayList<Column>();
  private List<Column> pks = new ArrayList<Column>();

  private HashMap<String, Integer> colToIndex = new HashMap<String, Integer>();
  private HashMap<String, Integer> propToIndex = new HashMap<String, Integer>();

  /**
   * Both maps store the column's position in cols. A later column whose field matches an earlier
   * one ignoring case (e.g. "ID" then "id") moves the field lookup to the newer position, while
   * both columns stay in cols. Primary-key columns are appended to pks in the order they are
   * added.
   */
  public synchronized void addColumn(Column col){
    cols.add(col);
    colToIndex.put(col.getField().toLowerCase(), cols.size() - 1);
    propToIndex.put(col.getProp(), cols.size() - 1);
    if (col.isPrimaryKey()) {
      pks.add(col);
    }
  }

  public Column getCol(int index){
    return cols.get(index);
  }

  /**
   * The lookup lower-cases the argument to match how addColumn stored it, so a null name throws
   * NullPointerException.
   */
  public Column getColByField(String name){
    if (colToIndex.containsKey(name.toLowerCase()))
      return getCol(colToIndex.get(name.toLowerCase()));
    return null;
  }

  /**
   * Unlike getColByField, this lookup is case-sensitive.
   */
  public Column getColByProp(String name){
    if (propToIndex.containsKey(name))
      return getCol(propToIndex.get(name));
    return null;
  }

  public SQL getCreateSQL() {
    return createSQL;
  }

  public void setCreateSQL(SQL createSQL) {
    this.createSQL = createSQL;
  }


  public SQL getDeleteSQL() {
    return deleteSQL;
  }

  public void setDeleteSQL(SQL deleteSQL) {
    this.deleteSQL = deleteSQL;
  }

  public SQL getFindSQL() {
    return findSQL;
  }

  public void setFindSQL(SQL findSQL) {
    this.findSQL = findSQL;
  }

  public Class<?> getObjectClass() {
    return objectClass;
  }

  public void setObjectClass(Class<?> objectClass) {
    this.objectClass = objectClass;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public SQL getUpdateSQL() {
    return updateSQL;
  }

  public void setUpdateSQL(SQL updateSQL) {
    this.updateSQL = updateSQL;
  }

  public String getObjectClassName() {
    return objectClassName;
  }

  public void setObjectClassName(String objectClassName) {
    this.objectClassName = objectClassName;
  }

  public List<Column> getCols() {
    return cols;
  }

  /**
   * The lookup maps are not rebuilt here, so getColByField and getColByProp still use positions
   * recorded by addColumn.
   */
  public void setCols(List<Column> cols) {
    this.cols = cols;
  }

  public String getContext() {
    return context;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public List<Column> getPks() {
    return pks;
  }

  public void setPks(List<Column> pks) {
    this.pks = pks;
  }

  public Class<?> getPkClass() {
    return pkClass;
  }

  public void setPkClass(Class<?> pkClass) {
    this.pkClass = pkClass;
  }

  /**
   * objectClass must be set, because the first test reads its name. Columns whose property is null
   * or unreadable are skipped, so if every key value is null the result is null.
   */
  public String getPKString(Object o){
    String key = null;
    if (o == null)
      return null;
    // Classes are compared by name, so an entity is recognised even when its class came from
    // another class loader.
    if (!o.getClass().getName().equals(objectClass.getName())) {
      // A plain key value such as Long 7, with key columns id and code, gives "7:id,code".
      if (o.getClass().getAnnotation(PKClass.class) == null) {
        String pk = null;
        for (int i = 0; i < pks.size(); i++) {
          Column c = pks.get(i);
          if (pk == null)
            pk = c.getField();
          else
            pk += "," + c.getField();
        }
        // This branch joins the field names with commas, while the branches that read values join
        // "value:field" pairs with underscores.
        return o.toString() + ":" + pk;
      }
      else {
        // A class annotated with PKClass is read like the entity itself, through the same key
        // properties.
        for (int i = 0; i < pks.size(); i++) {
          Column c = pks.get(i);
          Object v = null;
          try {
            // A failed read leaves v null, so that column is left out of the key rather than
            // aborting.
            v = BeanHelper.getProperty(o, c.getProp());
          }
          catch (Exception e) {
          }
          if (v != null) {
            if (key != null)
              key += "_" + v + ":" + c.getField();
            else
              key = v + ":" + c.getField();
          }
        }
        return key;
      }
    }
    // For an entity with id=5 and code="A", the key is "5:id_A:code".
    if (pks.size() > 0) {
      for (int i = 0; i < pks.size(); i++) {
        Column c = pks.get(i);
        Object v = null;
        try {
          v = BeanHelper.getProperty(o, c.getProp());
        }
        catch (Exception e) {
        }
        if (v != null) {
          if (key != null)
            key += "_" + v + ":" + c.getField();
          else
            key = v + ":" + c.getField();
        }
      }
    }
    return key;
  }

  /**
   * A copy is returned so callers can iterate without holding this table's lock while another
   * thread registers a cache.
   */
  public synchronized List<String> getListCaches() {
    List<String> tmp = new ArrayList<String>();
    tmp.addAll(listCaches);
    return tmp;
  }

  /**
   * Null, empty and duplicate names are ignored, so each cache name appears at most once; the
   * check is a linear scan.
   */
  public synchronized void registeListCache(String s) {
    if (s == null || "".equals(s))
      return;
    for (String o : listCaches) {
      if (s.equals(o))
        return;
    }
    listCaches.add(s);
  }

  public String getDisplay() {
    return display;
  }

  public void setDisplay(String display) {
    this.display = display;
  }

  private UIDefineNode _uinode = null;
  /**
   * A failed load is swallowed and leaves _uinode null, so the next call tries again.
   */
  public UIDefineNode getUI() {
    if (_uinode == null) {
      try {
        _uinode = Context.getInstance().getUIDefined(this.objectClass);
      }
      catch (Exception ex) {
      }
    }
    return _uinode;
  }
}
