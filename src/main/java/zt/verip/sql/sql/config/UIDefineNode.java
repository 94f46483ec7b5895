/*
 * Builds the UI and table description for one entity class by reflection. The class's Table
 * annotation gives the table, display and context names. Its public static ENTITY_FIELDS and
 * PK_FIELDS strings give the field list and the keys. An optional UIDefine annotation supplies
 * page settings, tabs and per-field input settings. The constructor fills these in a fixed order:
 * every field node first, then the annotation copy, tabs and configured inputs, then the list,
 * search, key and input field lists, which point back at those same nodes.
 */
package zt.verip.sql.sql.config;

import java.lang.reflect.Method;
import java.util.HashMap;

import zt.verip.commons.core.DataList;
import zt.verip.sql.sql.UIDefine;
import zt.verip.sql.sql.UIInput;
import zt.verip.sql.sql.UITab;

public class UIDefineNode {
	/**
	 * listFields, searchFields, inputFields and pkFields hold references to nodes from allFields
	 * rather than copies, so a change to a node shows in every list that contains it.
	 */
	private DataList<UIInputNode> listFields=new DataList<UIInputNode>();
	private DataList<UIInputNode> searchFields=new DataList<UIInputNode>();	
	private DataList<UIInputNode> inputFields=new DataList<UIInputNode>();	
	private DataList<UIInputNode> pkFields=new DataList<UIInputNode>();
	private DataList<UIInputNode> allFields=new DataList<UIInputNode>();
	
	private DataList<UITabNode> tabnodes=new DataList<UITabNode>();
	
