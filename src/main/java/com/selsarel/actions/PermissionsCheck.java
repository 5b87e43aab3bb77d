/*
 * Checks a Role flag for the kind of object being changed and throws SecurityException when it is
 * unset, so a normal return means the action may go ahead.
 */
package com.selsarel.actions;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;

public class PermissionsCheck
{

public static void checkModifyPermission(Role role, Category cat)
{
    if (!role.getManageCategories()) throw new SecurityException("Permission denied");
}

public static void checkModifyPermission(Role role, ClientOrganisation corg)
{
    if (!role.getManageClients()) throw new SecurityException("Permission denied");
}

public static void checkModifyPermission(Role role, ClientUser cuser)
{
    // User rights depend on the target: the flag is looked up for the organisation that owns the
    // user's client organisation.
    if (!role.getManageUsers(cuser.getClientOrg().getOrg())) throw new SecurityException("Permission denied");
}

public static void checkGrantPermission(Role role, ClientOrganisation corg, Category category)
{
    // Neither the organisation nor the category is consulted; granting needs only the
    // client-management flag.
    if (!role.getManageClients()) throw new SecurityException("Permission denied");
}

}
