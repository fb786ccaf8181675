package com.melnedor.lang;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求工具
 */
public class RequestUtils {

	/**
	 * 获取请求在应用内的路径
	 * @param request 请求
	 * @return The request URI without the context path, e.g. "/user/list.htm" for
	 *         "/ctx/user/list.htm" in context "/ctx".
	 */
	public static String getServletPath(HttpServletRequest request) {
		return StringUtils.substring(request.getRequestURI(), StringUtils.length(request.getContextPath()));
	}
}
