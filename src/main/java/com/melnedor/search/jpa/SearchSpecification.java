/*
 * Translates a Searchable tree into a JPA criteria Predicate for Spring Data queries. toPredicate
 * dispatches on the runtime type. A SearchGroup recurses into its members and combines the
 * non-null results with AND or OR according to its joiner. A SearchItem becomes one comparison on
 * a path resolved from its field, which may be dotted. Anything else, including a null searchable,
 * yields null.
 */
package com.melnedor.search.jpa;

import com.melnedor.search.SearchGroup;
import com.melnedor.search.SearchItem;
import com.melnedor.search.Searchable;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

public class SearchSpecification<T> implements Specification<T> {

    /**
     * Null when the no-argument constructor is used; toPredicate then returns null until
     * setSearchable is called.
     */
    private Searchable searchable;

    public SearchSpecification() {
    }

    public SearchSpecification(Searchable searchable) {
        this.searchable = searchable;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
        return toPredicate(root, query, builder, searchable);
    }

    protected Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder, Searchable searchable) {
        if (searchable instanceof SearchItem) {
            return toPredicate(root, query, builder, (SearchItem) searchable);
        } else if (searchable instanceof SearchGroup) {
            return toPredicate(root, query, builder, (SearchGroup) searchable);
        }
        return null;
    }

    protected Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder, SearchGroup group) {
        // Children that produce null are dropped; if none remain, builder.and() gives a true
        // conjunction and builder.or() a false disjunction, so an empty OR group matches no rows.
        List<Predicate> list = new ArrayList<Predicate>(group.size());
        Predicate tmp = null;
        for (Searchable s : group) {
            tmp = toPredicate(root, query, builder, s);
            if (tmp != null) {
                list.add(tmp);
            }
        }
        if (Searchable.Joiner.OR.equals(group.getJoiner())) {
            return builder.or(list.toArray(new Predicate[list.size()]));
        }
        return builder.and(list.toArray(new Predicate[list.size()]));
    }

    protected Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder, SearchItem item) {
        // An item with no stored values produces no predicate.
        if (item == null || item.size() == 0) {
            return null;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Path<?> path = getPath(root, item.getField());
        // getPath returns null when a segment resolves to null, and the item is then skipped.
        if (path == null) {
            return null;
        }

        // Fetched before the switch for every operator; for the like operators it already carries
        // the % wildcards while autoWildcard is on.
        Object val = item.getValue(0);
        switch (item.getOperator()) {
            case EQ:
                return builder.equal(path, val);
            case NEQ:
                return builder.notEqual(path, val);
            case LK:
                return builder.like(path.as(String.class), val.toString());
            case NLK:
                return builder.notLike(path.as(String.class), val.toString());
            case LKI:
                // Both sides are lower-cased, the value with the default locale, so the match
                // ignores case.
                return builder.like(builder.lower(path.as(String.class)), val.toString().toLowerCase());
            case NLKI:
                return builder.notLike(builder.lower(path.as(String.class)), val.toString().toLowerCase());
            case IN:
                // Uses toArray, which returns the raw values, so no wildcards apply to IN.
                return path.in(item.toArray());

        }

        // GT, GE, LT, LE and BA fall through the first switch to here; a value that is not
        // Comparable fails the cast below with ClassCastException.
        @SuppressWarnings("unchecked")
        Path<Comparable> exp = (Path<Comparable>) path;
        Comparable<?> compVal = (Comparable) val;
        switch (item.getOperator()) {
            case GT:
                return builder.greaterThan(exp, compVal);
            case GE:
                return builder.greaterThanOrEqualTo(exp, compVal);
            case LT:
                return builder.lessThan(exp, compVal);
            case LE:
                return builder.lessThanOrEqualTo(exp, compVal);
            case BA:
                // The upper bound is the item's second value, which checkSize ensured exists for
                // BA.
                return builder.between(exp, compVal, (Comparable) item.getValue(1));
            default:
                return null;
        }
    }

    /**
     * A dotted field walks one attribute per segment, so "dept.name" becomes
     * root.get("dept").get("name"); a null field throws NullPointerException at the contains call.
     */
    protected Path<?> getPath(Root<?> root, String field) {
        if (field.contains(".")) {
            String[] names = field.split("\\.");

            Path<?> o = root;
            for (int i = 0; i < names.length; i++) {
                o = o.get(names[i]);
                if (o == null) {
                    return null;
                }
            }
            return o;
        }
        return root.get(field);
    }

    public Searchable getSearchable() {
        return searchable;
    }

    public void setSearchable(Searchable searchable) {
        this.searchable = searchable;
    }
}
