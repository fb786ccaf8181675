/*
 * Pins down how JdbcUtils maps a JDBC url prefix to a driver class name and to a connection
 * validation query, and the IllegalArgumentException both methods raise for an url they do not
 * recognise. Most cases compare strings, but the hsqldb query is executed against an in-memory
 * database, so only its acceptance is checked, not its text.
 */
package com.melnedor.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class JdbcUtilsTest {

	@Test
	public void driverClassNameForEachKind() {
		assertEquals("com.mysql.jdbc.Driver", JdbcUtils.getDriverClassName("jdbc:mysql://db/app"));
		assertEquals("oracle.jdbc.driver.OracleDriver", JdbcUtils.getDriverClassName("jdbc:oracle:thin:@db:1521:app"));
		assertEquals("org.postgresql.Driver", JdbcUtils.getDriverClassName("jdbc:postgresql://db/app"));
		assertEquals("org.h2.Driver", JdbcUtils.getDriverClassName("jdbc:h2:mem:app"));
		assertEquals("org.apache.derby.jdbc.EmbeddedDriver", JdbcUtils.getDriverClassName("jdbc:derby:app"));
		// A null url is reported as an unknown type; the null case is exercised only for
		// getDriverClassName.
		assertUnknown(null, true);
		assertUnknown("jdbc:unknown://db/app", true);
	}

	@Test
	public void validationSqlForEachKind() {
		assertEquals("select 1", JdbcUtils.getValidationSql("jdbc:mysql://db/app"));
		assertEquals("select 1 from dual", JdbcUtils.getValidationSql("jdbc:oracle:thin:@db:1521:app"));
		assertEquals("select 1 from SYSIBM.SYSDUMMY1", JdbcUtils.getValidationSql("jdbc:db2://db:50000/app"));
		assertEquals("select count(*) from systables", JdbcUtils.getValidationSql("jdbc:informix-sqli://db:1533/app"));
		// The hsqldb query runs on a fresh database.
		String hsqldb = "jdbc:hsqldb:mem:app";
		// DriverManagerDataSource connects as "SA" with an empty password; execute throws if the
		// database rejects the query, which fails the test.
		new JdbcTemplate(new DriverManagerDataSource(hsqldb, "SA", "")).execute(JdbcUtils.getValidationSql(hsqldb));
		assertUnknown("jdbc:unknown://db/app", false);
	}

	/**
	 * The driver flag picks which of the two methods is called. fail throws an AssertionError,
	 * which the catch below does not take, so a missing exception still fails the test.
	 */
	private static void assertUnknown(String url, boolean driver) {
		try {
			if (driver) {
				JdbcUtils.getDriverClassName(url);
			} else {
				JdbcUtils.getValidationSql(url);
			}
			fail("no exception for " + url);
		} catch (IllegalArgumentException e) {
			// The url is embedded verbatim between brackets, so a null url shows as "[null]".
			assertEquals("未知的数据库类型[" + url + "]", e.getMessage());
		}
	}
}
