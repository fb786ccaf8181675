/*
 * Registry of named Tomcat JDBC connection pools held in a concurrent map. put builds and starts a
 * pool from properties layered over optional defaults. It then registers the pool under the name
 * and closes any pool it replaces. Lookups return null for unknown names.
 */
package com.melnedor.jdbc.mult;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataSourceTJdbcMult implements DataSourceMult {

	private Map<String, DataSource> dsMap;
	private Properties defaultProperties;

	public DataSourceTJdbcMult() {
		super();
		dsMap = new ConcurrentHashMap<String, DataSource>();
	}

	@Override
	public void setDefaultProperties(Properties defaultProperties) {
		this.defaultProperties = defaultProperties;
	}

	@Override
	public synchronized void put(String dsName, Properties properties) throws SQLException {
		// Merging into a fresh Properties lets per-source values override the defaults without
		// altering the shared defaults object.
		if (this.defaultProperties != null) {
			Properties p = new Properties();
			p.putAll(this.defaultProperties);
			p.putAll(properties);
			properties = p;
		}
		PoolConfiguration poolProperties = DataSourceFactory.parsePoolProperties(properties);
		DataSource dataSource = new DataSource(poolProperties);
		// The new pool is started before the old one is removed, so if creation throws, the
		// existing pool stays registered and open.
		dataSource.createPool();
		remove(dsName);//先移除oldDataSource
		dsMap.put(dsName, dataSource);
	}

	@Override
	public javax.sql.DataSource get(String dsName) {
		return dsMap.get(dsName);
	}

	@Override
	public void remove(String dsName) {
		DataSource dataSource = dsMap.remove(dsName);
		if (dataSource != null) {
			dataSource.close();
		}
	}

	@Override
	public Connection getConnection(String dsName) throws SQLException {
		javax.sql.DataSource ds = get(dsName);
		if (ds != null) {
			return ds.getConnection();
		}
		return null;
	}

	@Override
	public JdbcTemplate getTemplate(String dsName) {
		javax.sql.DataSource ds = get(dsName);
		if (ds != null) {
			return new JdbcTemplate(ds);
		}
		return null;
	}
}
