/*
 * Builds a configured finder from an XML definition: an entity class name, selected fields,
 * conditions, input fields and comma-separated table, relation table, order-by, group-by and
 * having clauses. The constructors parse the XML, load the entity class by name and split each
 * clause string into a list. createFinder then applies to a new DBFinder, for a given data map,
 * every condition whose precondition passes and every clause list. Each clause setter re-splits
 * its own list, which keeps the string and the list in step.
 */
package zt.verip.sql.finder;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

import zt.verip.commons.core.DataList;
import zt.verip.commons.core.DataOrderedMap;
import zt.verip.commons.core.EditableProperty;
import zt.verip.commons.eq.SimpleCompareContext;
import zt.verip.commons.util.XML;
import zt.verip.commons.util.XMLNode;

/**
 * Finder构造器
 * 
 *
 */
public class DBFinderConfig extends XMLNode {
	private static final long serialVersionUID = 4194280851994042530L;

	protected String id;

	protected String className;
	protected Class<?> entityClass;
	protected String fields;

	protected String groupby;
	protected String orderby;
	protected String table;
	protected String having;
	protected String reltable;
	
	/**
	 * Split forms of the comma-separated clause strings above. initDS fills them and createFinder
	 * reads them.
	 */
	protected DataList<String>tables=new DataList<String>();
	protected DataList<String>reltables=new DataList<String>();
	protected DataList<String>orderbys=new DataList<String>();
	protected DataList<String>groupbys=new DataList<String>();
	protected DataList<String>havings=new DataList<String>();
	
	
	protected DataList<DBFinderCondition> conditions = new DataList<DBFinderCondition>();
	/**
	 * Field definitions from the field tags. These are only exposed through getInputs.
	 */
	protected DataList<EditableProperty> inputs = new DataList<EditableProperty>();
	
	/**
	 * Clears the list first, so a re-split replaces the old entries instead of appending to them.
	 * A null or empty string leaves the list empty. "a,b" becomes ["a","b"], with no trimming, so
	 * spaces around commas stay in the items.
	 */
	private void initDS(String s,DataList<String>l) {
		try {
			l.clear();
			if(s==null||"".equals(s))return;
			l.addArray(s.split(","));
		}catch(Throwable tx) {}
	}
	public void initAllDS() {

		initDS(groupby, this.groupbys);
		initDS(orderby, this.orderbys);
		initDS(table, this.tables);
		initDS(reltable, reltables);
		initDS(having, havings);
		
	}
	
	public DBFinderConfig() {

	}
	
	public DBFinderConfig(Node n) {
		super(n);
		this.parse();
		try {
			// If the class cannot be loaded, entityClass stays null and construction continues.
			entityClass = Class.forName(this.className);
			
		}catch(Throwable tx) {}
		// Must run after parse(), which fills the clause strings that are split here.
		initAllDS();
	}
	
	public DBFinderConfig(File f) {
		try {
			// The file's root element becomes the node that parse() reads.
			this.node=XML.transformXMLToDom(f).getDocumentElement();
			this.parse();
		}catch(Throwable tx) {
			// A file that fails to parse leaves id null. DBFinderFactory skips configurations
			// whose id is null.
			this.id=null;
		}
		try {
			entityClass = Class.forName(this.className);
		}catch(Throwable tx) {}
		initAllDS();
		
	}
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	protected void parse() {
		parseToAttr(DBFinderConfig.class, this);

		List<DBFinderCondition> eps = getDataTagList(DBFinderCondition.class, "condition");
		conditions.addAll(eps);
		List<EditableProperty> fs = this.getDataTagList(EditableProperty.class, "field");
		inputs.addAll(fs);

	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	/**
	 * Conditions are tested in declaration order against a compare context built over datas, and
	 * their arguments are also read from datas. The clause lists are then added in this order:
	 * tables, order-by, group-by, having, relation tables. The cast to Class<T> is unchecked, so T
	 * is whatever type the caller declares.
	 */
	public <T> DBFinder<T> createFinder(DataOrderedMap datas) {
		DBFinder<T> t = DBFinder.get((Class<T>) entityClass);
		t.setFields(this.fields);
		SimpleCompareContext ctx = new SimpleCompareContext(datas);
		for(DBFinderCondition c:this.conditions) {
			// A condition whose precondition fails contributes nothing, and its arguments are not
			// resolved.
			if(c.allow(ctx)) {
				t.autoCondition(c.getFields(), c.getType(), c.getArgsData(datas));
			}
		}
		for(String s:this.tables) {
			t.addtable(s);
		}
		for(String s:this.orderbys) {
			t.orderby(s);
		}
		for(String s:this.groupbys) {
			t.groupby(s);
		}
		for(String s:this.havings) {
			t.having(s);
		}
		for(String s:this.reltables) {
			t.reltable(s);
		}
		return t;
		
	}
	public String getGroupby() {
		return groupby;
	}
	public void setGroupby(String groupby) {
		this.groupby = groupby;
		initDS(groupby, groupbys);
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
		initDS(orderby, this.orderbys);
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
		initDS(table, tables);
	}
	public String getHaving() {
		return having;
	}
	public void setHaving(String having) {
		this.having = having;
		initDS(having, this.havings);
	}

	
	
	public String getReltable() {
		return reltable;
	}
	public void setReltable(String reltable) {
		this.reltable = reltable;
		initDS(reltable, this.reltables);
	}
	public DataList<String> getTables() {
		return tables;
	}
	public DataList<String> getReltables() {
		return reltables;
	}
	public DataList<String> getOrderbys() {
		return orderbys;
	}
	public DataList<String> getGroupbys() {
		return groupbys;
	}
	public DataList<String> getHavings() {
		return havings;
	}
	public DataList<DBFinderCondition> getConditions() {
		return conditions;
	}
	public DataList<EditableProperty> getInputs() {
		return inputs;
	}
	
	
}
