package com.selsarel.notify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * ConditionalSet is a processor, which may sometimes invoke a conditional set
 * of sub-processors.
 * <p><strong>XML Conf</strong>
 * <p>This element may contain recursive definitions: <br>
 * 
 * <br><pre>
 * &lt;condition name="..." ...&gt;
 *   &lt;selector name="..." ...&gt;
 *   &lt;processor name="..." ...&gt;
 * &lt;/condition&gt;
 * </pre>
 *
 */
public abstract class ConditionalSet implements Processor {

    /**
     * Child processors are kept in document order and invoked in that order.
     */
    private List processors;
	private Category log = Category.getInstance(ConditionalSet.class);

	public ConditionalSet() {
	}

	public void configure(Element el) throws ConfigurationException {

		// A fresh list on each call, so reconfiguring replaces the earlier children instead of
		// appending to them.
		processors = new ArrayList();
		
		Iterator it = el.elementIterator();

		while(it.hasNext()) {
			Element e = (Element)it.next();
			// Selector, processor and nested condition elements are all instantiated through the
			// alias mapping and must implement Processor.
			if (e.getName().equals("selector")
					|| e.getName().equals("processor")
					|| e.getName().equals("condition")) {
				Attribute name = e.attribute("name");
				if (name == null) {
					// Any of the three element kinds lacking @name fails here, even though the
					// message mentions only processor.
					throw new ConfigurationException("No @name specified for <processor> tag");
				}
				Processor proc = (Processor)AliasMapping.getMapping().makeObject(name.getValue());
				proc.configure(e);
				processors.add(proc);
			}
			else if (e.getName().equals("task")) {
				Task task = new Task();
				task.configure(e);
				// Child elements with other names are ignored silently.
				processors.add(task);
			}
		}
	}
	
	/** 
	 * This is a method that is always called before invoking subprocessors.
	 * Implement the condition of the set here.  
	 */
	protected abstract boolean checkCondition(Collection users, NotificationEvent evt)
		throws ProcessingException;

	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		// When the condition is false, no child sees the event.
		if (!checkCondition(users, evt)) { 
			return;
		}
		
		Iterator it = processors.iterator();
		while(it.hasNext()) {
			Processor proc = (Processor)it.next();
			// configure() must run before this, or the processor list is null.
			log.debug("Invoking processor " + proc.toString());
			proc.handleEvent(users, evt);
		}

	}
	
	protected String toStringContents() {
		StringBuffer sb = new StringBuffer();
		
		Iterator it = processors.iterator();
		while(it.hasNext()) {
			sb.append(it.next().toString()).append('\n');
		}
		
		return sb.toString();
	}
	
	
	public String toString() {
		return new StringBuffer().append("[Condition ")
				.append(getClass())
				.append(", contents:\n")
				.append(toStringContents())
				.append(']').toString();
	}

}
