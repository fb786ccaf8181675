package com.melnedor.jdbc.mult;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 多个jdbc接口
 */
public interface DataSourceMult {
	
	/**
	 * 设置默认属性
	 * @param defaultProperties
	 */
	public void setDefaultProperties(Properties defaultProperties);

	/**
	 * 添加一个新的数据库映射
	 * @param dsName 数据名
	 * @param properties jdbc属性
	 * @throws SQLException
	 */
	public void put(String dsName, Properties properties) throws SQLException;
	
	/**
	 * 获得一个数据库映射
	 * @param dsName
	 * @return
	 */
	public DataSource get(String dsName);
	
	/**
	 * 移除一个数据库映射
	 * @param dsName
	 */
	public void remove(String dsName);
	
	/**
	 * 获取一个链接
	 * @param dsName
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(String dsName) throws SQLException;
	
	/**
	 * 获取一个JdbcTemplate
	 * @param dsName
	 * @return
	 */
	public JdbcTemplate getTemplate(String dsName);
}
