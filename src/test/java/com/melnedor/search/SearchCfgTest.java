/*
 * Specifies how SearchCfg turns a chain such as "lk_name & (1_age | ge_2_score)" into a
 * Searchable, reading each term's values through a name-to-values function. Terms are joined
 * strictly left to right. Terms without usable values are dropped, and groups left empty
 * disappear. A malformed chain raises an error that reports a zero-based position.
 */
package com.melnedor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SearchCfgTest {

	/**
	 * The parameter values are shared by all tests. "ba_age" has only one value, so a between term
	 * on it cannot be built.
	 */
	private static final Map<String, Object[]> VALUES = new HashMap<String, Object[]>();
	static {
		VALUES.put("lk_name", new Object[] {"a"});
		VALUES.put("1_age", new Object[] {"3"});
		VALUES.put("ge_2_score", new Object[] {"5"});
		VALUES.put("city", new Object[] {"x"});
		VALUES.put("x_city", new Object[] {"y"});
		VALUES.put("ba_age", new Object[] {"1"});
	}

	private static String resolve(String chain) {
		// The third argument is the default operator and stays null here, so unprefixed terms
		// become EQ. With "" as the fourth argument, "1_age" resolves to the property "age".
		return String.valueOf(new SearchCfg(chain, null, null, "").resolve(VALUES::get));
	}

	@Test
	public void resolvesAChain() {
		assertEquals("(name LK '%a%' AND (age EQ '3' OR score GE '5')) OR city EQ 'x'",
				resolve("lk_name & (1_age | ge_2_score) | city & missing"));
		assertEquals("age EQ '3'", new SearchCfg("1_age").resolve(VALUES::get).toString());
	}

	@Test
	public void joinsLeftToRightWithoutPrecedence() {
		// "&" does not bind tighter than "|": city | 1_age is grouped first, and the result is
		// then ANDed with lk_name.
		assertEquals("(city EQ 'x' OR age EQ '3') AND name LK '%a%'", resolve("city | 1_age & lk_name"));
		assertEquals("city EQ 'x' AND ((age EQ '3' OR score GE '5') AND name LK '%a%')",
				resolve("city & ((1_age | ge_2_score) & lk_name)"));
	}

	@Test
	public void operatorPrefixOrFallback() {
		SearchCfg cfg = new SearchCfg("x_city & lk_name & 1_age", null, Searchable.Operator.NEQ, null);
		// With NEQ as the default and null as the fourth argument, "x_city" and "1_age" keep their
		// whole names and take NEQ. "lk_name" still takes its LK prefix.
		assertEquals("x_city NEQ 'y' AND name LK '%a%' AND 1_age NEQ '3'", cfg.resolve(VALUES::get).toString());
	}

	@Test
	public void dropsTermsWithoutValues() {
		// "missing" has no value; "ba_age" has one value where BA needs two; "other" is absent.
		// The inner group empties, which leaves only city.
		assertEquals("city EQ 'x'", resolve("missing | (ba_age & other) & city"));
		// A blank chain resolves to null, which String.valueOf prints as "null".
		assertEquals("null", resolve("  "));
	}

	@Test
	public void reportsErrorsWithTheirPosition() {
		// Positions count from zero. In "a & (b & (c)" the unmatched '(' is at index 4. In "a & (b
		// & (c) d)" the 'd' at index 13 sits where a joiner is required.
		assertError("没有与位置4处的组开始符'('相匹配的结束符')'，[a & (b & (c)]", "a & (b & (c)");
		assertError("位置4处的字符必须是'&'或'|'，[(a) b]", "(a) b");
		assertError("位置13处的字符必须是'&'或'|'，[a & (b & (c) d)]", "a & (b & (c) d)");
	}

	private static void assertError(String message, String chain) {
		try {
			resolve(chain);
			fail("no exception for " + chain);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
