/*
 * Describes a table being defined, through its columns, primary-key flags, extra SQL statements
 * and generator settings, and produces CREATE TABLE scripts for PostgreSQL, MySQL, SQL Server and
 * Oracle. Each DDL method writes one line per column, using the column's dialect type, a default
 * clause converted by that dialect's static DEF method and NOT NULL when nulls are not allowed. It
 * then writes a primary-key constraint listing every primary column in column order. When doddl is
 * false only the extra SQL statements are written. The class is Serializable, so its field types
 * affect saved forms.
 */
package zt.verip.sql.sql.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import zt.verip.commons.util.SH;

public class TableForDefine implements Serializable{
  private static final long serialVersionUID = 4309651482222633215L;
  HashSet<String> mns = new HashSet<String>();
  String tableName;
  String desc;
  String context;
  String display;
  String interfaces;
  String parentclass;
  String annotations;
  String rawclzName = null;
  String charset = null;
  /**
   * When false, each DDL method skips CREATE TABLE and writes only the statements in sqls.
   */
  boolean doddl = true;
  public boolean isDoddl() {
	return doddl;
  }
  public void setDoddl(boolean doddl) {
	this.doddl = doddl;
  }
public String getDesc() {
    return desc;
  }
  public void setDesc(String desc) {
    this.desc = desc;
  }
  public String getTableName() {
    return tableName;
  }
  public void setTableName(String tableName) {
    // A null name throws NullPointerException from trim().
    this.tableName = tableName.trim();
  }
  List<ColumnForDefine> column = new ArrayList<ColumnForDefine> ();

  public List<ColumnForDefine> getColumn() {
    return column;
  }
  public void addColumn(ColumnForDefine raw){
    column.add(raw);
  }
  /**
   * Inserts at position i and shifts later columns back; an out-of-range i throws as List.add
   * does.
   */
  public void addColumn(ColumnForDefine raw, int i) {
    column.add(i, raw);
  }
  public void swap(int i, int j){
    // An out-of-range index makes the swap do nothing instead of throwing.
    if(i < 0 || j < 0 || i >= column.size() || j >= column.size())
      return;
    ColumnForDefine r = column.get(i);
    column.set(i, column.get(j));
    column.set(j, r);
  }
  public int getIndex(String name) {
    for (int i = 0; i < column.size(); i++) {
      // Returns the first exact, case-sensitive match, or -1.
      if (name.equals(column.get(i).name))
        return i;
    }
    return -1;
  }

  public void setColumn(List<ColumnForDefine> column) {
    this.column = column;
  }

