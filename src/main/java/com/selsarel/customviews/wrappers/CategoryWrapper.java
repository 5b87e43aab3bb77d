/*
 * Presents one Category to views for a given role, handing plain values straight from the category
 * and adding escaped text, prepared HTML and long or short date strings through the
 * ViewObjectWrapper helpers. getParent walks up the tree one wrapper at a time, keeping the same
 * role.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.Category;

import java.util.Date;

import net.sf.hibernate.HibernateException;

public class CategoryWrapper extends ViewObjectWrapper {

    protected Category category;

    public Date getCreated() {
        return category.getCreated();
    }
    
    public String getCreatedLong() {
        return formatDateLong(getCreated());
    }
    
    /**
     * Formats the creation date, the same value that getCreatedLong formats.
     */
    public String getTimestampShort() {
        return formatDateShort(getCreated());
    }

    public String getDescription() {
        return category.getDescription();
    }

    public String getDescriptionHTML() throws HibernateException {
        // The description goes through prepareHTML, while the name in getNameHTML is only escaped.
        return prepareHTML(getDescription());
    }
    
    public String getFullPathHTML() {
        return category.getFullPathHTML();
    }
        
    public String getLinkedPathHTML(String urlPath, String seperator) {
        return category.getLinkedPathHTML(urlPath, seperator);
    }

    public String getFullPathStr() {
        return category.getFullPathStr();
    }

    public Integer getId() {
        return category.getId();
    }

    public String getName() {
        return category.getName();
    }

    public String getNameHTML() throws HibernateException {
        return htmlEscape(getName());
    }

    public Date getUpdated() {
        return category.getUpdated();
    }
    
    public String getUpdatedLong() {
        return formatDateLong(getUpdated());
    }

    public String getUpdatedShort() {
        return formatDateShort(getUpdated());
    }

    public String toString() {
        return category.toString();
    }
    
    public boolean isRoot() {
        return category.isRoot();
    }

    public CategoryWrapper getParent() {
        // Returns null at the top of the tree; each call builds a new wrapper rather than caching
        // one.
        if (category.getParent() != null) {
            return new CategoryWrapper(category.getParent(), role);
        }
        else {
            return null;
        }
    }
    

    public CategoryWrapper(Category category, Role role) {
        super(role);
        this.category = category;
    }
}
