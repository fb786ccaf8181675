/*
 * Drives SearchableHandlerMethodArgumentResolver through MockMvc to show how request parameters
 * become Searchable arguments. The @SearchCfgDefault chain names the parameters to read, and
 * @Qualifier("u") makes the argument read "u_"-prefixed parameters. A Searchable parameter without
 * a chain resolves to null.
 */
package com.melnedor.search;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

public class SearchableHandlerMethodArgumentResolverTest {

	@Controller
	static class SearchController {
		@RequestMapping("/search")
		@ResponseBody
		String search(@SearchCfgDefault("lk_name & (1_age | ba_age)") Searchable s,
				@Qualifier("u") @SearchCfgDefault("name") Searchable user, Searchable plain) {
			// Each argument is printed with toString, so the response body shows all three results
			// separated by ";".
			return s + ";" + user + ";" + plain;
		}
	}

	@Test
	public void buildsSearchableFromRequestParameters() throws Exception {
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new SearchController())
				.setCustomArgumentResolvers(new SearchableHandlerMethodArgumentResolver()).build();
		// " an " is trimmed to "an". The blank "1_age" is dropped, which leaves only ba_age in the
		// OR group. The two ba_age values form the BA range, with " 9 " trimmed. The qualified
		// argument reads u_name = "y" and ignores name = "x".
		mvc.perform(get("/search").param("lk_name", " an ").param("1_age", " ").param("ba_age", "1", " 9 ")
				.param("name", "x").param("u_name", "y"))
				.andExpect(content().string("name LK '%an%' AND age BA ('1','9');name EQ 'y';null"));
	}
}
