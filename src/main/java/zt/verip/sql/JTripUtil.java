/*
 * Holds the string keys under which JTripContext stores config, log and language paths, default
 * language and charset, plus a base-path key and a default pool class name.
 */
package zt.verip.sql;

/**
 * The constant utilities class.
 */
public final class JTripUtil {
	/**
	 * 配置文件路径
	 */
	public final static String CONFIG_PATH = "jtrip-config-path";
	/**
	 * 日志文件路径
	 */
	public final static String LOG_PATH = "jtrip-log-path";
	/**
	 * 语言文件路径
	 */
	public final static String LANG_PATH = "jtrip-language-path";
	public final static String BASE_PATH = "_jtrip_base_path.global";
	/**
	 * 默认连接池
	 */
	public final static String DEFAULT_POOL = "zt.verip.sql.sql.pool.ApplicationConnectionPool";

	/**
	 * 默认配置的寻址关键字
	 */
	public final static String DEFAULT_LANG = "_jtrip_default_lang_key";
	public final static String DEFAULT_CHARSET = "_jtrip_default_charset_key";
}
