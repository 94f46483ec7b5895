/*
 * Management status object that collects RefCacheManager and CacheManager statistics into a
 * VeripStatusWrapper and returns them as text or XML; if feeding throws, whatever was appended
 * before the failure is still returned.
 */
package zt.verip.sql;

import zt.verip.commons.annotation.VMO;
import zt.verip.commons.management.IVMO;
import zt.verip.commons.management.VeripStatusWrapper;
import zt.verip.sql.cache.CacheManager;
import zt.verip.sql.cache.RefCacheManager;

@VMO
public class SQLLayerStatus extends IVMO {

	@Override
	public String getName() {
		return "VERIP_SQLLayer_Status";
	}

	@Override
	public String getStatusText() {
		VeripStatusWrapper sb = new VeripStatusWrapper();
		try {
			RefCacheManager.feedStatus(sb);
			CacheManager.feedStatus(sb);
		} catch (Throwable tx){
			
		}
		return sb.toString();
	}

	@Override
	public String getStatusXML() {
		VeripStatusWrapper sb = new VeripStatusWrapper();
		try {
			RefCacheManager.feedStatus(sb);
			CacheManager.feedStatus(sb);
		} catch (Throwable tx){
			
		}
		return sb.toXML();
	}

}
