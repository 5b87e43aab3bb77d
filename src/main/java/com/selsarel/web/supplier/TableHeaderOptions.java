/*
 * Declares the columns of the supplier list table and a lookup from each column's sort parameter
 * to its header, with Name as the default column.
 */
package com.selsarel.web.supplier;

import java.util.HashMap;
import java.util.Map;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions
{
    public static final HeaderInfo ID = new HeaderInfo("Id", "id", "id", true);
    public static final HeaderInfo NAME = new HeaderInfo("Name", "name", "name", true); 
    public static final HeaderInfo USERS = new HeaderInfo("Users", "users", "userCount", false);
    public static final HeaderInfo ADDRESS = new HeaderInfo("Address", "address", "address", true);
    public static final HeaderInfo PHONE = new HeaderInfo("Phone no.", "phone", "phone", true);
    public static final HeaderInfo GMT = new HeaderInfo("Time zone", "gmt", "gmt", true);
    public static final HeaderInfo CLIENTS = new HeaderInfo("Clients", "clients", "clientCnt", false);
    public static final HeaderInfo USE_TYPE = new HeaderInfo("Type", "type", "useType", true);
    public static final HeaderInfo PAYMENT_PERIOD = new HeaderInfo("Fee Period", "period", "paymentPeriod", true);

    /**
     * One static map is built once at class load and returned directly by getSortMapping, so every
     * instance shares it. If two headers had the same sort parameter, the one put later would
     * replace the earlier.
     */
    private static Map sortMapping;
    static {
        sortMapping = new HashMap();
        sortMapping.put(ID.getSortParam(), ID);
        sortMapping.put(NAME.getSortParam(), NAME);
        sortMapping.put(USERS.getSortParam(), USERS);
        sortMapping.put(ADDRESS.getSortParam(), ADDRESS);
        sortMapping.put(PHONE.getSortParam(), PHONE);
        sortMapping.put(GMT.getSortParam(), GMT);
        sortMapping.put(CLIENTS.getSortParam(), CLIENTS);
        sortMapping.put(PAYMENT_PERIOD.getSortParam(), PAYMENT_PERIOD);
        sortMapping.put(USE_TYPE.getSortParam(), USE_TYPE);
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
