/*
 * Holds one search condition made of a field name, an operator and that operator's values. The
 * constructor calls initSize to derive the expected value count from the operator, then checkSize
 * to reject a wrong count, so the operator must be set before either runs. While autoWildcard is
 * on, getValue and toString wrap the values of the four like operators in percent signs, but
 * toArray returns the raw values. Items compare and hash by field, operator, wildcard flag and
 * values in order.
 */
package com.melnedor.search;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchItem extends Searchable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String field;

    private Operator operator;

    /**
     * Values in the order given; a fixed-count operator keeps exactly that many after construction
     * because checkSize rejects any other count.
     */
    private List<Object> values = new LinkedList<Object>();


    /**
     * Starts on, but getValue applies it only to LK, NLK, LKI and NLKI, so for other operators it
     * has no effect.
     */
    private boolean autoWildcard = true;


    /**
     * Expected value count set by initSize: a positive number means exactly that many, -1 means at
     * least one, and 0 means none.
     */
    private int size;


    /**
     * A null values array counts as zero values, and a null op throws NullPointerException from
     * the switch in initSize; for example, BA with three values fails checkSize with
     * IllegalArgumentException.
     */
    public SearchItem(String field, Operator op, Object... values) {
        this.field = field;
        this.operator = op;
        initSize();
        checkSize(values == null ? 0 : values.length);
        if (values != null) {
            for (Object val : values) {
                this.values.add(val);
            }
        }
    }


    public String getField() {
        return field;
    }


    public void setField(String field) {
        this.field = field;
    }


    public Operator getOperator() {
        return operator;
    }


    /**
     * The index is checked against the operator's count first; with autoWildcard on, an LK value
     * "abc" comes back as "%abc%", while other operators return the stored value unchanged.
     */
    public Object getValue(int i) {
        checkIndex(i);
        if (autoWildcard && (Operator.LK.equals(operator) ||
                Operator.NLK.equals(operator) ||
                Operator.LKI.equals(operator) ||
                Operator.NLKI.equals(operator))) {
            return "%" + values.get(i) + "%";
        }
        return values.get(i);
    }


    public void setValue(int i, Object value) {
        checkIndex(i);
        values.set(i, value);
    }


    public int size() {
        return values.size();
    }


    public Object[] toArray() {
        return values.toArray();
    }


    /**
     * Only the like operators change the flag, so for any other operator the call does nothing; it
     * returns this for chaining.
     */
    public SearchItem autoWildcard() {
        if (Operator.LK.equals(operator) ||
                Operator.NLK.equals(operator) ||
                Operator.LKI.equals(operator) ||
                Operator.NLKI.equals(operator)) {
            autoWildcard = true;
        }
        return this;
    }


    public SearchItem notAutoWildcard() {
        if (Operator.LK.equals(operator) ||
                Operator.NLK.equals(operator) ||
                Operator.LKI.equals(operator) ||
                Operator.NLKI.equals(operator)) {
            autoWildcard = false;
        }
        return this;
    }

    protected void initSize() {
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
                size = 1;
                break;
            case BA:
                size = 2;
                break;
            case IN:
                size = -1;
                break;
            default:
                size = 0;
                break;
        }
    }

    /**
     * For IN the size is -1, so the message reports -size, which is 1, as the minimum.
     */
    protected void checkSize(int length) {
        if (size == 0) {
            if (length != 0) {
                throw new IllegalArgumentException(String.format("%s条件不需要任何值", operator));
            }
        } else if (size < 0) {
            if (length < 1) {
                throw new IllegalArgumentException(String.format("%s条件至少需要%d个值", operator, -size));
            }
        } else if (size != length) {
            throw new IllegalArgumentException(String.format("%s条件必须的值个数%d，实际值个数%d", operator, size, length));
        }
    }

    /**
     * Fixed-count operators are checked against size, which equals the stored count because the
     * constructor enforced it, while IN is checked against the actual list length; a negative
     * index throws IllegalArgumentException and a too-large one ArrayIndexOutOfBoundsException.
     */
    protected void checkIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException(String.format("索引值%d必须为正数", index));
        } else if (size == 0) {
            throw new IllegalArgumentException(String.format("%s条件不需要任何值", operator));
        } else if (size < 0) {
            if (index >= values.size()) {
                throw new ArrayIndexOutOfBoundsException(String.format("索引值%d超允许的范围%d", index, values.size()));
            }
        } else if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(String.format("索引值%d超允许的范围%d", index, size));
        }
    }

    /**
     * Uses the same four parts as equals so that equal items hash alike; a null field throws
     * NullPointerException here and in equals.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + field.hashCode();
        result = 31 * result + operator.hashCode();
        result = 31 * result + (autoWildcard ? 1 : 0);
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof SearchItem) == false) {
            return false;
        }
        SearchItem that = (SearchItem) obj;

        return (field.equals(that.field)
                && operator.equals(that.operator)
                && autoWildcard == that.autoWildcard
                && values.equals(that.values));
    }

    /**
     * A single value goes through getValue, so name LK "ab" prints as name LK '%ab%'; several
     * values are joined raw, as in age BA ('1','5'); with no values only the field and operator
     * are printed.
     */
    @Override
    public String toString() {
        String result = String.format("%s %s", field, operator);
        if (size() == 1) {
            result += " '" + getValue(0) + "'";
        } else if (size() > 1) {
            result += " ('" + StringUtils.join(values, "','") + "')";
        }
        return result;
    }

}