  /**
   * Starts from 10^14, multiplies by each character code and then adds the name's hashCode. For
   * "A" this is 10^14*65+65 = 6500000000000065; longer names exceed the long range and wrap as
   * Java long arithmetic does.
   */
  public long getSeiral(){
    long s = 100000000000000L;
    for(int i = 0; i < tableName.length(); i++){
      s = s * (long)tableName.charAt(i);
    }
    s += (long)tableName.hashCode();
    return s;
  }
  List<SQLForDefine> sqls = new ArrayList<SQLForDefine>();
  List<ColumnForDefine> pks = new ArrayList<ColumnForDefine>();
  boolean initpk = false;
  /**
   * Fills pks only on the first call, so columns added or changed later are not reflected in pks.
   */
  void initPKs(){
    if(initpk) return;
    initpk = true;
    for(ColumnForDefine rc : column){
      if(rc.isPrimary()){
        pks.add(rc);
      }
    }
  }
  /**
   * Counts afresh on every call, so unlike pks it follows later column changes.
   */
  protected int getPKCount(){
    int i = 0;
    for(ColumnForDefine rc : column){
      if(rc.isPrimary()){
        i++;
      }
    }
    return i;
  }
  /**
   * Returns the first primary column's name, or null when there is none.
   */
  protected String getPKName(){
    for(ColumnForDefine rc : column){
      if(rc.isPrimary()){
        return rc.name;
      }
    }
    return null;
  }
  /**
   * For key columns id then code this gives "<java type of id> id, <java type of code> code", the
   * form of a Java parameter list.
   */
  private String getPKParam(){
    String s = "";
    int i = 0;
    for(ColumnForDefine rc : column){
      if(rc.isPrimary()){
        i++;
        if("".equals(s))
          s += rc.getJavaType() + " " + rc.name;
        else
          s += ", " + rc.getJavaType() + " " + rc.name;
      }
    }
    return s;
  }
  public ColumnForDefine findColumn(String name){
    for(ColumnForDefine rc : column){
      if(name.equals(rc.name))
        return rc;
    }
    return null;
  }
  String version = "1.0";
  public String getAuthor() {
	return author;
}
public void setAuthor(String author) {
	this.author = author;
}
public List<SQLForDefine> getSqls() {
	return sqls;
}
  public String getVersion() {
	return version;
}
String author = "JTRIP-Generator";
    /**
     * Gives trimmed names joined by commas with no spaces, e.g. "id,name".
     */
    String getTableFields(){
      StringBuffer sb = new StringBuffer();
      int i = 0;
      for(ColumnForDefine rc : column){
        if(i == 0){
          sb.append(rc.name.trim());
        }else{
          sb.append(",").append(rc.name.trim());
        }
        i++;
      }
      return sb.toString();
    }
    /**
     * "getdate()" and "sysdate" give no default at all here. One pair of outer parentheses is
     * removed, so "(0)" gives " DEFAULT 0".
     */
    public static String getMySQLDEF(String def){
      if(def == null || "".equals(def))
        return "";
      else if("getdate()".equalsIgnoreCase(def) || "sysdate".equalsIgnoreCase(def)){
        return "";
      }
      def = SH.$replace(def, "‘", "'");
      def = SH.$replace(def, "’", "'");
      int len = def.length();
      if(def.charAt(0) == '(' && def.charAt(len - 1) == ')'){
        return " DEFAULT " + def.substring(1, len - 1);
      }
      return " DEFAULT " + def;
    }
    /**
     * Here parentheses are kept or added, so "0" and "(0)" both give " DEFAULT (0)", and "sysdate"
     * becomes " DEFAULT (getdate())".
     */
    public static String getMSSQLDEF(String def){
      if(def == null || "".equals(def))
        return "";
      else if("getdate()".equalsIgnoreCase(def) || "sysdate".equalsIgnoreCase(def)){
        return " DEFAULT (getdate())";
      }
      def = SH.$replace(def, "‘", "'");
      def = SH.$replace(def, "’", "'");
      int len = def.length();
      if(def.charAt(0) == '(' && def.charAt(len - 1) == ')'){
        return " DEFAULT " + def + "";
      }
      return " DEFAULT (" + def + ")";
    }
    /**
     * Either date word becomes sysdate, and outer parentheses are removed as in the MySQL form.
     */
    public static String getOracleDEF(String def){
        if(def == null || "".equals(def))
          return "";
        else if("getdate()".equalsIgnoreCase(def) || "sysdate".equalsIgnoreCase(def)){
          return " DEFAULT sysdate";
        }
        def = SH.$replace(def, "‘", "'");
        def = SH.$replace(def, "’", "'");
        int len = def.length();
        if(def.charAt(0) == '(' && def.charAt(len - 1) == ')'){
          return " DEFAULT " + def.substring(1,len - 1);
        }
        return " DEFAULT " + def;
      }
    /**
     * This dialect also maps "curdate" to current_date and "curtime" to current_time.
     */
    public static String getPGSQLDEF(String def){
        if(def == null || "".equals(def))
          return "";
        else if("getdate()".equalsIgnoreCase(def) || "sysdate".equalsIgnoreCase(def)){
          return " DEFAULT current_timestamp";
        }else if("curdate".equalsIgnoreCase(def)){
          return " DEFAULT current_date";
        }else if("curtime".equalsIgnoreCase(def)){
          return " DEFAULT current_time";
        }
        def = SH.$replace(def, "‘", "'");
        def = SH.$replace(def, "’", "'");
        int len = def.length();
        if(def.charAt(0) == '(' && def.charAt(len - 1) == ')'){
          return " DEFAULT " + def.substring(1,len - 1);
        }
        return " DEFAULT " + def;
      }
    public String getDDLPGSQL(){
      String s = "";
        if(doddl){
          s += "CREATE TABLE " + tableName + "(\r\n";
          String pk = "";
          for(ColumnForDefine rc : column){
            // Every column line ends in a comma, because the constraint line always follows and
            // closes the list. For example, a non-null column id with default "(0)" gives "\tid
            // <type> DEFAULT 0 NOT NULL,".
            s += "\t"+ rc.name + " " + rc.getPGSqlType() + "" + getPGSQLDEF(rc.defaultValue) +"" + (rc.allowNull?"":" NOT NULL") + ",\r\n";
            if(rc.isPrimary()){
              if("".equals(pk))
                pk += rc.name;
              else
                pk += "," + rc.name;
            }
          }
          s += "\tCONSTRAINT PK_"+ tableName + " PRIMARY KEY(" + pk + ")\r\n";
          s += ");\r\n\r\n";
        }
      // The extra statements are written whether doddl is true or false, each ending in a
      // semicolon.
      for(SQLForDefine sql : sqls){
        s += sql.getDDL() + ";\r\n";
      }
      s += "\r\n\r\n";
      return s;
    }
    public String getDDLMysql(){
      String s = "";
      String cs = this.getCharset();
      // A missing or blank charset becomes utf8, and any other value is trimmed before going into
      // CHARACTER SET.
      if(cs == null || "".equals(cs.trim())){
        cs = "utf8";
      }else{
        cs = cs.trim();
      }
      if(doddl){
        s += "CREATE TABLE " + tableName + "(\r\n";
        String pk = "";
        for(ColumnForDefine rc : column){
          s += "\t"+ rc.name + " " + rc.getMySqlType() + "" + getMySQLDEF(rc.defaultValue) +"" + (rc.allowNull?"":" NOT NULL") + ",\r\n";
          if(rc.isPrimary()){
            if("".equals(pk))
              pk += rc.name;
            else
              pk += "," + rc.name;
          }
        }
        s += "\tCONSTRAINT PK_"+ tableName + " PRIMARY KEY(" + pk + ")\r\n";
        s += ") CHARACTER SET "+cs+";\r\n\r\n";
      }
      for(SQLForDefine sql : sqls){
        s += sql.getDDL() + ";\r\n";
      }
      s += "\r\n\r\n";
      return s;
    }

