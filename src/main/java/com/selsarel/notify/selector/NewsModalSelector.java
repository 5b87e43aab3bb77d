/*
 * Base for news selectors that need a watch mode. configure reads it from the mode attribute of
 * the processor element, and subclasses get it through getWatchMode. configure must run before
 * handleEvent or toString, since both read the field it sets.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.WatchMode;
import com.selsarel.notify.ConfigurationException;

import org.dom4j.Attribute;
import org.dom4j.Element;

public abstract class NewsModalSelector extends NewsSelector {

	protected NewsModalSelector() {
	}

	public WatchMode getWatchMode() {
		return watchMode;
	}

	public void configure(final Element element) throws ConfigurationException {
		final Attribute mode = element.attribute("mode");
		if (mode == null)
			throw new ConfigurationException((new StringBuffer(
					"No @mode specified for <processor> tag of ")).append(
					getClass()).toString());
		// A null result from getByKey is treated as an invalid mode and reported with the raw
		// attribute value.
		watchMode = WatchMode.getByKey(mode.getValue());
		if (watchMode == null)
			throw new ConfigurationException((new StringBuffer(
					"Invalid mode '")).append(mode.getValue()).append(
					"' specified for <processor> tag of ").append(getClass())
					.toString());
		else
			return;
	}
	
	public String toString() {
	  return "[selector class=" + getClass().getName() + ", watchMode=" + watchMode.getName() + ']';
	}

	private WatchMode watchMode;
}
