/*
 * Group node of a search tree: an ordered list of child Searchables under one Joiner. and/or
 * extend the group in place when the requested joiner matches its own. Otherwise they wrap the
 * group and the new child in a fresh two-element group, which is how SearchCfg's left-to-right
 * joins build nested trees. toString renders the tree with nested groups parenthesized.
 */
package com.melnedor.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchGroup extends Searchable implements Iterable<Searchable>, Serializable {
	private static final long serialVersionUID = 1L;

	public static final Joiner DEFAULT_JOINER = Joiner.AND;
	
	private Joiner joiner = DEFAULT_JOINER;
	private List<Searchable> searchables;

	public SearchGroup(Searchable... searchables) {
		this(null, searchables);
	}
	
	public SearchGroup(Joiner joiner, Searchable... searchables) {
		this(joiner, Arrays.asList(searchables));
	}
	
	public SearchGroup(List<Searchable> searchables) {
		this(null, searchables);
	}
	
	public SearchGroup(Joiner joiner, List<Searchable> searchables) {
		super();
		// An empty group is rejected. The list is copied into an ArrayList so later in-place adds
		// work even when the caller passed a fixed-size Arrays.asList view.
		if (null == searchables || searchables.isEmpty()) {
			throw new IllegalArgumentException("必须提供至少一个条件");
		}
		this.joiner = joiner == null ? DEFAULT_JOINER : joiner;
		this.searchables = new ArrayList<Searchable>(searchables);
	}
	
	@Override
	public Searchable and(Searchable searchable) {
		if (searchable == null) { return this; }
		// This mutates and returns the same group, so any other holder of it sees the added child.
		// Example: AND(a,b).and(c) gives AND(a,b,c), while OR(a,b).and(c) gives AND(OR(a,b),c).
		if (Joiner.AND.equals(this.joiner)) {
			this.searchables.add(searchable);
			return this;
		}
		return new SearchGroup(Joiner.AND, this, searchable);
	}
	
	@Override
	public Searchable or(Searchable searchable) {
		if (searchable == null) { return this; }
		if (Joiner.OR.equals(this.joiner)) {
			this.searchables.add(searchable);
			return this;
		}
		return new SearchGroup(Joiner.OR, this, searchable);
	}

	@Override
	public Iterator<Searchable> iterator() {
		return this.searchables.iterator();
	}

	public int size() {
		return this.searchables.size();
	}
	
	public Searchable get(int index) {
		return this.searchables.get(index);
	}

	public Joiner getJoiner() {
		return joiner;
	}

	public void setJoiner(Joiner joiner) {
		this.joiner = joiner;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + this.joiner.hashCode();
		result = 31 * result + this.searchables.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof SearchGroup)) {
			return false;
		}
		
		SearchGroup that = (SearchGroup) obj;
		
		// Order of children counts, since List equality compares element by element.
		return this.equals(this.joiner, that.joiner) &&
		       this.equals(this.searchables, that.searchables);
	}
	
	private boolean equals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	@Override
	public String toString() {
		if (this.searchables == null || this.searchables.isEmpty()) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		Iterator<Searchable> it = this.searchables.iterator();
		while (it.hasNext()) {
			Searchable searchable = it.next();
			// Any child that is not a SearchItem is wrapped in parentheses so nesting survives
			// printing.
			boolean isGroup = !(searchable instanceof SearchItem);
			
			if (isGroup) {
				sb.append("(");
			}
			
			sb.append(searchable.toString());
			
			if (isGroup) {
				sb.append(")");
			}
			
			if (it.hasNext()) {
				sb.append(" ").append(this.joiner).append(" ");
			}
		}
		return sb.toString();
	}
}
