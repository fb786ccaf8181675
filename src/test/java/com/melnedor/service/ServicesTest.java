/*
 * Checks the query, save and delete methods EntityService inherits. Each method takes an entity
 * class or entity and works on that class's repository from ServiceTestConfig. A class with no
 * repository throws NoSuchBeanDefinitionException. Entity, which both Person and Member implement,
 * throws NoUniqueBeanDefinitionException. Each test starts from empty tables and three new,
 * unsaved Person instances.
 */
package com.melnedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.melnedor.entity.Entity;
import com.melnedor.search.Searchable;
import com.melnedor.service.ServiceTestConfig.EntityService;
import com.melnedor.service.ServiceTestConfig.Member;
import com.melnedor.service.ServiceTestConfig.MemberRepository;
import com.melnedor.service.ServiceTestConfig.Person;
import com.melnedor.service.ServiceTestConfig.PersonRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ServiceTestConfig.class)
public class ServicesTest {
	@Autowired
	private EntityService service;
	@Autowired
	private PersonRepository persons;
	@Autowired
	private MemberRepository members;

	private Person ann, bob, cid;

	@Before
	public void setUp() {
		// Other test classes share this context and database, so both tables are emptied first.
		persons.deleteAllInBatch();
		members.deleteAllInBatch();
		// The instances are rebuilt for each test, so their ids stay null until saved; tests that
		// use ann.id or cid.id save first.
		ann = new Person("ann", 30);
		bob = new Person("bob", 20);
		cid = new Person("cid", 40);
	}

	@Test
	public void queriesReachTheEntityRepository() {
		persons.save(Arrays.asList(ann, bob, cid));
		Sort byAge = new Sort("age");
		Searchable older = Searchable.ge("age", 30);
		assertEquals("ann", service.get(Person.class, ann.id).name);
		assertEquals(3, service.list(Person.class).size());
		// Only the two given ids are loaded, although three rows exist.
		assertEquals(2, service.list(Person.class, ann.id, cid.id).size());
		// Ascending by age, so bob (20) comes first.
		assertEquals("bob", service.list(Person.class, byAge).get(0).name);
		// A page of size 2 holds two rows, but the total still counts all three.
		assertEquals(3, service.page(Person.class, new PageRequest(0, 2)).getTotalElements());
		assertEquals(3, service.count(Person.class));
		assertEquals(0, service.count(Member.class));
		assertTrue(service.exists(Person.class, bob.id));
		assertEquals("bob", service.get(Person.class, Searchable.eq("name", "bob")).name);
		assertEquals(2, service.list(Person.class, older).size());
		// Among the older rows, ann (30) and cid (40), descending age puts cid first.
		assertEquals("cid", service.list(Person.class, older, new Sort(Sort.Direction.DESC, "age")).get(0).name);
		// Page index 1 with size 1 is the second of the two matches, so it holds one element.
		assertEquals(1, service.page(Person.class, older, new PageRequest(1, 1)).getContent().size());
		assertEquals(2, service.count(Person.class, older));
	}

	@Test(expected = NoSuchBeanDefinitionException.class)
	public void entityWithoutRepositoryFails() {
		service.count(String.class);
	}

	@Test(expected = NoUniqueBeanDefinitionException.class)
	public void entityWithSeveralRepositoriesFails() {
		// Both entity classes implement Entity, so two repositories match the type.
		service.count(Entity.class);
	}

	@Test
	public void savesEntities() {
		assertEquals("ann", service.save(ann).name);
		// The varargs form returns the saved entities as a list.
		List<Person> saved = service.save(bob, cid);
		assertEquals(2, saved.size());
		assertEquals(3, persons.count());
		assertEquals("cid", persons.findOne(cid.id).name);
	}

	@Test
	public void deletesEntities() {
		Person dan = new Person("dan", 50), eve = new Person("eve", 60);
		persons.save(Arrays.asList(ann, bob, cid, dan, eve));
		// Deletes by id, by one entity, by varargs and by Iterable. After the first three calls,
		// four of the five rows are gone.
		service.delete(Person.class, ann.id);
		service.delete(bob);
		service.delete(cid, dan);
		assertEquals(1, persons.count());
		assertTrue(persons.exists(eve.id));
		service.delete(Arrays.asList(eve));
		assertEquals(0, persons.count());
	}
}
