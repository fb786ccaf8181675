/*
 * Base type for search conditions, with static factories that build a SearchItem holding the
 * values each operator requires. The and/or methods combine this condition with another into a
 * SearchGroup. buildOrNull builds a condition from an optional array or returns null, and since
 * and/or ignore a null operand, such results can be chained directly.
 */
package com.melnedor.search;

import java.util.Locale;

public abstract class Searchable {

    /**
     * fromString upper-cases with Locale.US, so "lk" maps to LK; an unknown name throws
     * IllegalArgumentException from valueOf, and a null one throws NullPointerException.
     */
    public static enum Operator {EQ, NEQ, GT, GE, LT, LE, LK, NLK, BA, IN, LKI, NLKI;

        public static Operator fromString(String value) {
            return Operator.valueOf(value.toUpperCase(Locale.US));
        }
    }

    public enum Joiner {AND, OR}


    public static Searchable eq(String field, Object value) {
        return new SearchItem(field, Operator.EQ, value);
    }


    public static Searchable neq(String field, Object value) {
        return new SearchItem(field, Operator.NEQ, value);

    }


    public static Searchable gt(String field, Object value) {
        return new SearchItem(field, Operator.GT, value);
    }


    public static Searchable ge(String field, Object value) {
        return new SearchItem(field, Operator.GE, value);

    }


    public static Searchable lt(String field, Object value) {
        return new SearchItem(field, Operator.LT, value);
    }


    public static Searchable le(String field, Object value) {
        return new SearchItem(field, Operator.LE, value);

    }


    public static Searchable lk(String field, Object value) {
        return new SearchItem(field, Operator.LK, value);

    }


    public static Searchable nlk(String field, Object value) {
        return new SearchItem(field, Operator.NLK, value);
    }


    public static Searchable ba(String field, Object valueBetween, Object valueAnd) {
        return new SearchItem(field, Operator.BA, valueBetween, valueAnd);

    }


    /**
     * At least one value is required; an empty or null array makes the SearchItem constructor
     * throw IllegalArgumentException.
     */
    public static Searchable in(String field, Object... values) {
        return new SearchItem(field, Operator.IN, values);

    }


    public static Searchable lki(String field, Object value) {
        return new SearchItem(field, Operator.LKI, value);

    }


    public static Searchable nlki(String field, Object value) {
        return new SearchItem(field, Operator.NLKI, value);
    }

    /**
     * build condition，
     *
     * @param field    field
     * @param operator operator
     * @param values   values
     * @return null if values null or values empty;
     */
    public static Searchable buildOrNull(String field, Operator operator, Object[] values) {
        if (values == null || values.length == 0) {
            return null;
        }
        // Single-value operators use only values[0] and ignore the rest, while IN keeps the whole
        // array.
        switch (operator) {
            case EQ:
            case NEQ:
            case GT:
            case GE:
            case LT:
            case LE:
            case LK:
            case LKI:
            case NLK:
            case NLKI:
                return new SearchItem(field, operator, values[0]);
            case IN:
                return new SearchItem(field, operator, values);
            case BA:
                // BA needs two values: ["1"] yields null, and ["1","5","9"] uses only the first
                // two.
                if (values.length > 1) {
                    return new SearchItem(field, operator, values[0], values[1]);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * A null operand returns this unchanged, so optional conditions from buildOrNull chain without
     * checks; otherwise a new AND SearchGroup is built from both operands, and or does the same
     * with OR.
     */
    public Searchable and(Searchable searchable) {
        if (searchable == null) {
            return this;
        }
        return new SearchGroup(Joiner.AND, this, searchable);
    }

    public Searchable or(Searchable searchable) {
        if (searchable == null) {
            return this;
        }
        return new SearchGroup(Joiner.OR, this, searchable);
    }
}
