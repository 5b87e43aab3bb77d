package com.selsarel;

import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.i18n.DummyTranslator;
import com.selsarel.i18n.Translator;
import com.selsarel.tree.CategoryTree;

import net.sf.hibernate.HibernateException;

public class ManagerUserRole extends Role {

    private User user;

    /**
     * A manager is tied to no organisation, so getOrg, getHostOrg and getCategoryTree return null.
     * Inherited methods that use them would fail on null unless overridden, which is why
     * getTranslator and canEdit(Category) are overridden here.
     */
    public Organisation getOrg() {
        return null;
    }

    public Organisation getHostOrg() {
        return null;
    }

    public User getUser() {
        return user;
    }

    public boolean isManagerUser() {
        return true;
    }

    public CategoryTree getCategoryTree() {
        return null;
    }

    public boolean canEdit(Category cat) {
        return false;
    }

    public User getUserForModification(String userId) throws HibernateException {
        // Any user in the system can be looked up by id, with no organisation scope.
        return getManageUsers() ? User.getById(userId) : null;
    }

    public Translator getTranslator() {
        return new DummyTranslator();
    }
    
    public boolean getManageUsers() {
        return true;
    }

    public void refresh() throws net.sf.hibernate.HibernateException {
        HibernateUtil.refresh(user);
    }

    public ManagerUserRole(User u) {
        user = u;
    }
}
