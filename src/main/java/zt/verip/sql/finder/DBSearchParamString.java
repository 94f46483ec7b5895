/*
 * Each constructor binds the parent search and seeds the parameter with one OR term. That term is
 * a plain fragment, or a template filled by a given sub-search or by one built from a class.
 */
package zt.verip.sql.finder;

public class DBSearchParamString<T> extends AbstractDBSearchParam<T> {
	public DBSearchParamString(DBSearch<T> q,String sc) {
		this.mainfinder=q;
		this.or(sc);
	}
	public DBSearchParamString(DBSearch<T> q,String sc,DBSearch<? extends Object> subq) {
		this.mainfinder=q;
		this.or(sc,subq);
	}
	public DBSearchParamString(DBSearch<T> q,String sc,Class<?>obj,String fields) {
		this.mainfinder=q;
		this.or(sc,obj,fields);
	}
}
