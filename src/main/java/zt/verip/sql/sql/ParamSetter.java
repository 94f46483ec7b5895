package zt.verip.sql.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 当前查询参数定制设置器<br>
 * <p>
 */
public interface ParamSetter {
	/**
	 * 设置参数，该方法在SQL准备完成创建实例后直接调用
	 * @throws SQLException 
	 */
	void setParam(PreparedStatement pst) throws SQLException;
	
	/**
	 * 当前参数的一个唯一标识，一般使用SQL生成，主要作为缓存的辅助查询键
	 * @return
	 */
	String getUniqueKey();
}
