/*
 * In this stub null timestamps give null.
 */
package zt.verip.commons.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the host framework's date helper.
 */
public class DTM {
	public static Date timeStampToDate(Timestamp ts) {
		return (ts == null) ? null : new Date(ts.getTime());
	}

	public static Calendar timeStampToCal(Timestamp ts) {
		if (ts == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		return c;
	}
}
