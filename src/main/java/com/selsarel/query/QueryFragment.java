package com.selsarel.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/**
 * This class builds an HQL query piece by piece: select items, roots with their joins, a where
 * condition set, group by and order by. The clauses are rendered in HQL order whatever the call
 * order, each root followed by its own joins.
 */
public class QueryFragment {
    /**
     * Items are raw HQL strings. When the list is empty, the alias of the first root is selected
     * instead.
     */
    private List selects = new ArrayList();
    /** each root: Object[] {SelectField, List of joins}; each join: Object[] {type, path, alias, Boolean fetch} */
    private List roots = new ArrayList();
    private ConditionSet where = new ConditionSet();
    private List groupBy = new ArrayList();
    private List orderBy = new ArrayList();

    /** Adds a select item; may be called several times */
    public QueryFragment select(String expr) {
        selects.add(expr);
        return this;
    }

    public QueryFragment from(Class entity, String alias) {
        return from(entity.getName(), alias);
    }

    public QueryFragment from(String entityName, String alias) {
        // Each root keeps its own join list, which join() appends to after the root is added.
        roots.add(new Object[] {new SelectField(entityName, alias), new ArrayList()});
        return this;
    }

    public QueryFragment innerJoin(String ownerAlias, String property, String alias) {
        return innerJoin(ownerAlias, property, alias, false);
    }

    /** With fetch the association is loaded with the selected objects (not when its alias is selected) */
    public QueryFragment innerJoin(String ownerAlias, String property, String alias, boolean fetch) {
        return join("inner join", ownerAlias, property, alias, fetch);
    }

    public QueryFragment outerJoin(String joinType, String ownerAlias, String property, String alias) {
        return join(joinType + " outer join", ownerAlias, property, alias, false);
    }

    /** The join goes to the root that owns ownerAlias, or else to the last root */
    private QueryFragment join(String type, String owner, String property, String alias, boolean fetch) {
        // Starts with the last root. With no root yet, this throws IndexOutOfBoundsException, so
        // from() must come before any join. If several roots match, the last one wins.
        Object[] root = (Object[]) roots.get(roots.size() - 1);
        for (Iterator it = roots.iterator(); it.hasNext();) {
            Object[] r = (Object[]) it.next();
            if (owner.equals(((SelectField) r[0]).getFieldAlias())) root = r;
            for (Iterator j = ((List) r[1]).iterator(); j.hasNext();) {
                if (owner.equals(((Object[]) j.next())[2])) root = r;
            }
        }
        ((List) root[1]).add(new Object[] {type, owner + "." + property, alias, Boolean.valueOf(fetch)});
        return this;
    }

    /** The root condition set (AND); the same instance on every call */
    public ConditionSet getWhereClause() {
        return where;
    }

    public QueryFragment groupBy(String expr) {
        groupBy.add(expr);
        return this;
    }

    public QueryFragment orderBy(String expr) {
        return orderBy(expr, true);
    }

    /** The first added is the primary sort; a null expression adds nothing */
    public QueryFragment orderBy(String expr, boolean ascending) {
        if (expr != null) orderBy.add(new SortField(new Field(expr), ascending));
        return this;
    }

    public Query buildSelectQuery(Session s) throws HibernateException {
        String select = new SetFormatter(", ").format(selects);
        // A null result means no select items, so the query selects the first root's alias. This
        // needs at least one root.
        if (select == null) select = ((SelectField) ((Object[]) roots.get(0))[0]).getFieldAlias();
        StringBuffer hql = new StringBuffer("select ").append(select);
        List values = new ArrayList();
        List types = new ArrayList();
        // Splitting on spaces, commas and parentheses finds the aliases used anywhere in the
        // select. For example, "r, count(c)" gives "r", "count" and "c", so a fetch join aliased
        // "c" is not fetched.
        appendFromWhere(hql, Arrays.asList(select.split("[\\s,()]+")), values, types);
        String group = new SetFormatter(", ").format(groupBy);
        if (group != null) hql.append(" group by ").append(group);
        String order = new SetFormatter(", ").format(orderBy);
        if (order != null) hql.append(" order by ").append(order);
        return bind(s, hql, values, types);
    }

    /** select count(*) with the same from and where, without fetch and order by */
    public Query buildCountQuery(Session s) throws HibernateException {
        StringBuffer hql = new StringBuffer("select count(*)");
        List values = new ArrayList();
        List types = new ArrayList();
        // A null list suppresses every fetch keyword, so the count query never fetches.
        appendFromWhere(hql, null, values, types);
        return bind(s, hql, values, types);
    }

    /**
     * Appends from and where and collects the values to bind; a fetch join is fetched only when
     * selected is given and does not hold its alias.
     */
    private void appendFromWhere(StringBuffer hql, List selected, List values, List types) {
        String sep = " from ";
        for (Iterator it = roots.iterator(); it.hasNext();) {
            Object[] root = (Object[]) it.next();
            hql.append(sep).append(root[0]);
            for (Iterator j = ((List) root[1]).iterator(); j.hasNext();) {
                Object[] join = (Object[]) j.next();
                hql.append(' ').append(join[0]);
                // Fetch is written only for a fetch join whose alias is not among the selected
                // tokens.
                if (selected != null && ((Boolean) join[3]).booleanValue() && !selected.contains(join[2])) {
                    hql.append(" fetch");
                }
                hql.append(' ').append(join[1]).append(' ').append(join[2]);
            }
            // Roots after the first are separated by commas, so they only relate through where
            // conditions.
            sep = ", ";
        }
        // bind() sets parameters by position. Values and types must stay in the order their
        // placeholders appear in the text.
        if (!where.isEmpty()) {
            hql.append(" where ");
            where.render(hql, values, types);
        }
    }

    private Query bind(Session s, StringBuffer hql, List values, List types) throws HibernateException {
        Query q = s.createQuery(hql.toString());
        for (int i = 0; i < values.size(); i++) {
            // Without a type, Hibernate guesses it from the value's class.
            if (types.get(i) != null) q.setParameter(i, values.get(i), (Type) types.get(i));
            else q.setParameter(i, values.get(i));
        }
        return q;
    }
}
