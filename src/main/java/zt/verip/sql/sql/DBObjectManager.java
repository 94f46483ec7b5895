package zt.verip.sql.sql;

import zt.verip.sql.cache.ICacherAdapter;

/**
 * 数据对象管理器，主要定义了对象的CRUD
 *
 */
public interface DBObjectManager {
	/**创建对象信息
	 * @param obj 待创建对象
	 */
	void create(Object obj);
	
	/**删除对象信息
	 * @param obj 待删除对象
	 */
	void delete(Object obj); 

	/**更新对象信息
	 */
	void update(Object obj);

	/**得到一个对象定义
	 * @return
	 */
	<T> T find(Object key, Class<T> clazz);
	
	/**创建一个数据库查询实例
	 * @param sql
	 * @return
	 */
	DBQuery createDBQuery(String sql);
	
	/**
	 * 申请一个数据库查询定义
	 * @return
	 */
	DBQuery createDBQuery(String sql, RowMapping mapper, ParamSetter setter);
	
	/**
	 * 申请一个数据库查询定义
	 * @return
	 */
	DBQuery createDBQuery(String sql, RowMapping mapper);
	
	/**
	 * 申请一个数据库查询定义
	 * @return
	 */
	DBQuery createDBQuery(String sql, Class<?> clazz);

	/**
	 * 申请复合查询
	 * @param cs
	 * @return
	 */
	DBQuery createComplexDBQuery(String sql, Class<?> ... cs);

	/**定义查询，支持SQL脚本中的查询
	 * @param name
	 * @return
	 */
	DBQuery createDefinedDBQuery(String name);
	
	/**
	 * DBAction.Exec uses this for begin, commit and rollback around an action.
	 */
	DBTransaction getTransaction();
	
	/**
	 * 关闭管理器
	 */
	void close();
	
	/**
	 * 管理器是否处于打开状态
	 * @return
	 */
	boolean isOpen();
	
	/**
	 * The factory that created this manager.
	 */
	DBObjectManagerFactory getFactory();

	
	/**
	 * 创建一个数据库查询实例
	 * @param sql
	 * @param cacher
	 * @return
	 */
	DBQuery createDBQuery(String sql, ICacherAdapter cacher);

	
	/**
	 * 申请一个数据库查询定义
	 * @param mapper
	 * @param setter
	 * @param cacher
	 * @return
	 */
	DBQuery createDBQuery(String sql, RowMapping mapper, ParamSetter setter,
			ICacherAdapter cacher);

	
	/**
	 * 申请一个数据库查询定义
	 * @param mapper
	 * @param cacher
	 * @return
	 */
	DBQuery createDBQuery(String sql, RowMapping mapper, ICacherAdapter cacher);

	
	/**
	 * 申请一个数据库查询定义
	 * @param class1
	 * @param cacher
	 * @return
	 */
	DBQuery createDBQuery(String sql, Class<?> class1, ICacherAdapter cacher);
}
