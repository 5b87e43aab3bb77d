/*
 * Builds user-related notification events, storing the affected user's id as the extra id when a
 * user is given; the supplier-and-user constructor requires a non-null user.
 */
package com.selsarel.notify;

import com.selsarel.Role;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;

public class UserEvent extends NotificationEvent {

    protected UserEvent() {
    }

    public UserEvent(String type, Role actor) {
        this(type, actor, null);
    }

    public UserEvent(String type, Role actor, User user) {
        super(type, actor);
        if (user != null) {
            setExtraId(user.getId());
        }
    }

    public UserEvent(String type, Organisation supplier, User user) {
        super(type, supplier, user);
        setExtraId(user.getId());
    }
}
