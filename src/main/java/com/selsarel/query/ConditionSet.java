package com.selsarel.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.type.Type;

/**
 * This class represents a set of conditions joined by one operator (AND by default). It renders
 * one HQL boolean expression with "?" placeholders and keeps the values to bind in the same order.
 */
public class ConditionSet {
    private String operator;
    /** String (raw HQL), Object[] {hql, values, types} or ConditionSet */
    private List conditions = new ArrayList();

    public ConditionSet() {
        this("AND");
    }

    public ConditionSet(String op) {
        // Padded and lower-cased: "AND" becomes " and ", ready to put between rendered conditions.
        operator = " " + op.trim().toLowerCase() + " ";
    }

    private ConditionSet condition(String hql, Object value, Type type) {
        // Values and types go in parallel one-element arrays, so render keeps placeholders and
        // bindings in step.
        conditions.add(new Object[] {hql, new Object[] {value}, new Type[] {type}});
        return this;
    }

    /** Hibernate type of a value: Integer, Boolean, String or Date; null lets Hibernate guess */
    private static Type typeOf(Object value) {
        if (value instanceof Integer) return Hibernate.INTEGER;
        if (value instanceof Boolean) return Hibernate.BOOLEAN;
        if (value instanceof String) return Hibernate.STRING;
        if (value instanceof Date) return Hibernate.TIMESTAMP;
        // Any other class, and null, gives a null type.
        return null;
    }

    public ConditionSet eq(String field, Object value) {
        return condition(field + " = ?", value, typeOf(value));
    }

    public ConditionSet eq(String field, int value) {
        return eq(field, new Integer(value));
    }

    public ConditionSet eq(String field, boolean value) {
        return eq(field, Boolean.valueOf(value));
    }

    public ConditionSet neq(String field, Object value) {
        return condition(field + " <> ?", value, typeOf(value));
    }

    public ConditionSet neq(String field, int value) {
        return neq(field, new Integer(value));
    }

    public ConditionSet gt_eq(String field, Object value) {
        return condition(field + " >= ?", value, typeOf(value));
    }

    public ConditionSet gt_eq(String field, int value) {
        return gt_eq(field, new Integer(value));
    }

    public ConditionSet lt_eq(String field, Object value) {
        return condition(field + " <= ?", value, typeOf(value));
    }

    public ConditionSet lt(String field, Object value) {
        return condition(field + " < ?", value, typeOf(value));
    }

    /** Inclusive start of a sorted range: field >= value ascending, field <= value descending */
    public ConditionSet startFrom(String field, Object value, boolean ascending) {
        return ascending ? gt_eq(field, value) : lt_eq(field, value);
    }

    public ConditionSet isNotNull(String field) {
        return addCondition(field + " is not null");
    }

    /** Adds raw HQL with no parameters */
    public ConditionSet addCondition(String hql) {
        conditions.add(hql);
        return this;
    }

    /** An empty list matches nothing */
    public ConditionSet in(String field, Collection values, Type type) {
        // An "in ()" with no values cannot be rendered, so the always-false "0=1" takes its place.
        if (values.isEmpty()) return addCondition("0=1");
        return list(field + " in (", values, type);
    }

    /** An empty list excludes nothing and adds no condition */
    public ConditionSet notIn(String field, Collection values, Type type) {
        if (values.isEmpty()) return this;
        return list(field + " not in (", values, type);
    }

    /** Excludes the items of a delimited list, each read as the given type; unreadable items are skipped */
    public ConditionSet notIn(String field, String list, String delimiter, Type type) {
        List values = new ArrayList();
        StringTokenizer st = new StringTokenizer(list, delimiter);
        while (st.hasMoreTokens()) {
            try {
                // Each item is trimmed first; e.g. "1, 2,x" with delimiter "," and an integer type
                // gives 1 and 2, while x is skipped.
                values.add(type.fromString(st.nextToken().trim()));
            } catch (Exception e) {
                // not a value of this type
            }
        }
        // When no item could be read the list is empty and no condition is added.
        return notIn(field, values, type);
    }

    private ConditionSet list(String head, Collection values, Type type) {
        StringBuffer hql = new StringBuffer(head);
        // One placeholder per value: three values render as "field in (?, ?, ?)", bound in the
        // collection's iteration order.
        Type[] types = new Type[values.size()];
        for (int i = 0; i < types.length; i++) {
            hql.append(i == 0 ? "?" : ", ?");
            types[i] = type;
        }
        conditions.add(new Object[] {hql.append(')').toString(), values.toArray(), types});
        return this;
    }

    /** Adds a nested set in parentheses; returns this set */
    public ConditionSet add(ConditionSet child) {
        conditions.add(child);
        return this;
    }

    boolean isEmpty() {
        for (Iterator it = conditions.iterator(); it.hasNext();) {
            Object c = it.next();
            // Only nested sets that are themselves empty count as nothing; any string or parameter
            // entry makes the set non-empty.
            if (!(c instanceof ConditionSet) || !((ConditionSet) c).isEmpty()) return false;
        }
        return true;
    }

    /** Appends the HQL to hql and the values and types to bind, in order, to values and types */
    void render(StringBuffer hql, List values, List types) {
        // An empty set renders nothing and adds no values or types.
        String sep = "";
        for (Iterator it = conditions.iterator(); it.hasNext();) {
            Object c = it.next();
            if (c instanceof ConditionSet) {
                ConditionSet child = (ConditionSet) c;
                // Empty nested sets are skipped, so no "()" is rendered and the separator does not
                // advance.
                if (child.isEmpty()) continue;
                hql.append(sep).append('(');
                child.render(hql, values, types);
                hql.append(')');
            } else if (c instanceof String) {
                hql.append(sep).append(c);
            } else {
                Object[] cond = (Object[]) c;
                hql.append(sep).append(cond[0]);
                Object[] v = (Object[]) cond[1];
                Type[] t = (Type[]) cond[2];
                // Values and types are appended in the order their placeholders appear in hql.
                for (int i = 0; i < v.length; i++) {
                    values.add(v[i]);
                    types.add(t[i]);
                }
            }
            // The operator goes before every rendered entry but the first: a, b and c under AND
            // give "a and b and c".
            sep = operator;
        }
    }
}
