/*
 * Runs an action in one transaction on a cached manager from the named context's factory.
 */
package zt.verip.sql.sql;

/**
 * 数据库事务执行接口
 *
 */
public interface DBAction {
	void execute(DBObjectManager dbom) throws Throwable;
	
	/**
	 * 执行事务
	 *
	 */
	public static final class Exec {
		public static void execute(DBAction dba, String db) {
			DBObjectManagerFactory fac = DBContext.createDBFactory(db);
			DBObjectManager dbom = fac.createCachedManager();
			try {
				dbom.getTransaction().begin();
				dba.execute(dbom);
				dbom.getTransaction().commit();
			} catch (Throwable tx) {
				// Any Throwable, including a failed commit, rolls the transaction back and is
				// rethrown wrapped in TripSQLException.
				dbom.getTransaction().rollback();
				throw new TripSQLException(tx);
			}
		}
	}
	
}
