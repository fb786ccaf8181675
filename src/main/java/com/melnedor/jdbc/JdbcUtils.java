/*
 * Maps a JDBC URL to database-specific strings by searching it for a vendor marker such as
 * ":mysql:" or ":oracle:". One method yields a lightweight query that can check a connection, and
 * the other yields the driver class name. Both test the markers in a fixed order and take the
 * first hit. When no marker matches, both throw IllegalArgumentException naming the URL.
 */
package com.melnedor.jdbc;

import org.apache.commons.lang3.StringUtils;

/**
 * 常用的数据库包括mysql, oracle, db2, sqlserver, postgresql 以及h2
 */
public class JdbcUtils {

	/**
	 * 获取jdbc url对应的验证sql
	 * @param jdbcUrl jdbcUrl
	 * @return 验证sql
	 */
	public static String getValidationSql(String jdbcUrl){
		// StringUtils.contains returns false for a null URL, so null falls through to the
		// exception. Example: "jdbc:h2:mem:test" contains ":h2:" and yields "select 1".
		if( StringUtils.contains(jdbcUrl, ":mysql:") ||
			StringUtils.contains(jdbcUrl, ":postgresql:") ||
			StringUtils.contains(jdbcUrl, ":h2:") ||
			StringUtils.contains(jdbcUrl, ":sqlserver:") ||
			StringUtils.contains(jdbcUrl, ":sqlite:") ||
			StringUtils.contains(jdbcUrl, ":ingres:") ||
			StringUtils.contains(jdbcUrl, ":gaussdb:")){
			return "select 1";
		}else if( StringUtils.contains(jdbcUrl, ":oracle:")){
			return "select 1 from dual";
		}else if( StringUtils.contains(jdbcUrl, ":db2:") ||
				  StringUtils.contains(jdbcUrl, ":derby:")){
			// Derby shares DB2's dummy table, so both markers lead here.
			return "select 1 from SYSIBM.SYSDUMMY1";
		}else if( StringUtils.contains(jdbcUrl, ":hsqldb:")){
			return "select 1 from INFORMATION_SCHEMA.SYSTEM_USERS";
		}else if( StringUtils.contains(jdbcUrl, ":informix-sqli:")){
			return "select count(*) from systables";
		}
		throw new IllegalArgumentException("未知的数据库类型["+jdbcUrl+"]");
	}
	
	/**
	 * 获得驱动名称
	 * @param jdbcUrl  jdbcUrl
	 * @return 驱动的全称
	 */
	public static String getDriverClassName(String jdbcUrl){
		
		if( StringUtils.contains(jdbcUrl, ":mysql:"))
			return "com.mysql.jdbc.Driver";
		
		if( StringUtils.contains(jdbcUrl, ":oracle:"))
			return "oracle.jdbc.driver.OracleDriver";
	
		if( StringUtils.contains(jdbcUrl, ":db2:"))
			return "com.ibm.db2.jcc.DB2Driver";
		
		if( StringUtils.contains(jdbcUrl, ":sqlserver:"))
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		
		if( StringUtils.contains(jdbcUrl, ":postgresql:"))
			return "org.postgresql.Driver";
		
		if( StringUtils.contains(jdbcUrl, ":h2:"))
			return "org.h2.Driver";
		
		if( StringUtils.contains(jdbcUrl, ":sqlite:"))
			return "org.sqlite.JDBC";
		
		if( StringUtils.contains(jdbcUrl, ":ingres:"))
			return "com.ingres.jdbc.IngresDriver";
		
		if( StringUtils.contains(jdbcUrl, ":derby:"))
			return "org.apache.derby.jdbc.EmbeddedDriver";
		
		if( StringUtils.contains(jdbcUrl, ":hsqldb:"))
			return "org.hsqldb.jdbcDriver";
		
		if( StringUtils.contains(jdbcUrl, ":informix-sqli:"))
			return "com.informix.jdbc.IfxDriver";
		
		throw new IllegalArgumentException("未知的数据库类型["+jdbcUrl+"]");
	}
}
