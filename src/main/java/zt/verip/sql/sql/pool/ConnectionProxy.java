package zt.verip.sql.sql.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * 连接池中的连接: delegates to the real connection; close() hands it back to its pool instead of
 * closing it, after rolling back when auto-commit is off, so no open transaction outlives its
 * user.
 */
public class ConnectionProxy implements Connection {
	private ZTConnectionPool pool;
	private Connection conn;
	private int order;

	public ConnectionProxy(ZTConnectionPool pool, Connection conn) {
		this.pool = pool;
		this.conn = conn;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void close() throws SQLException {
		try {
			if (!conn.isClosed() && !conn.getAutoCommit()) {
				conn.rollback();
			}
		} finally {
			pool.swapBusyFree(this);
		}
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	/**
	 * 真实关闭连接
	 */
	public void forceClose() throws SQLException {
		conn.close();
	}

	public Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	public PreparedStatement prepareStatement(String a0) throws SQLException {
		return conn.prepareStatement(a0);
	}

	public CallableStatement prepareCall(String a0) throws SQLException {
		return conn.prepareCall(a0);
	}

	public String nativeSQL(String a0) throws SQLException {
		return conn.nativeSQL(a0);
	}

	public void setAutoCommit(boolean a0) throws SQLException {
		conn.setAutoCommit(a0);
	}

	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return conn.getMetaData();
	}

	public void setReadOnly(boolean a0) throws SQLException {
		conn.setReadOnly(a0);
	}

	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	public void setCatalog(String a0) throws SQLException {
		conn.setCatalog(a0);
	}

	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public void setTransactionIsolation(int a0) throws SQLException {
		conn.setTransactionIsolation(a0);
	}

	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		conn.clearWarnings();
	}

	public Statement createStatement(int a0, int a1) throws SQLException {
		return conn.createStatement(a0, a1);
	}

	public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
		return conn.prepareStatement(a0, a1, a2);
	}

	public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
		return conn.prepareCall(a0, a1, a2);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> a0) throws SQLException {
		conn.setTypeMap(a0);
	}

	public void setHoldability(int a0) throws SQLException {
		conn.setHoldability(a0);
	}

	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	public Savepoint setSavepoint(String a0) throws SQLException {
		return conn.setSavepoint(a0);
	}

	public void rollback(Savepoint a0) throws SQLException {
		conn.rollback(a0);
	}

	public void releaseSavepoint(Savepoint a0) throws SQLException {
		conn.releaseSavepoint(a0);
	}

	public Statement createStatement(int a0, int a1, int a2) throws SQLException {
		return conn.createStatement(a0, a1, a2);
	}

	public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
		return conn.prepareStatement(a0, a1, a2, a3);
	}

	public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
		return conn.prepareCall(a0, a1, a2, a3);
	}

	public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
		return conn.prepareStatement(a0, a1);
	}

	public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
		return conn.prepareStatement(a0, a1);
	}

	public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
		return conn.prepareStatement(a0, a1);
	}

	public Clob createClob() throws SQLException {
		return conn.createClob();
	}

	public Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	public boolean isValid(int a0) throws SQLException {
		return conn.isValid(a0);
	}

	public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
		conn.setClientInfo(a0, a1);
	}

	public void setClientInfo(Properties a0) throws SQLClientInfoException {
		conn.setClientInfo(a0);
	}

	public String getClientInfo(String a0) throws SQLException {
		return conn.getClientInfo(a0);
	}

	public Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	public Array createArrayOf(String a0, Object[] a1) throws SQLException {
		return conn.createArrayOf(a0, a1);
	}

	public Struct createStruct(String a0, Object[] a1) throws SQLException {
		return conn.createStruct(a0, a1);
	}

	public void setSchema(String a0) throws SQLException {
		conn.setSchema(a0);
	}

	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	public void abort(Executor a0) throws SQLException {
		conn.abort(a0);
	}

	public void setNetworkTimeout(Executor a0, int a1) throws SQLException {
		conn.setNetworkTimeout(a0, a1);
	}

	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> a0) throws SQLException {
		return conn.unwrap(a0);
	}

	public boolean isWrapperFor(Class<?> a0) throws SQLException {
		return conn.isWrapperFor(a0);
	}
}
