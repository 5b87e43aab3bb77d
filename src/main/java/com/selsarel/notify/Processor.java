package com.selsarel.notify;

import java.util.Collection;

import org.dom4j.Element;

/**
 * Interface to be implemented by notification mechanisms.
 *
 */
public interface Processor {
	/**
	 * Called once per event with the details collected for it; failures are reported as
	 * ProcessingException.
	 */
	public abstract void handleEvent(Collection eventDetails, NotificationEvent evt) throws ProcessingException;
	public abstract void configure(Element config) throws ConfigurationException;
}
