/*
 * Exercises DataSourceTJdbcMult, a registry of named Tomcat JDBC pools. Properties set for a name
 * are merged with the default properties, and each name then yields a DataSource, a connection and
 * a template. Replacing or removing a name closes the pool it held. Each pool points at its own
 * in-memory H2 database, and "select database()" reads back the database name to show which one a
 * name reaches.
 */
package com.melnedor.jdbc.mult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.junit.Test;

import com.melnedor.jdbc.JdbcUtils;

public class DataSourceTJdbcMultTest {

	@Test
	public void namedPoolsReachTheirDatabases() throws Exception {
		DataSourceMult mult = new DataSourceTJdbcMult();
		mult.setDefaultProperties(props("jdbc:h2:mem:fallback", true));
		// Source "a" sets only a url, so the driver class and the username must come from the
		// defaults.
		mult.put("a", props("jdbc:h2:mem:first", false));
		// Empty properties: url, driver and username all come from the defaults.
		mult.put("b", new Properties());
		// A per-source url beats the default; a source without one takes the default.
		assertEquals("FIRST", database(mult, "a"));
		assertEquals("FALLBACK", database(mult, "b"));
		try (Connection connection = mult.getConnection("a")) {
			assertEquals("FIRST", connection.getCatalog());
		}

		// The pool is captured before "a" is replaced so the test can check afterwards that it was
		// closed.
		ConnectionPool first = ((DataSource) mult.get("a")).getPool();
		mult.put("a", props("jdbc:h2:mem:second", false));
		assertTrue(first.isClosed());
		assertEquals("SECOND", database(mult, "a"));

		ConnectionPool second = ((DataSource) mult.get("a")).getPool();
		assertFalse(second.isClosed());
		mult.remove("a");
		assertTrue(second.isClosed());
		assertNull(mult.get("a"));
		// Once a name is removed, its lookups return null rather than throwing.
		assertNull(mult.getConnection("a"));
		assertNull(mult.getTemplate("a"));
	}

	private static String database(DataSourceMult mult, String name) {
		return mult.getTemplate(name).queryForObject("select database()", String.class);
	}

	private static Properties props(String url, boolean withDriver) {
		Properties properties = new Properties();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes, so later connections from the pool see the same database.
		properties.setProperty("url", url + ";DB_CLOSE_DELAY=-1");
		if (withDriver) {
			// The driver is derived from the url without its suffix, for example "org.h2.Driver"
			// for any "jdbc:h2:" url.
			properties.setProperty("driverClassName", JdbcUtils.getDriverClassName(url));
			properties.setProperty("username", "sa");
		}
		return properties;
	}
}
