/*
 * Checks that MemberId, a pair of Long values built on EmbeddableSameId, works both as a JPA
 * embedded id through MemberRepository and as a value whose equals and hashCode depend on which
 * value is in which slot. The test runs in the Spring context from ServiceTestConfig and shares
 * its H2 database with the other classes using that configuration.
 */
package com.melnedor.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.melnedor.service.ServiceTestConfig;
import com.melnedor.service.ServiceTestConfig.Member;
import com.melnedor.service.ServiceTestConfig.MemberId;
import com.melnedor.service.ServiceTestConfig.MemberRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ServiceTestConfig.class)
public class EmbeddableIdTest {
	@Autowired
	private MemberRepository members;

	@Test
	public void servesAsEmbeddedId() {
		// The table may hold rows left by other test classes using the same context, so it is
		// emptied before the lookups.
		members.deleteAllInBatch();
		members.save(new Member(new MemberId(7L, 8L), "m"));
		assertEquals("m", members.findOne(new MemberId(7L, 8L)).name);
		// The same two numbers in swapped order, (8, 7), find nothing, so the two key columns are
		// not interchangeable.
		assertNull(members.findOne(new MemberId(8L, 7L)));
	}

	@Test
	public void equalsAndHashCodeFollowPidThenCid() {
		assertEquals(new MemberId(1L, 2L), new MemberId(1L, 2L));
		assertEquals(new MemberId(1L, 2L).hashCode(), new MemberId(1L, 2L).hashCode());
		assertNotEquals(new MemberId(1L, 2L), new MemberId(2L, 1L));
		// The hash for (1, 2) must differ from the hash for (2, 1), so a hash that ignores order
		// would fail here.
		assertNotEquals(new MemberId(1L, 2L).hashCode(), new MemberId(2L, 1L).hashCode());
	}
}
