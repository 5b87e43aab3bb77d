/*
 * Builds CategorySummary copies of the categories that a role's category tree lists as children of
 * a parent. Each copy carries a count of matching requests. getCategoryDeepSummaries asks
 * Request.countRequests once for each child. getCategorySummaries runs one grouped query over all
 * the children and maps the counts back to them by id. Both keep the order of the children list
 * and return an empty list when there are no children.
 */
package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class CategorySummary extends Category{
    
    /**
     * The count defaults to 0, and in getCategorySummaries it stays 0 for any child that has no
     * matching request.
     */
    private int itemsCount;

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }
    
    public static List getCategoryDeepSummaries( Category parent, Role role, RequestStatus excludeStatus, Boolean discussion, Boolean faq ) throws HibernateException{
        List visibleCats = role.getCategoryTree().getChildren( parent );
        if(visibleCats.size() == 0) return new ArrayList();
        
        // One summary is added per visible child, so the result always has the same size as the
        // children list.
        List csl = new ArrayList( visibleCats.size());
        
        Session session = HibernateUtil.currentSession();
        for( Iterator iter = visibleCats.iterator(); iter.hasNext(); ){
            Category cat = (Category) iter.next();
            CategorySummary cs = new CategorySummary( cat );
            // The same session is reused for every count. The returned long is narrowed to an int.
            long count = Request.countRequests(role, null, cat, excludeStatus, discussion, faq, session); 
            cs.setItemsCount( (int) count );
            csl.add( cs );
        }
        return csl;
    }
    
    public static List getCategorySummaries( Category parent, Role role, RequestStatus excludeStatus, Boolean discussion, Boolean faq ) throws HibernateException{
        List visibleCats = role.getCategoryTree().getChildren( parent );
        
        if(visibleCats.size() == 0) return new ArrayList();
        
        List ids = new ArrayList(visibleCats.size());
        Map catMap = new HashMap();
        for( Iterator iter = visibleCats.iterator(); iter.hasNext(); ){
            Category cat = (Category) iter.next();
            ids.add( cat.getId());
            catMap.put( cat.getId(), cat );
        }
        
        QueryFragment qf = new QueryFragment();
        qf.select("c.id")
        .select("count(r)")
        .from(Category.class, "c");
        // The joins are inner joins, so a category with no matching requests yields no row. Such a
        // category is left at the default count of 0 below.
        qf.groupBy("c.id");
        qf.innerJoin("c", "requests", "r", false)
        .innerJoin("r", "status", "s", false)
        .innerJoin("r", "author", "a", false);
        
        ConditionSet where = qf.getWhereClause();
        where.in("c.id", ids, Hibernate.INTEGER);
        where.add(Request.getRoleConditionSet( role ));
        // A null filter argument adds no condition for that property.
        if( discussion != null ) where.eq("r.discussion", discussion);
        if( faq != null ) where.eq("r.faq", faq );
        if( excludeStatus != null ) where.neq("r.status.id", excludeStatus.getId());
        
        List l = HibernateGet.getMany(qf);
        List l2 = new ArrayList(visibleCats.size());
        
        Map itemCounts = new HashMap();
        for( Iterator iter = l.iterator(); iter.hasNext(); ){
            Object[] row = (Object[])iter.next();
            Integer id = (Integer) row[0];
            // Rows with a null id are skipped. Row element 1 holds the count for that category id.
            if( id != null ) itemCounts.put( id, row[1]);
        }
        for( Iterator iter = visibleCats.iterator(); iter.hasNext(); ){
            Category cat = (Category) iter.next();
            CategorySummary cs = new CategorySummary(cat);
            Number count = (Number) itemCounts.get(cat.getId());
            // The count is read as a Number so that any numeric type returned by the query works.
            if( count != null ) cs.setItemsCount( count.intValue());
            l2.add(cs);
        }
        return l2;
    }
    
    /**
     * Only the listed scalar and reference fields are copied, including the id, which lets
     * getCategorySummaries match counts by category id.
     */
    public CategorySummary( Category category ){
        super();
        
        setId( category.getId());
        setName( category.getName() );
        setDescription( category.getDescription());
        setPosition( category.getPosition());
        setRestriction( category.getRestriction());
        setUpdated( category.getUpdated());
        setCreated( category.getCreated());
        setSupplier( category.getSupplier());
        setParent( category.getParent());
    }
}