    /**
     * The table is created in the [dbo] schema and placed ON [PRIMARY]. Each statement ends with a
     * GO line rather than a semicolon, so the script runs in separate batches.
     */
    public String getDDLSQLServer(){
      String s = "";
      if(doddl){
        s += "CREATE TABLE [dbo].[" + tableName + "](\r\n";
        String pk = "";
        for(ColumnForDefine rc : column){
          s += "\t"+ rc.name + " " + rc.getMssqlType() + "" + getMSSQLDEF(rc.defaultValue) +"" + (rc.allowNull?"":" NOT NULL") + ",\r\n";
          if(rc.isPrimary()){
            if("".equals(pk))
              pk += rc.name;
            else
              pk += "," + rc.name;
          }
        }
        s += "\tCONSTRAINT PK_"+ tableName + " PRIMARY KEY(" + pk + ")\r\n";
        s += ") ON [PRIMARY]\r\nGO\r\n\r\n";
      }
      for(SQLForDefine sql : sqls){
        s += sql.getDDL() + "\r\nGO\r\n";
      }
      s += "\r\n\r\n";
      return s;
    }

    /**
     * Dates use sysdate through getOracleDEF, and statements end in semicolons as in the
     * PostgreSQL script.
     */
    public String getDDLOracle(){
        String s = "";
        if(doddl){
          s += "CREATE TABLE " + tableName + "(\r\n";
          String pk = "";
          for(ColumnForDefine rc : column){
            s += "\t"+ rc.name + " " + rc.getOracleType() + "" + getOracleDEF(rc.defaultValue) +"" + (rc.allowNull?"":" NOT NULL") + ",\r\n";
            if(rc.isPrimary()){
              if("".equals(pk))
                pk += rc.name;
              else
                pk += "," + rc.name;
            }
          }
          s += "\tCONSTRAINT PK_"+ tableName + " PRIMARY KEY(" + pk + ")\r\n";
          s += ");\r\n\r\n";
        }
        for(SQLForDefine sql : sqls){
          s += sql.getDDL() + ";\r\n";
        }
        s += "\r\n\r\n";
        return s;
      }
    public String getRawclzName() {
      return rawclzName;
    }
    public void setRawclzName(String rawclzName) {
      this.rawclzName = rawclzName;
    }
    public String getDisplay() {
      return display;
    }
    public void setDisplay(String display) {
      this.display = display;
    }
    public String getInterfaces() {
      return interfaces;
    }
    public void setInterfaces(String interfaces) {
      this.interfaces = interfaces;
    }
    public String getParentclass() {
      return parentclass;
    }
    public void setParentclass(String parentclass) {
      this.parentclass = parentclass;
    }
    public String getCharset() {
    	return charset;
    }
    public void setCharset(String charset) {
    	this.charset = charset;
    }
  }
