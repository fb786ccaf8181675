/*
 * Forwards a request whose servlet path fully matches a regular expression to a view path built
 * from a replacement template, and passes every other request down the filter chain. The pattern
 * is compiled lazily and kept until the mapping changes, while the template is read on each
 * request.
 */
package com.melnedor.web;

import com.melnedor.lang.RequestUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 页面转发
 * 将匹配 mapping 的路径转发到 location 指定的视图
 */
public class PageForwardFilter extends OncePerRequestFilter {
	/**
	 * With these defaults /user/list.htm becomes /WEB-INF/views/user/list.jsp, since group 1
	 * captures user/list.
	 */
	private static final String DEFAULT_MAPPING = "/(.+)\\.htm";
	private static final String DEFAULT_LOCATION = "/WEB-INF/views/$1.jsp";

	private String mapping = DEFAULT_MAPPING;
	private String location = DEFAULT_LOCATION;
	private Pattern mappingReg;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {
		String path = RequestUtils.getServletPath(request);
		String newPath = convertPath(path);
		if (StringUtils.isEmpty(newPath)) {
			filterChain.doFilter(request, response);
		} else {
			logger.debug(String.format("Page forward: [%s] -> [%s]", path, newPath));
			request.getRequestDispatcher(newPath).forward(request, response);
		}
	}

	protected String convertPath(String path) {
		Matcher matcher = getMappingReg().matcher(path);
		if (matcher.matches()) {
			// matches() requires the whole path to fit, so replaceFirst rewrites the entire path
			// with the template and its $n group references.
			return matcher.replaceFirst(getLocation());
		} else {
			return null;
		}
	}

	public Pattern getMappingReg() {
		if (mappingReg != null) {
			return mappingReg;
		}
		return mappingReg = Pattern.compile(getMapping());
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
		// Dropping the compiled pattern makes the next getMappingReg call compile the new mapping.
		this.mappingReg = null;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
