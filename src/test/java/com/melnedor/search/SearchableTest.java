/*
 * Covers the Searchable model. Static factories build SearchItem conditions, and and/or combine
 * them into SearchGroup trees that toString renders with parentheses. A SearchItem checks its
 * value count for its operator, while buildOrNull returns null for too few values and ignores
 * extra ones.
 */
package com.melnedor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.melnedor.search.Searchable.Operator;

public class SearchableTest {

	@Test
	public void buildsAndPrintsConditions() {
		Searchable s = Searchable.eq("a", 1).and(Searchable.lk("b", "x"))
				.or(((SearchItem) Searchable.lk("c", "y")).notAutoWildcard())
				.and(Searchable.ba("d", 1, 2)).and(Searchable.in("e", 3, 4, 5));
		// The or wraps the earlier AND group in a new OR group, and the later ands add both d and
		// e to one outer AND group.
		assertEquals("((a EQ '1' AND b LK '%x%') OR c LK 'y') AND d BA ('1','2') AND e IN ('3','4','5')", s.toString());
		// lki's stored value is already wrapped, so getValue returns "%x%" and not "x".
		assertEquals("%x%", ((SearchItem) Searchable.lki("b", "x")).getValue(0));
	}

	@Test
	public void groupsAppendWithTheSameJoinerAndNestWithTheOther() {
		SearchGroup and = (SearchGroup) Searchable.eq("a", 1).and(Searchable.eq("b", 2));
		// Adding to a group with the same joiner appends in place and returns that same group; a
		// null argument is ignored.
		assertSame(and, and.and(Searchable.eq("c", 3)));
		assertSame(and, and.and(null));
		assertEquals(3, and.size());
		// Joining with the other joiner creates a new OR group whose first element is the existing
		// AND group.
		SearchGroup or = (SearchGroup) and.or(Searchable.eq("d", 4));
		assertEquals(Searchable.Joiner.OR, or.getJoiner());
		assertSame(and, or.get(0));
		assertSame(or, or.or(Searchable.eq("e", 5)));
		assertEquals(3, or.size());
	}

	@Test
	public void wrongValueCountsThrow() {
		// Fixed-count operators report the expected and actual counts; IN reports only its minimum
		// of one.
		assertThrows("EQ条件必须的值个数1，实际值个数2", Operator.EQ, 1, 2);
		assertThrows("BA条件必须的值个数2，实际值个数1", Operator.BA, 1);
		assertThrows("IN条件至少需要1个值", Operator.IN);
	}

	@Test
	public void buildOrNullDropsMissingValues() {
		assertNull(Searchable.buildOrNull("a", Operator.EQ, new Object[0]));
		assertNull(Searchable.buildOrNull("a", Operator.EQ, null));
		assertNull(Searchable.buildOrNull("a", Operator.BA, new Object[] {1}));
		// Extra values are ignored: EQ keeps the first value and BA the first two. The result
		// compares equal to a directly built item.
		assertEquals(Searchable.eq("a", 1), Searchable.buildOrNull("a", Operator.EQ, new Object[] {1, 2}));
		assertEquals(Searchable.ba("a", 1, 2), Searchable.buildOrNull("a", Operator.BA, new Object[] {1, 2, 3}));
	}

	private static void assertThrows(String message, Operator op, Object... values) {
		try {
			new SearchItem("a", op, values);
			fail("no exception for " + op);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
