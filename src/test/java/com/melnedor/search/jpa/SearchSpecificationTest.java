/*
 * Runs SearchSpecification, which turns a Searchable into a JPA query, against the H2 repositories
 * of ServiceTestConfig. There is one check per operator, plus and/or groups and a dotted path into
 * an embedded id. Matching names go into a TreeSet, so row order does not matter. Natural String
 * order puts the upper-case "Cid" before the lower-case names.
 */
package com.melnedor.search.jpa;

import static com.melnedor.search.Searchable.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.melnedor.search.SearchItem;
import com.melnedor.search.Searchable;
import com.melnedor.service.ServiceTestConfig;
import com.melnedor.service.ServiceTestConfig.Member;
import com.melnedor.service.ServiceTestConfig.MemberId;
import com.melnedor.service.ServiceTestConfig.MemberRepository;
import com.melnedor.service.ServiceTestConfig.Person;
import com.melnedor.service.ServiceTestConfig.PersonRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ServiceTestConfig.class)
public class SearchSpecificationTest {
	@Autowired
	private PersonRepository persons;
	@Autowired
	private MemberRepository members;

	@Test
	public void selectsRowsForEachOperator() {
		// Both tables are emptied because other test classes using the same context share this
		// database.
		persons.deleteAllInBatch();
		members.deleteAllInBatch();
		persons.save(Arrays.asList(new Person("ann", 30), new Person("bob", 20), new Person("Cid", 40)));
		members.save(Arrays.asList(new Member(new MemberId(1L, 1L), "m1"), new Member(new MemberId(2L, 1L), "m2")));
		assertPersons("[ann]", eq("name", "ann"));
		assertPersons("[Cid, bob]", neq("name", "ann"));
		assertPersons("[Cid]", gt("age", 30));
		assertPersons("[Cid, ann]", ge("age", 30));
		assertPersons("[bob]", lt("age", 30));
		assertPersons("[ann, bob]", le("age", 30));
		// lk wraps "n" as "%n%", which matches only "ann". Without the wildcard (next line) the
		// exact "n" matches nothing.
		assertPersons("[ann]", lk("name", "n"));
		assertPersons("[]", ((SearchItem) lk("name", "n")).notAutoWildcard());
		assertPersons("[Cid, bob]", nlk("name", "n"));
		// lki ignores case, so "CI" matches "Cid"; nlki with "ci" below excludes only Cid.
		assertPersons("[Cid]", lki("name", "CI"));
		assertPersons("[ann, bob]", nlki("name", "ci"));
		assertPersons("[Cid, bob]", in("age", 20, 40));
		// ba 25..40 includes Cid at 40, so the upper bound is inclusive.
		assertPersons("[Cid, ann]", ba("age", 25, 40));
		assertPersons("[Cid, ann]", eq("name", "ann").or(gt("age", 35)));
		assertPersons("[ann, bob]", ge("age", 20).and(lt("age", 40)));
		// The dotted paths "id.pid" and "id.cid" reach the fields inside the embedded MemberId.
		assertEquals("m2", members.findOne(new SearchSpecification<Member>(eq("id.pid", 2L).and(eq("id.cid", 1L)))).name);
	}

	/**
	 * Builds a fresh specification per call and compares the sorted set of names to its printed
	 * form, such as "[Cid, ann]".
	 */
	private void assertPersons(String expected, Searchable searchable) {
		TreeSet<String> names = new TreeSet<String>();
		for (Person person : persons.findAll(new SearchSpecification<Person>(searchable))) {
			names.add(person.name);
		}
		assertEquals(expected, names.toString());
	}
}