	/**
	 * Nodes that a UIInput entry configured, keyed by field name; they are the same objects as in
	 * allfieldsIdx, updated in place.
	 */
	private HashMap<String,UIInputNode> cfgedlist=new HashMap<String,UIInputNode>();
	private HashMap<String,UIInputNode> pkFieldsmap=new HashMap<String,UIInputNode>();
	/**
	 * Every node built from ENTITY_FIELDS, keyed by exact name; allFields keeps the same nodes in
	 * declaration order.
	 */
	private HashMap<String,UIInputNode> allfieldsIdx=new HashMap<String,UIInputNode>();
	/**
	 * pkfields and allfields keep the raw comma-separated strings read from the class;
	 * allinputfields names the input fields left after key fields are removed.
	 */
	private String pkfields="",allfields="",allinputfields=""; 
	private String tableName;
	private String clzName;
	private String displayName;
	private String clzFullName;
	private String dbContext;
	public UIDefineNode(){
		
	}
	/**
	 * Makes one node per comma-separated name in the static ENTITY_FIELDS string, each initialised
	 * from the declared field of clz, so clz must be set first. If the constant is missing,
	 * allfields stays empty and no nodes exist; an exception partway through keeps the nodes made
	 * so far and drops the rest.
	 */
	void initAll(){
		 try{
			 allfields=(String)clz.getField("ENTITY_FIELDS").get(clz);
			 String[] allfs=allfields.split(",");
			 for(String f:allfs){
				 UIInputNode ui=new UIInputNode(f);
				 ui.init(clz);
				 allfieldsIdx.put(f,ui);
				 allFields.add(ui);
			 }
		 }catch(Exception ex){}
	}
	/**
	 * initAll must run before the UIInput loop, which looks nodes up in allfieldsIdx, and copy
	 * must run before the field lists, which read the listfields, searchfields and inputfields
	 * that copy may set. With cfg null those strings keep their defaults, so list and input fields
	 * cover all fields and there are no search fields.
	 */
	public UIDefineNode(UIDefine cfg,Class<?> c){
		clz=c;
		
		try{
			clzName=c.getSimpleName();
			clzFullName=c.getName();
			zt.verip.sql.sql.Table t=c.getAnnotation(zt.verip.sql.sql.Table.class);
			if(t!=null){
				tableName=t.name();
				displayName=t.display();
				dbContext=t.context();
			}
			
		}catch(Exception ex){}
		// Default table name is T plus the simple class name, e.g. class User gives TUser; the
		// display name then falls back to that table name.
		if(tableName==null || "".equals(tableName)){
			tableName="T"+clzName;
		}
		if(displayName==null || "".equals(displayName)){
			displayName=tableName;
		}
		try{
			initAll();
		 }catch(Exception ex){
			 
		 }
		if(cfg!=null){
		copy(cfg);
		//先创建 tabs
		int i=0;
		try{
			// Each tab gets its position as its number, overwriting any tab value copied from the
			// annotation; three tabs get 0, 1 and 2.
			tabs=new UITabNode[cfg.tabs().length];
			int tabi=0;
			for(UITab t:cfg.tabs()){
				UITabNode tb=new UITabNode(t);
				tb.setTab(tabi);
				tabs[i++]=tb;
				tabnodes.add(tb);
				tabi++;
			}
		}catch(Exception ex){
			
		}
		try{
			i=0;
			// Configured inputs reuse the node for the same field from allfieldsIdx and overwrite
			// its settings in place. The loop shares one try, so an exception on one input leaves
			// that slot and every later slot of inputs null.
			inputs=new UIInputNode[cfg.inputs().length];
			for(UIInput t:cfg.inputs()){
				UIInputNode uin=allfieldsIdx.get(t.field());
				uin.copy(t);			
				inputs[i++]=uin;
				cfgedlist.put(uin.getField(),uin);
			}
		}catch(Exception ex){
			
		}
		}
		try{
			// An empty listfields means every field from ENTITY_FIELDS, in declaration order.
			String lf=listfields;
			if(lf==null || "".equals(lf)){lf=allfields;}
			initFields(listFields,c,lf);
		}catch(Exception ex){}
		try{
			// Search fields have no fallback: an empty searchfields leaves the list empty.
			initFields(searchFields,c,searchfields);
		}catch(Exception ex){}
		try{
			// Keys come from the class's PK_FIELDS constant, not from PK annotations; the map
			// built here is used below to drop keys from the input fields.
			String lf=(String)c.getField("PK_FIELDS").get(c);
			this.pkfields=lf;
			initFields(pkFields,c,lf);
			for(UIInputNode u:pkFields){
				pkFieldsmap.put(u.getField(), u);
			}
		}catch(Exception ex){}
		try{
			// Input fields default to all fields, then keys are removed; e.g. fields id,name,age
			// with PK_FIELDS id give input fields name and age.
			String lf=inputfields;
			DataList<UIInputNode> tmp=new DataList<UIInputNode>();
			if(lf==null || "".equals(lf)){lf=allfields;}
			initFields(tmp,c,lf);
			DataList<String> inputs=new DataList<String>();
			for(UIInputNode u:tmp){
				if(!pkFieldsmap.containsKey(u.getField())){
					inputFields.add(u);
					inputs.add(u.getField());
				}
			}
			allinputfields=inputs.join(",");
		}catch(Exception ex){}
		// name may have been set by copy; otherwise it falls back to the display name.
		if(name==null || "".equals(name)){
			name=displayName;
		}
	}
	/**
	 * The UIDefine annotation is null when absent, and then only the Table annotation and the
	 * constants drive the result.
	 */
	public UIDefineNode(Class<?> c){
		this(c.getAnnotation(UIDefine.class),c);
	}
	/**
	 * For each comma-separated name, appends the configured node if one exists, else the node from
	 * allfieldsIdx. Names match exactly with no trimming, so "id, name" looks up " name". Empty
	 * pieces such as in "a,,b" are skipped, and a null or empty fds adds nothing.
	 */
	void initFields(DataList<UIInputNode> l,Class<?> c,String fds){
		
		try{
			if(fds!=null && !"".equals(fds)){
			String[] fd=fds.split(",");
			for(String f:fd){
				if(f==null || "".equals(f)){
					continue;
				}
				UIInputNode ui=null;
				if(!cfgedlist.containsKey(f)){
					ui=allfieldsIdx.get(f);
				}else{ui=cfgedlist.get(f);}
				l.add(ui);
			}
			}
		}catch(Exception ex){}
	}
	/**
	 * Copies each UIDefine element except inputs and tabs, which the constructor builds itself,
	 * into the public field of the same name. An element with no such field, or with a type that
	 * does not fit, is skipped without notice and the field keeps its default.
	 */
	private void copy(UIDefine cfg){
		try{
	Method[] ms=UIDefine.class.getDeclaredMethods();
	for(Method m:ms){
		try{
			if("inputs".equals(m.getName()) || "tabs".equalsIgnoreCase(m.getName())){
				continue;
			}
			Object o=m.invoke(cfg);
			getClass().getField(m.getName()).set(this, o);
		}catch(Exception ex){
			
		}
	}
		}catch(Exception ex){}
	}
	/**
	 * The public fields below are the targets of copy; renaming one or making it non-public stops
	 * the matching annotation value from arriving, with no error.
	 */
	public String name="";
	public Class<?> clz;
	/**输入界面配置**/
	public UIInputNode[] inputs=new UIInputNode[0];
	/**数据行-0表示对话框对象，一般用于增加修改,1表示分页对象**/
	public int uitype=0;
	/**对话框布局的类型**/
	public int pktype=0;
	/**每页数量**/
	public int pagesize=50;
	/**是否使用滚动分页软页面**/
	public int usepage=0;
	/**树的层次**/
	public int treelayer=3;
	/**输入框宽度**/
	public int inputwidth=800;
	/**输入框高度**/
	public int inputheight=480;
	
