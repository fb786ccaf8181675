/*
 * Supplies controller arguments marked with SessionScope by reading a session attribute of the
 * current request. The framework calls supportsParameter first and calls resolveArgument only for
 * parameters it accepted.
 */
package com.melnedor.web;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Session储存位置 解析器
 */
public class SessionScopeHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {
	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(SessionScope.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// The annotation is present because supportsParameter accepts only annotated parameters.
		// An empty value falls back to the parameter's name from the method signature.
		SessionScope sessionScope = parameter.getParameterAnnotation(SessionScope.class);
		if (StringUtils.isEmpty(sessionScope.value())) {
			return webRequest.getAttribute(parameter.getParameterName(), WebRequest.SCOPE_SESSION);
		} else {
			return webRequest.getAttribute(sessionScope.value(), WebRequest.SCOPE_SESSION);
		}
	}
}
