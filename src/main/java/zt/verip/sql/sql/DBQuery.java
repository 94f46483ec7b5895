package zt.verip.sql.sql;

import java.util.Calendar;
import java.util.Date;

import zt.verip.commons.core.DataList;
import zt.verip.sql.cache.ICacherAdapter;

/**
 * <pre>
 * 描述：数据库查询接口<br>
 * <br>
 * 通过此接口，可以获取一个查询的实例，然后设置其参数，执行查询，得到不同的结果。<br>
 * <b>注意：</b>DBQuery禁止多线程使用。
 * <p>
 * </pre>
 */
public interface DBQuery {
	/**
	 * 执行更新
	 * @return 返回更新语句返回的行数
	 */
	int executeForUpdate();

	/**
	 * Same as executeForUpdate, with a cache adapter for this update.
	 */
	int executeForUpdate(ICacherAdapter cacher);

	/**
	 * 列表查询结果, 如果当前对象，支持映射，返回一个{@link List}。如果当前对象是一个复杂结构，则返回一个{@link List}集合。
	 * @return
	 */
	DataList<?> getList();
	

	/**如果当前对象，支持映射，返回一个{@link List}。如果当前对象是一个复杂结构，则返回一个{@link List}集合。<br>
	 * <br>
	 * <p>
	 * 例如：<code>
	 * <pre>
	 * 	List<?> list = dbq.getList().getList();
	 * 	list.size();
	 * 	list.get(1);
	 * </pre>
	 * </code>
	 * @param start 从0开始
	 * @param count
	 * @return
	 */
	DataList<?> getList(int start, int count);

	/**
	 * 单一对象查询结果
	 * @return
	 */
	Object getObject();
	
	
	/**
	 * 设置行结果处理器，处理结果集
	 * @param rm
	 * @return
	 */
	DBQuery setRowMapping(RowMapping rm);

	/**
	 * 指定参数设置器，如果定义后，SQL定义中的所有问号，都是在此定义的顺序设置
	 * @param pst
	 * @return
	 */
	DBQuery setParamSetter(ParamSetter pst);
	
	/**
	 * 是否定义了映射器
	 * @return
	 */
	boolean hasMapper();

	/**
	 * 是否定义了参数设置器
	 * @return
	 */
	boolean hasSetter();

	/**
	 * 设置参数值，序号从0开始（该参数不对SQL有效），合适使用自定义参数器时使用
	 * @param index
	 * @param value
	 * @return
	 */
	DBQuery setParam(int index, Object value);
	
	/**
	 * The DateType decides whether the value is bound as a date, a time or a timestamp.
	 */
	DBQuery setParam(int index, Date value, DateType dt);
	
	/**
	 * Same as the Date form, taking a Calendar.
	 */
	DBQuery setParam(int index, Calendar value, DateType dt);

	/**关联的主表，对于自定义SQL，如果打开了缓存map支持，则维护的表
	 *
	 * @param strings
	 * @return
	 */
	DBQuery relativeTables(String ... strings);

}
