/*
 * Parses a condition chain such as "a & (b | c)" into a Searchable tree, asking a ValueProvider
 * for each field's values. resolve scans left to right, turning each name between joiners into a
 * leaf via buildSearchable and recursing into parenthesized groups. join folds the parts with no
 * precedence between & and |, so "a&b|c" becomes (a and b) or c. Fields whose provider returns
 * null drop out.
 */
package com.melnedor.search;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SearchCfg implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final char JOINER_AND = '&';
	public static final char JOINER_OR = '|';
	public static final char GROUP_START = '(';
	public static final char GROUP_END = ')';
	
	private static final String DEFAULT_DELIMITER = "_";
	private static final Searchable.Operator DEFAULT_FALLBACK_OPERATOR = Searchable.Operator.EQ;
	private static final Pattern DEFAULT_IGNORE_PREFIX = Pattern.compile("^\\d+_");

	
	private String chain;
	private String delimiter = DEFAULT_DELIMITER;
	private Searchable.Operator fallbackOperator = DEFAULT_FALLBACK_OPERATOR;
	private Pattern ignorePrefix = DEFAULT_IGNORE_PREFIX;
	
	public SearchCfg() {
		this(null);
	}
	
	public SearchCfg(String chain) {
		this(chain, null, null, "");
	}
	
	public SearchCfg(String chain, String delimiter, Searchable.Operator fallbackOperator, String ignorePrefix) {
		super();
		this.setChain(chain);
		this.setDelimiter(delimiter);
		this.setFallbackOperator(fallbackOperator);
		this.setIgnorePrefix(ignorePrefix);
	}

	/**
	 * Converts internal error codes into IllegalArgumentException messages quoting the whole
	 * chain: type 0 is an unmatched '(' and type 1 is a missing joiner after ')'.
	 */
	public Searchable resolve(ValueProvider valueProvider) {
		try {
			return resolve(this.chain, valueProvider);
		} catch(ResolveException e) {
			if (e.type == 0) {
				throw new IllegalArgumentException(String.format("没有与位置%d处的组开始符'%c'相匹配的结束符'%c'，[%s]", e.index, GROUP_START, GROUP_END, this.chain));
			} else if (e.type == 1) {
				throw new IllegalArgumentException(String.format("位置%d处的字符必须是'%c'或'%c'，[%s]", e.index, JOINER_AND, JOINER_OR, this.chain));
			}
			throw new IllegalArgumentException(String.format("在位置%d处解析失败，[%s]", e.index, this.chain));
		}
	}

	protected Searchable resolve(String chain, ValueProvider valueProvider) throws ResolveException {
		if (StringUtils.isBlank(chain)) {
			return null;
		}

		Searchable search = null;
		int cur = 0;
		// The starting joiner has no effect, because join returns its second operand while search
		// is still null.
		char lastJoiner = JOINER_AND;

		for (int i = 0; i < chain.length(); i++) {
			char c = chain.charAt(i);
			// 碰到连接符
			if (c == JOINER_AND || c == JOINER_OR) { 
				// 将上一个连接符到本连接符之间的部分合并到search对象
				Searchable tmpSearch = buildSearchable(chain.substring(cur, i), valueProvider);
				search = join(search, tmpSearch, lastJoiner);
				lastJoiner = c;
				cur = i + 1;
			} else if (c == GROUP_START) { // 碰到组开始符
				// 查找与GROUP_START匹配的GROUP_END
				int p = -1;
				int depth = 0;
				// Scanning starts at the '(' itself, so depth becomes 1 at once. The match is the
				// ')' that brings depth back to 0, and p stays -1 if none does.
				for (int j = i; j < chain.length(); j++) {
					char cj = chain.charAt(j);
					if (cj == GROUP_START) {
						depth++;
					} else if (cj == GROUP_END && --depth == 0) {
						p = j;
						break;
					}
				}
				if (p < i) { // 没有与GROUP_START匹配的GROUP_END
					throw new ResolveException(0, i);
				}

				Searchable tmpSearch;
				try {// 递归调用resolve()解析组内括号
					tmpSearch = resolve(chain.substring(i + 1, p), valueProvider);
				} catch (ResolveException e) { // 组内出错时为位置加上偏移量
					// Errors inside the group carry positions relative to the substring, so the
					// offset is added. Example: in "(a(b)c)" the inner chain "a(b)c" fails at 4
					// because c follows ')' without a joiner, and this is reported as 5.
					e.index += (i + 1);
					throw e;
				}

				search = join(search, tmpSearch, lastJoiner);
				i = p + 1;
				// After a group only whitespace may precede the next joiner. Reaching the end
				// leaves i at the length, so cur exceeds it and the tail step below is skipped.
				while (i < chain.length()) { // 查找lastJoiner
					c = chain.charAt(i);
					if (Character.isWhitespace(c)) {
						i++;
					} else if (c == JOINER_AND || c == JOINER_OR) {
						lastJoiner = c;
						break;
					} else { // 若lastJoiner不存在，则抛出异常
						throw new ResolveException(1, i);
					}
				}
				cur = i + 1;
			}
		}

		if (cur < chain.length()) {
			Searchable tmpSearch = buildSearchable(chain.substring(cur), valueProvider);
			search = join(search, tmpSearch, lastJoiner);
		}
		return search;
	}
	
	protected Searchable join(Searchable c1, Searchable c2, char jc) {
		if (c1 == null) { return c2; }
		if (c2 == null) { return c1; }
		if (jc == JOINER_AND) {
			return c1.and(c2);
		}
		return c1.or(c2);
	}
	
	protected Searchable buildSearchable(String name, ValueProvider valueProvider) {
		name = StringUtils.trim(name);
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		
		// The provider sees the full trimmed name, still carrying any operator prefix and ignore
		// prefix.
		Object[] vals = valueProvider.get(name);
		if (vals == null) return null;
		
		Searchable.Operator op;
		int p = name.indexOf(delimiter);
		// p > 0 needs a non-empty operator part. Example: for "3_age" with default settings, "3"
		// is tried as an operator. If fromString rejects it, op becomes EQ, the name is kept
		// whole, and ignorePrefix then strips "3_" to leave "age".
		if (p > 0){
			try {
				op = Searchable.Operator.fromString(name.substring(0, p));
				name = name.substring(p + 1);
			} catch (Exception e) {
				op = fallbackOperator;
			}
		} else {
			op = fallbackOperator;
		}
		
		if (ignorePrefix != null) {
			name = ignorePrefix.matcher(name).replaceFirst("");
		}
		
		return Searchable.buildOrNull(name, op, vals);
	}
	
	public String getChain() {
		return chain;
	}

	public void setChain(String chain) {
		this.chain = chain;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter == null ? DEFAULT_DELIMITER : delimiter;
	}
	public Searchable.Operator getFallbackOperator() {
		return fallbackOperator;
	}
	
	public void setFallbackOperator(Searchable.Operator fallbackOperator) {
		this.fallbackOperator = fallbackOperator == null ? DEFAULT_FALLBACK_OPERATOR : fallbackOperator;
	}

	public Pattern getIgnorePrefix() {
		return ignorePrefix;
	}

	public void setIgnorePrefix(String ignorePrefix) {
		// "^" alone disables stripping, "" restores the default digits-and-underscore prefix, and
		// any other pattern is anchored to the start.
		if (ignorePrefix == null || "^".equals(ignorePrefix)) {
			this.ignorePrefix = null;
		} else if("".equals(ignorePrefix)) {
			this.ignorePrefix = DEFAULT_IGNORE_PREFIX;
		} else if (ignorePrefix.startsWith("^")) {
			this.ignorePrefix = Pattern.compile(ignorePrefix);
		} else {
			this.ignorePrefix = Pattern.compile("^" + ignorePrefix);
		}
	}


	class ResolveException extends Exception {
		private static final long serialVersionUID = -2043601432872014180L;
		int type;
		int index;

		public ResolveException(int type, int index) {
			super();
			this.type = type;
			this.index = index;
		}
	}
	
	public interface ValueProvider{
		
		/**
		 * 获得字段名所对应的值
		 * @param name 字段名
		 * @return 字段名所对应的值，返回null则忽略该字段
		 */
		Object[] get(String name);
	}
}
