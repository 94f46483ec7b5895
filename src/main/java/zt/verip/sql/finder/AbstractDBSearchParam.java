/*
 * Collects SQL condition fragments that are joined with OR, together with their positional
 * arguments, for a parent search. back() returns to that parent search. A fragment can also embed
 * a sub-search's SQL at the placeholder {0}.
 */
package zt.verip.sql.finder;

import zt.verip.commons.core.DataList;
import zt.verip.commons.util.StringHelper;

/**
 * 为Finder生成查询参数的对象
 * 
 *
 */
public class AbstractDBSearchParam<T> implements DBSearchParam<T> {
	/**
	 * Fragments in the order they were added. Null and empty fragments are never stored.
	 */
	protected DataList<String> params = new DataList<String>();
	protected DataList<Object> argslist = new DataList<Object>();
	protected DBSearch<T> mainfinder = null;

	/**
	 * With the fragments "a=?" and "b=?" this returns "(a=? or b=?)".
	 */
	public String getParamsSQL() {
		return "(" + params.join(" or ") + ")";
	}

	public DBSearchParam<T> or(String orcondition) {
		// Null and empty fragments are dropped, so they never produce an empty or term.
		if (orcondition != null && !"".equals(orcondition)) {
			this.params.add(orcondition);
		}
		return this;
	}

	public DBSearchParam<T> args(Object... pargs) {
		if (pargs != null) {
			// Each value is appended in the order given, after any arguments from earlier calls.
			for (Object o : pargs) {
				this.argslist.add(o);
			}
		}
		return this;
	}

	public DBSearch<T> back() {
		return mainfinder;
	}

	public DBSearchParam<T> or(String canreplace, DBSearch<? extends Object> subfinder) {
		// The sub-search's SQL is read once at this point, when the fragment is added.
		String sql = subfinder.getSQL();
		// The template "id in ({0})" becomes "id in (" plus the sub-search SQL plus ")". The
		// result is then stored through or(String).
		canreplace = StringHelper.$replace(canreplace, "{0}", sql);
		this.or(canreplace);
		return this;
	}

	public DBSearchParam<T> or(String canreplace, Class<?> subclass, String fields) {
		// Builds a sub-search over the given class and field list, then delegates to the
		// sub-search overload.
		or(canreplace, DBSearch.get(subclass, fields));
		return this;
	}

	public DataList<Object> getArgs() {
		return argslist;
	}

}
