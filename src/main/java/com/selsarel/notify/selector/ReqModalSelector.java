/*
 * Base for selectors that need a watch mode. configure reads the mode attribute of the processor
 * element and stores the resolved WatchMode, and subclasses pass it as the minimum watch level in
 * their queries.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.WatchMode;
import com.selsarel.notify.ConfigurationException;

import org.dom4j.Attribute;
import org.dom4j.Element;

public abstract class ReqModalSelector extends RequestSelector {
	/**
	 * Null until configure succeeds, so handleEvent and toString depend on configure having run
	 * first.
	 */
	private WatchMode watchMode;

	public WatchMode getWatchMode() {
		return watchMode;
	}

	public void configure(Element element) throws ConfigurationException {
		Attribute mode = element.attribute("mode");
		if (mode == null) {
			throw new ConfigurationException(
					new StringBuffer("No @mode specified for <processor> tag of ").append(this.getClass()).toString());
		}
		// A null result from getByKey is rejected, with the offending value in the message.
		watchMode = WatchMode.getByKey(mode.getValue());
		if (watchMode == null) {
			throw new ConfigurationException(
					new StringBuffer("Invalid mode '").append(mode.getValue()).append("' specified for <processor> tag of ")
							.append(this.getClass()).toString());
		}
	}

	public String toString() {
		return new StringBuffer("[selector class=").append(this.getClass().getName()).append(", watchMode=")
				.append(watchMode.getName()).append(']').toString();
	}
}
