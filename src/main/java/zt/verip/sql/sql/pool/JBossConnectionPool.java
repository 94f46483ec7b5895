package zt.verip.sql.sql.pool;

/**
 * JBOSS数据库连接池管理类
 */
public class JBossConnectionPool extends TomcatConnectionPool {
}
