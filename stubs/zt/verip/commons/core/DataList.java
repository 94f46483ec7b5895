/*
 * In this stub total pages rounds up (45 records at 20 per page give 3) and is 0 without a page
 * size.
 */
package zt.verip.commons.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the host framework's list with paging figures. Pages are numbered from 1 and
 * getStart() is the 1-based number of the page's first row.
 */
public class DataList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	private long totalRecord = 0;
	private int pageSize = 0;
	private int page = 1;

	public static <E> DataList<E> valueOf(Collection<E> c) {
		DataList<E> l = new DataList<E>();
		l.addAll(c);
		return l;
	}

	public static <K, V> DataList<V> valueOf(Map<K, V> m) {
		return valueOf(m.values());
	}

	public static <K, V> DataList<K> valueKeyOf(Map<K, V> m) {
		return valueOf(m.keySet());
	}

	public void addArray(T[] items) {
		for (T t : items) {
			add(t);
		}
	}

	public String join(String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(get(i));
		}
		return sb.toString();
	}

	public long getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(long totalRecord) {
		this.totalRecord = totalRecord;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotalPage() {
		if (pageSize <= 0) {
			return 0;
		}
		return (int) ((totalRecord + pageSize - 1) / pageSize);
	}

	public int getStart() {
		return (page - 1) * pageSize + 1;
	}
}
