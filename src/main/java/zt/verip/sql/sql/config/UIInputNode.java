/*
 * Holds the input, display and option settings for one entity field. A node starts either from a
 * field name, with init then reading the field's type, Column label and PK annotation from the
 * entity class, or from a UIInput annotation through copy. copy can also be applied later to a
 * name-built node to overlay annotation values. copy turns the parallel optvalues and opttexts
 * arrays into the options list.
 */
package zt.verip.sql.sql.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import zt.verip.commons.core.DataList;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.UIInput;

public class UIInputNode {
	
	

	public UIInputNode(){
		
	}
	public UIInputNode(UIInput cfg){
		copy(cfg);
	}
	public UIInputNode(String field){
		this.field=field;
		this.fieldDisplay=field;
		this.showvalue=field;
	}
	/**
	 * Copies every UIInput element into the public field of the same name and silently skips any
	 * element with no such field or with an unfit type. options, pk and fieldDisplay are not
	 * public, so they are never set here.
	 */
	public void copy(UIInput cfg){
		try{
	Method[] ms=UIInput.class.getDeclaredMethods();
	for(Method m:ms){
		try{
			Object o=m.invoke(cfg);
			getClass().getField(m.getName()).set(this, o);
		}catch(Exception ex){
			
		}
	}
		}catch(Exception ex){}
		// Pairs each option value with the text at the same index, or with itself when texts run
		// out; e.g. values 1,2,3 with texts Yes,No give 1/Yes, 2/No, 3/3. Options are appended, so
		// a second copy adds them again.
		try{
		for(int i=0;i<optvalues.length;i++){
			if(i<opttexts.length){
				options.add(new UIData(optvalues[i],opttexts[i]));
			}else{
				options.add(new UIData(optvalues[i],optvalues[i]));
			}
		}
		}catch(Exception ex){}
		// Resets the label to the raw field name, replacing any Column display that init set
		// earlier; showvalue falls back to the field name.
		fieldDisplay=field;
		if(showvalue==null || "".equals(showvalue)){
			showvalue=field;
		}
	}
	/**选择项**/
	DataList<UIData> options=new DataList<UIData>();
	/**字段名称**/
	public String field;
	/**输入类型:
	//text-表示文本框，普通的字符串输入类型,可以编辑
    //date-表示日期,带选择按钮,可以编辑,
    //time-表示时间,带选择按钮,可以编辑,
    //radio-表示单选框，需要对应integer
    //select-表示下拉列表,需要对应integer，同时需要 source和  noselvalue和NoneSelText---需要进行编辑
    //checkbox-表示多选框,需要对应integer不可编辑
    //password-表示密码框，不可编辑---不对应数据库
    //textarea-表示多行文本框,需要对应string!!---需要进行编辑
     在新建时secure，可编辑的字段---放入form addin字段/只读字段放入div addinshow
     在编辑时secureedit，可编辑的字段---放入form editin字段/只读字段放入div editins
     在详细查看detail，可编辑的字段---放入form editin字段/只读字段放入div editins
     不会放入表单中的字段-------------不会显示
     **/
	public String type="text";
	/**字段宽度**/
	public int size=20;
	/**是否进行html过滤处理，只对textarea有效**/
	public int html=0;
	/**是否进行ubb处理，只对textarea有效**/
	public int ubb=0;
	/**只针对textarea对象**/
	public int rows=5;
	/**字段层次分级**/
	public int layer=0;
	/**整型-是否编辑**/
	public int datatype=0;
	/**校验值，datatype->int,float,double,0默认不验证**/
	public String valid="";
	/**长度**/
	public int length=0;
	
	public double min=0;
	public double max=0L;
	/**当使用字段默认值**/
	public String value="";
	/**无内容选择时，显示的值**/
	public String noselvalue="";
	/**无内容选择时，显示的文本**/
	public String noseltext="";
	/**选择框值**/
	public String source="";
	/**选择框值集合**/
	public String[] optvalues=new String[0];
	/**选择框文本集合**/
	public String[] opttexts=new String[0];
	/**指定显示字段**/
	public String showvalue="";
	/**格式化显示日期时间**/
	public String format="";
	/**需要显示的字段**/
	private String fieldDisplay;
	public DataList<UIData> getOptions(){
		return options;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getLayer() {
		return layer;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public int getDatatype() {
		return datatype;
	}
	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public double getMin() {
		return min;
	}
	public void setMin(double min) {
		this.min = min;
	}
	public double getMax() {
		return max;
	}
	public void setMax(double max) {
		this.max = max;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String[] getOptvalues() {
		return optvalues;
	}
	public void setOptvalues(String[] optvalues) {
		this.optvalues = optvalues;
	}
	public String[] getOpttexts() {
		return opttexts;
	}
	public void setOpttexts(String[] opttexts) {
		this.opttexts = opttexts;
	}
	public String getShowvalue() {
		return showvalue;
	}
	public void setShowvalue(String showvalue) {
		this.showvalue = showvalue;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String toString(){
		return field+"="+type;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * 1 when the entity field carries the PK annotation, else 0; set only by init or setPk.
	 */
	private int pk=0;
	private Class<?> fieldclz;
	/**
	 * Looks up only the field declared directly on c. A field declared in a superclass is not
	 * found, so the stack trace is printed and fieldclz stays null. pk is set before the Column
	 * read, so a field without Column keeps its type and key flag, and its label falls back to the
	 * field name.
	 */
	public void init(Class<?> c){
		try{
			Field f=c.getDeclaredField(field);
			fieldclz=f.getType();
			zt.verip.sql.sql.Column col=f.getAnnotation(zt.verip.sql.sql.Column.class);
			PK pkc=f.getAnnotation(PK.class);
			pk=pkc==null?0:1;
			this.fieldDisplay=col.display();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(fieldDisplay==null || "".equals(fieldDisplay)){
			this.fieldDisplay=field;
		}
	}
	public String getFieldDisplay() {
		return fieldDisplay;
	}
	public void setFieldDisplay(String fieldDisplay) {
		this.fieldDisplay = fieldDisplay;
	}
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		this.rows = rows;
	}
	public String getNoselvalue() {
		return noselvalue;
	}
	public void setNoselvalue(String noselvalue) {
		this.noselvalue = noselvalue;
	}
	public String getNoseltext() {
		return noseltext;
	}
	public void setNoseltext(String noseltext) {
		this.noseltext = noseltext;
	}
	public int getPk() {
		return pk;
	}
	public void setPk(int pk) {
		this.pk = pk;
	}
	public int getHtml() {
		return html;
	}
	public void setHtml(int html) {
		this.html = html;
	}
	public int getUbb() {
		return ubb;
	}
	public void setUbb(int ubb) {
		this.ubb = ubb;
	}
	public Class<?> getFieldclz() {
		return fieldclz;
	}
	public void setFieldclz(Class<?> fieldclz) {
		this.fieldclz = fieldclz;
	}
}
