package com.selsarel.notify;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Handles its contents with a fresh user collection of its own.
 * Its condition always holds.
 */
public class Task extends ConditionalSet {

    protected boolean checkCondition(Collection users, NotificationEvent evt) {
        return true;
    }

    /**
     * The caller's users are ignored and never added to; whatever the contents collect stays
     * inside this task.
     */
    public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
        Collection newList = new ArrayList();
        super.handleEvent(newList, evt);
    }

    public String toString() {
        return "[Task, contents:\n" + toStringContents() + ']';
    }
}
