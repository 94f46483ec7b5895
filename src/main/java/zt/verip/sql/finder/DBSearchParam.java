package zt.verip.sql.finder;

import zt.verip.commons.core.DataList;

/**
 * 生成Finder的参数
 * 
 *
 * @param <T>
 */
public interface DBSearchParam<T> {
	/**
	 * 得到参数SQL语句
	 * 
	 * @return
	 */
	String getParamsSQL();

	/**
	 * 增加一个或组
	 * 
	 * @param orcondition
	 * @return
	 */
	DBSearchParam<T> or(String orcondition);

	/**
	 * 增加一个或组
	 * 
	 * @param canreplace
	 * @param subfinder
	 * @return
	 */
	DBSearchParam<T> or(String canreplace, DBSearch<? extends Object> subfinder);

	/**
	 * 增加一个或组
	 * 
	 * @param canreplace
	 * @param subclass
	 * @param fields
	 * @return
	 */
	DBSearchParam<T> or(String canreplace, Class<?> subclass, String fields);

	/**
	 * 添加参数列表
	 * 
	 * @param pargs
	 * @return
	 */
	DBSearchParam<T> args(Object... pargs);

	/**
	 * 得到所有参数
	 * 
	 * @return
	 */
	DataList<Object> getArgs();

	/**
	 * 返回主Finder
	 * 
	 * @return
	 */
	DBSearch<T> back();

}
