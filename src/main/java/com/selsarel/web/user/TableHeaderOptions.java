/*
 * Maps the sort request parameter of five user-table columns (id, login, phone, email, time zone)
 * to their HeaderInfo, with the login column as the default sort.
 */
package com.selsarel.web.user;

import java.util.HashMap;
import java.util.Map;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions {
    public static final HeaderInfo ID =
      new HeaderInfo("Id", "id", "id", true);
    public static final HeaderInfo NAME =
      new HeaderInfo("Login", "login", "login", true);
    public static final HeaderInfo PHONE =
      new HeaderInfo("Phone no.", "phone", "phone", true);
    public static final HeaderInfo EMAIL =
      new HeaderInfo("Email", "email", "email", true);
    public static final HeaderInfo GMT =
      new HeaderInfo("Time zone", "gmt", "gmt", true);

    /**
     * Static, so every instance shares it; it stays empty until the first constructor runs, and
     * later constructions re-put the same five keys, overwriting them with identical values.
     */
    private static Map sortMapping = new HashMap();

    public Map getSortMapping() {
      return sortMapping;
    }

    public HeaderInfo getDefault() {
        return NAME;
    }

    private final void initFields() {
      sortMapping.put(ID.getSortParam(), ID);
      sortMapping.put(NAME.getSortParam(), NAME);
      sortMapping.put(PHONE.getSortParam(), PHONE);
      sortMapping.put(EMAIL.getSortParam(), EMAIL);
      sortMapping.put(GMT.getSortParam(), GMT);
    }

    public TableHeaderOptions() {
      initFields();
    }
}
