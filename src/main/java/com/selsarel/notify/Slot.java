package com.selsarel.notify;

import java.util.ArrayList;
import java.util.Collection;

import org.dom4j.Element;

/**
 * Entry point for handling an event, starting with an empty user collection.
 * Its condition always holds.
 */
public class Slot extends ConditionalSet {

    /**
     * Filled from the "description" child of the configuration element.
     */
    protected String description;

    protected boolean checkCondition(Collection users, NotificationEvent evt) {
        return true;
    }

    public void handle(NotificationEvent evt) throws ProcessingException {
        // Each event starts with a new empty user collection, so no recipients carry over between
        // events.
        Collection users = new ArrayList();
        handleEvent(users, evt);
    }

    public String toString() {
        return "[Slot:\n" + toStringContents() + ']';
    }

    public void configure(Element element) throws ConfigurationException {
        super.configure(element);
        description = element.valueOf("description");
    }

    /**
     * Returns config doc description.
     * @return A String.
     */
    public String getDescription() {
        return description;
    }
}
