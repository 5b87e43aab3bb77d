/*
 * A processor that empties the users collection it is handed, dropping whatever it held, and reads
 * no configuration.
 */
package com.selsarel.notify.selector;

import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.Processor;

import java.util.Collection;

import org.dom4j.Element;

/**
 * Special marker Selector which simply clears all users.
 * 
 */
public class ClearAllSelector implements Processor {

  public ClearAllSelector() {}

  public void configure(final Element element) {}

  public void handleEvent(final Collection users, final NotificationEvent evt) {
    users.clear();
  }
  
  /**
   * Same format the modal selectors use, without the watchMode part.
   */
  public String toString() {
    return "[selector class=" + getClass().getName() + ']';
  }

}
