/*
 * Runs a standalone MockMvc with the sort and session-scope argument resolvers and
 * PageForwardFilter. Sort values may carry space-separated flags after the property, and the comma
 * form "age,desc" is also read. @SessionScope parameters read a session attribute, either the one
 * named in the annotation or the one matching the parameter name, and get null when it is absent.
 * By default the filter forwards context-relative ".htm" paths to JSPs under /WEB-INF/views and
 * passes other requests through.
 */
package com.melnedor.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import org.junit.Test;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.domain.Sort.NullHandling;
import org.springframework.data.domain.Sort.Order;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

public class WebTest {

	@Controller
	static class WebController {
		/**
		 * Keeps the last resolved Sort so tests can inspect it; the same controller instance backs
		 * mvc.
		 */
		Sort sort;

		@RequestMapping("/sort")
		@ResponseBody
		String sort(Sort sort) {
			this.sort = sort;
			return "sorted";
		}

		@RequestMapping("/session")
		@ResponseBody
		String session(@SessionScope("who") String who, @SessionScope String user, @SessionScope String absent) {
			return who + "," + user + "," + absent;
		}
	}

	private final WebController controller = new WebController();
	private final MockMvc mvc = MockMvcBuilders.standaloneSetup(controller)
			.setCustomArgumentResolvers(new SortHandlerMethodArgumentResolver(), new SessionScopeHandlerMethodArgumentResolver())
			.addFilters(new PageForwardFilter()).build();

	@Test
	public void resolvesSortFlags() throws Exception {
		// In "name desc 1 L", "desc" sets the direction, "1" turns on ignore case and "L" sets
		// nulls last. "age,desc" takes the comma form.
		mvc.perform(get("/sort").param("sort", "name desc 1 L").param("sort", "age,desc"));
		assertEquals(new Order(Direction.DESC, "name", NullHandling.NULLS_LAST).ignoreCase(), controller.sort.getOrderFor("name"));
		assertEquals(new Order(Direction.DESC, "age"), controller.sort.getOrderFor("age"));
	}

	@Test
	public void correctSortScansFlagsOnce() {
		// The expectations match flags read from the end, each kind at most once. "name F asc 0"
		// takes "0", "asc" and "F" (nulls first) and leaves "name". "a b desc asc" takes "asc",
		// stops at the second direction "desc", and leaves "a b desc".
		Sort sort = SortHandlerMethodArgumentResolver.correctSort(new Sort("name F asc 0", "a b desc asc", "plain"), " ");
		assertEquals(new Order(Direction.ASC, "name", NullHandling.NULLS_FIRST), sort.getOrderFor("name"));
		assertEquals(new Order(Direction.ASC, "a b desc"), sort.getOrderFor("a b desc"));
		assertEquals(new Order(Direction.ASC, "plain"), sort.getOrderFor("plain"));
		// A null Sort comes back as null.
		assertNull(SortHandlerMethodArgumentResolver.correctSort(null, " "));
	}

	@Test
	public void readsSessionAttributes() throws Exception {
		// "who" is named in the annotation and "user" comes from the parameter name. "absent" is
		// not in the session, so it prints "null".
		mvc.perform(get("/session").sessionAttr("who", "ann").sessionAttr("user", "bob"))
				.andExpect(content().string("ann,bob,null"));
	}

	@Test
	public void forwardsPages() throws Exception {
		// The context path "/ctx" is stripped, and "/user/list.htm" becomes
		// "/WEB-INF/views/user/list.jsp".
		mvc.perform(get("/ctx/user/list.htm").contextPath("/ctx")).andExpect(forwardedUrl("/WEB-INF/views/user/list.jsp"));
		// A path the filter does not map reaches the controller unchanged.
		mvc.perform(get("/sort")).andExpect(content().string("sorted"));
		PageForwardFilter filter = new PageForwardFilter();
		filter.setMapping("/(.+)\\.do");
		filter.setLocation("/pages/$1.html");
		// The group (.+) captures "a/b" from "/a/b.do", and $1 inserts it into the location.
		assertEquals("/pages/a/b.html", filter.convertPath("/a/b.do"));
		// After setMapping, the default ".htm" pattern no longer applies, and an unmatched path
		// returns null.
		assertNull(filter.convertPath("/user/list.htm"));
	}
}
