/*
 * Extends Spring Data's sort argument resolver so that each sort property may carry up to three
 * trailing tokens, after a configurable delimiter, that set direction, ignore-case and null
 * handling. The parent builds the Sort from the request, then correctSort rebuilds each order
 * whose property carries such tokens and keeps the others as they are.
 */
package com.melnedor.web;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.domain.Sort.NullHandling;
import org.springframework.data.domain.Sort.Order;
import org.springframework.util.Assert;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 修正排序参数：解析属性名后以分隔符附加的排序方向、忽略大小写和Null处理
 */
public class SortHandlerMethodArgumentResolver extends org.springframework.data.web.SortHandlerMethodArgumentResolver {
	/** 忽略大小写 */
	public static final String IGNORE_CASE_TRUE = "1";
	/** 不忽略大小写 */
	public static final String IGNORE_CASE_FALSE = "0";
	/** Null处理：原样排序 */
	public static final String NULL_HANDLING_NATIVE = "N";
	/** Null处理：NULL位于头部 */
	public static final String NULL_HANDLING_NULLS_FIRST = "F";
	/** Null处理：NULL位于尾部 */
	public static final String NULL_HANDLING_NULLS_LAST = "L";

	/**
	 * With this default the property text name desc 1 L carries its options after spaces.
	 */
	public static final String DEFAULT_VALUE_DELIMITER = " ";

	private String valueDelimiter = DEFAULT_VALUE_DELIMITER;

	public void setValueDelimiter(String valueDelimiter) {
		// Assert.hasText rejects null, empty and whitespace-only delimiters.
		Assert.hasText(valueDelimiter, "Value delimiter must not be null or empty!");
		this.valueDelimiter = valueDelimiter;
	}

	public String getValueDelimiter() {
		return valueDelimiter;
	}

	@Override
	public Sort resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) {
		Sort sort = super.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
		return correctSort(sort);
	}

	Sort correctSort(Sort sort) {
		return correctSort(sort, valueDelimiter);
	}

	static Sort correctSort(Sort sort, String valueDelimiter) {
		if (sort == null) {
			return null;
		}
		boolean isNew = false;
		List<Order> allOrders = new ArrayList<Order>();
		for (Order order : sort) {
			// 分割取出后边的参数
			String[] vals = order.getProperty().split(Pattern.quote(valueDelimiter));
			if (vals.length == 1) {
				allOrders.add(order);
				continue;
			}
			Direction dir = null;
			Boolean ignoreCase = null;
			NullHandling nullHandling = null;
			// Scans backwards from the last token over at most three tokens and never reaches
			// token 0, the property name. Each token fills the first unset slot it matches, and a
			// token that matches no unset slot ends the scan. Example: for name desc 1 L, L gives
			// NULLS_LAST, 1 sets ignore case and desc gives DESC; the scan stops at s 0, and ++s
			// makes s 1.
			for (int s = vals.length - 1, e = Math.max(0, s - 3);; --s) {
				if (s > e) {
					String v = vals[s];
					if (dir == null && (dir = Direction.fromStringOrNull(v)) != null) {
						continue;
					}
					if (ignoreCase == null) {
						if (IGNORE_CASE_TRUE.equals(v)) {
							ignoreCase = true;
							continue;
						} else if (IGNORE_CASE_FALSE.equals(v)) {
							ignoreCase = false;
							continue;
						}
					}
					if (nullHandling == null) {
						if (NULL_HANDLING_NATIVE.equals(v)) {
							nullHandling = NullHandling.NATIVE;
							continue;
						} else if (NULL_HANDLING_NULLS_FIRST.equals(v)) {
							nullHandling = NullHandling.NULLS_FIRST;
							continue;
						} else if (NULL_HANDLING_NULLS_LAST.equals(v)) {
							nullHandling = NullHandling.NULLS_LAST;
							continue;
						}
					}
				}
				++s;
				// No token was used, as for a property like first name, so the order is kept as
				// parsed.
				if (s == vals.length) {
					allOrders.add(order);
					break;
				}
				ignoreCase = ignoreCase == null ? order.isIgnoreCase() : ignoreCase;
				dir = dir == null ? order.getDirection() : dir;
				nullHandling = nullHandling == null ? order.getNullHandling() : nullHandling;
				// Tokens before s form the property, so in the example prop is name, and options
				// left unset take the parsed order's values.
				String prop = StringUtils.join(vals, valueDelimiter, 0, s);
				order = new Order(dir, prop, nullHandling);
				if (ignoreCase) {
					order = order.ignoreCase();
				}
				allOrders.add(order);
				isNew = true;
				break;
			}
		}
		// The original Sort is returned unless at least one order was rebuilt.
		if (isNew) {
			return new Sort(allOrders);
		} else {
			return sort;
		}
	}
}
