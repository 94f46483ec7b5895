/*
 * Keeps the Table objects registered for one context name, which defaults to "default". Tables are
 * found by table name or by object class name through maps of list positions. addTable also
 * attaches create, delete, update and find SQL objects built from the table.
 */
package zt.verip.sql.sql.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableFactory {
  String contextName = null;
  protected TableFactory(String contextName){
	  this.contextName = contextName;
  }
  protected TableFactory(){
	  this.contextName = "default";
  }
  private List<Table> tables = new ArrayList<Table>();

  private HashMap<String, Integer> tableToIndex = new HashMap<String, Integer>();
  private HashMap<String, Integer> objectToIndex = new HashMap<String, Integer>();

  /**
   * A repeated name moves the lookup to the newest table, while both tables stay in the list. The
   * SQL objects are built after the table is indexed, from its columns as they are at this point.
   */
  public synchronized void addTable(Table table){
    tables.add(table);
    tableToIndex.put(table.getTableName(), tables.size() - 1);
    objectToIndex.put(table.getObjectClassName(), tables.size() - 1);

    table.setCreateSQL(new CreateSQL(table));
    table.setDeleteSQL(new DeleteSQL(table));
    table.setUpdateSQL(new UpdateSQL(table));
    table.setFindSQL(new FindSQL(table));
  }

  /**
   * Returns the live list, so changes made through it skip the name maps.
   */
  public List<Table> getTables(){
    return this.tables;
  }

  public Table getTable(int index){
    return tables.get(index);
  }

  public Table getTableByTableName(String name){
    if (tableToIndex.containsKey(name))
      return getTable(tableToIndex.get(name));
    return null;
  }

  public Table getTableByClassName(String name){
    if (objectToIndex.containsKey(name))
      return getTable(objectToIndex.get(name));
    return null;
  }

  public String getContextName() {
    return contextName;
  }
}
