/*
 * Destroy hook that ends the SQLBackedTest checker loop through its stop.
 */
package zt.verip.sql;

import zt.verip.web.core.IDestroyable;

public class BackedEnd implements IDestroyable {
    public void destroy() {
	SQLBackedTest.stop();
    }
}