	/**所有控制字段，逗号分隔**/
	public String inputfields="";
	/**所有控制字段中可以更新的字段**/
	public String updatefields="";
	/**列表显示字段，逗号分隔**/
	public String listfields="";
	/**搜索字段，逗号分隔**/
	public String searchfields="";
	/**排序字段**/
	public String orderby="";
	
	/**默认显示类型**/
	public int showtype=0;
	/**tree类型时，指定icon显示字段**/
	public String iconfield="";
	/**tree类型时，指定name显示字段**/
	public String namefield="";
	/**tree类型时，指定父节点字段**/
	public String pidfield="";
	/**tree类型时，指定父节点编号，逗号分隔-实际影响到查询 **/
	public String pidtop="";

	/**是否禁用**/
	public int forbid=0;
	public int forbidread=0;
	public int forbidshow=0;
	public int forbidlist=0;
	public int forbidsave=0;
	public int forbidupdate=0;
	public int forbiddelete=0;
	
	public int forbiddelflag=0;
	public String curuser="";
	
	/**标签编辑权限**/
	public UITabNode[] tabs=new UITabNode[0];
	
	public Class<?> getClz() {
		return clz;
	}
	public void setClz(Class<?> clz) {
		this.clz = clz;
	}
	public UIInputNode[] getInputs() {
		return inputs;
	}
	public int getUitype() {
		return uitype;
	}
	public void setUitype(int uitype) {
		this.uitype = uitype;
	}
	public int getPktype() {
		return pktype;
	}
	public void setPktype(int pktype) {
		this.pktype = pktype;
	}
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
	public int getUsepage() {
		return usepage;
	}
	public void setUsepage(int usepage) {
		this.usepage = usepage;
	}
	public int getTreelayer() {
		return treelayer;
	}
	public void setTreelayer(int treelayer) {
		this.treelayer = treelayer;
	}
	public int getInputwidth() {
		return inputwidth;
	}
	public void setInputwidth(int inputwidth) {
		this.inputwidth = inputwidth;
	}
	public int getInputheight() {
		return inputheight;
	}
	public void setInputheight(int inputheight) {
		this.inputheight = inputheight;
	}
	public String getInputfields() {
		return inputfields;
	}
	public void setInputfields(String inputfields) {
		this.inputfields = inputfields;
	}
	public String getUpdatefields() {
		return updatefields;
	}
	public void setUpdatefields(String updatefields) {
		this.updatefields = updatefields;
	}
	/**
	 * An empty setting is reported as "*", while the listFields built in the constructor use all
	 * fields instead.
	 */
	public String getListfields() {
		if(listfields==null || "".equals(listfields)){
			return "*";
		}
		return listfields;
	}
	public void setListfields(String listfields) {
		this.listfields = listfields;
	}
	public String getSearchfields() {
		return searchfields;
	}
	public void setSearchfields(String searchfields) {
		this.searchfields = searchfields;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public int getShowtype() {
		return showtype;
	}
	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}
	public UITabNode[] getTabs() {
		return tabs;
	}
	public int getTabLen(){
		if(tabs==null)return 0;
		return tabs.length;
	}
	public DataList<UIInputNode> getListFields() {
		return listFields;
	}
	public DataList<UIInputNode> getInputFields() {
		return inputFields;
	}
	public DataList<UIInputNode> getSearchFields() {
		return searchFields;
	}
	
