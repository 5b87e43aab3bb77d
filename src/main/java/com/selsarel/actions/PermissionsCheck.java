package com.selsarel.actions;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;

public class PermissionsCheck
{

/**
 * These methods have empty bodies. They never throw and return normally for every role and object
 * passed in.
 */
public static void checkModifyPermission(Role role, Category cat)
{
    // WATCH: since local supplier user role has all rights - can modify every object
    // this check is not safe
}

public static void checkModifyPermission(Role role, ClientOrganisation corg)
{
    // WATCH: since local supplier user role has all rights - can modify every object
    // this check is not safe
}

public static void checkModifyPermission(Role role, ClientUser cuser)
{
	// WATCH: since local supplier user role has all rights - can modify every object
    // this check is not safe
}

public static void checkGrantPermission(Role role, ClientOrganisation corg, Category category)
{
    //
    // DISABLED PERMISSION CHECK: --> AT THIS LEVEL LOCAL SUPPLIER USERS ARE PRIVILEGED
    //
}

}
