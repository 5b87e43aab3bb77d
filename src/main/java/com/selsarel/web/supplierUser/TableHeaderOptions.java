/*
 * Declares the columns of the supplier user list table, keyed for sorting by each header's sort
 * parameter, with the Login column as the default.
 */
package com.selsarel.web.supplierUser;

import java.util.HashMap;
import java.util.Map;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions
{
    public static final HeaderInfo ID = new HeaderInfo("Id", "id", "id", true);
    public static final HeaderInfo NAME = new HeaderInfo("Login", "login", "login", true); 
    public static final HeaderInfo PHONE = new HeaderInfo("Phone no.", "phone", "phone", true);
    public static final HeaderInfo EMAIL = new HeaderInfo("Email", "email", "email", true);
    public static final HeaderInfo GMT = new HeaderInfo("Time zone", "gmt", "gmt", true);
    public static final HeaderInfo CREATE_CATEGORIES = new HeaderInfo("cats", "cats", "createCategories", false);
    public static final HeaderInfo CREATE_PROPOSALS = new HeaderInfo("props", "props", "createProposals", false);
    public static final HeaderInfo CREATE_USERS = new HeaderInfo("users", "users", "createUsers", false);
    public static final HeaderInfo CREATE_CLIENTS = new HeaderInfo("clients", "clients", "createClients", false);

    /**
     * Built once in the static block and shared by all instances. All nine headers are entered, so
     * a duplicated sort parameter would keep only the later header.
     */
    private static Map sortMapping;
    static {
        sortMapping = new HashMap();
        sortMapping.put(ID.getSortParam(), ID);
        sortMapping.put(NAME.getSortParam(), NAME);
        sortMapping.put(PHONE.getSortParam(), PHONE);
        sortMapping.put(EMAIL.getSortParam(), EMAIL);
        sortMapping.put(GMT.getSortParam(), GMT);
        sortMapping.put(CREATE_CATEGORIES.getSortParam(), CREATE_CATEGORIES);
        sortMapping.put(CREATE_PROPOSALS.getSortParam(), CREATE_PROPOSALS);
        sortMapping.put(CREATE_USERS.getSortParam(), CREATE_USERS);
        sortMapping.put(CREATE_CLIENTS.getSortParam(), CREATE_CLIENTS);
    }

    public Map getSortMapping()
    {
        return sortMapping;
    }

    public HeaderInfo getDefault()
    {
        return NAME;
    }
}
