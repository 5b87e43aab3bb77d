/*
 * Base for proposal selectors configured with a watch mode. configure reads the mode attribute of
 * the processor element, resolves it with WatchMode.getByKey and keeps it for getWatchMode and
 * toString. A missing attribute or an unknown key raises ConfigurationException naming the class,
 * so configure has to succeed before subclasses run.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.WatchMode;
import com.selsarel.notify.ConfigurationException;

import org.dom4j.Attribute;
import org.dom4j.Element;

public abstract class PropModalSelector extends ProposalSelector {

	protected PropModalSelector() {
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