	public DataList<UIInputNode> getPKFields() {
		return pkFields;
	}
	public String toString(){
		return clz.getSimpleName()+"="+pkFields+"\r\nList:"+this.getListfields()+"\r\nSearch:"+this.searchfields+"\r\nInput:"+this.inputfields+"\r\n"+tabs;
	}
	public int getForbid() {
		return forbid;
	}
	public void setForbid(int forbid) {
		this.forbid = forbid;
	}
	public String getCuruser() {
		return curuser;
	}
	public void setCuruser(String curuser) {
		this.curuser = curuser;
	}
	public int getForbidread() {
		return forbidread;
	}
	public void setForbidread(int forbidread) {
		this.forbidread = forbidread;
	}
	public int getForbidshow() {
		return forbidshow;
	}
	public void setForbidshow(int forbidshow) {
		this.forbidshow = forbidshow;
	}
	public int getForbidsave() {
		return forbidsave;
	}
	public void setForbidsave(int forbidsave) {
		this.forbidsave = forbidsave;
	}
	public int getForbidupdate() {
		return forbidupdate;
	}
	public void setForbidupdate(int forbidupdate) {
		this.forbidupdate = forbidupdate;
	}
	public int getForbiddelete() {
		return forbiddelete;
	}
	public void setForbiddelete(int forbiddelete) {
		this.forbiddelete = forbiddelete;
	}
	public int getForbiddelflag() {
		return forbiddelflag;
	}
	public void setForbiddelflag(int forbiddelflag) {
		this.forbiddelflag = forbiddelflag;
	}
	public int getForbidlist() {
		return forbidlist;
	}
	public void setForbidlist(int forbidlist) {
		this.forbidlist = forbidlist;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getClzName() {
		return clzName;
	}
	public void setClzName(String clzName) {
		this.clzName = clzName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getClzFullName() {
		return clzFullName;
	}
	public void setClzFullName(String clzFullName) {
		this.clzFullName = clzFullName;
	}
	public String getDbContext() {
		return dbContext;
	}
	public void setDbContext(String dbContext) {
		this.dbContext = dbContext;
	}
	public String getPkfields() {
		return pkfields;
	}
	public void setPkfields(String pkfields) {
		this.pkfields = pkfields;
	}
	public String getAllfields() {
		return allfields;
	}
	public void setAllfields(String allfields) {
		this.allfields = allfields;
	}
	public String getAllinputfields() {
		return allinputfields;
	}
	public void setAllinputfields(String allinputfields) {
		this.allinputfields = allinputfields;
	}
	public DataList<UIInputNode> getAllFields() {
		return allFields;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNamefield() {
		return namefield;
	}
	public void setNamefield(String namefield) {
		this.namefield = namefield;
	}
	public String getIconfield() {
		return iconfield;
	}
	public void setIconfield(String iconfield) {
		this.iconfield = iconfield;
	}
	/**
	 * Tree parent field defaults to "pid" when not set.
	 */
	public String getPidfield() {
		if(pidfield==null || "".equals(pidfield)){
			return "pid";
		}
		return pidfield;
	}
	public void setPidfield(String pidfield) {
		this.pidfield = pidfield;
	}
	public String getPidtop() {
		return pidtop;
	}
	public void setPidtop(String pidtop) {
		this.pidtop = pidtop;
	}
	
}
