/*
 * Routes notification events to slots keyed by event type, configured from an XML document of
 * alias and slot elements. The file and URL overloads of configure parse the document and pass its
 * root to configure(Element). That method rebuilds the shared alias registry first and then the
 * slot map. handleEvent looks up the slot for the event's type and lets it handle the event. It
 * then stamps the processed time and writes that stamp through the current Hibernate session.
 */
package com.selsarel.notify;

import com.selsarel.HibernateUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Category;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Mapping of event names to slots.
 */
public class EventMapping {
	
	/**
	 * Maps each event type string to its Slot. It is replaced wholesale on every
	 * configure(Element), so slots from an earlier configuration do not survive.
	 */
	private Map slotMap;
	private Category log = Category.getInstance(EventMapping.class);
	
	public EventMapping() {
		slotMap = new HashMap();
	}
	
	/**
	 * Configure the event mapping from a file given.
	 */
	public void configure(File file) throws DocumentException, MalformedURLException {
		
		SAXReader reader = new SAXReader();
		// external entities are not resolved
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(SAXException se) {
			// Parser setup failures are wrapped so callers handle a single DocumentException type
			// for both setup and parsing.
			throw new DocumentException(se);
		}
		Document document = reader.read(file);
		
		try {
			configure(document.getRootElement());
		}
		catch(ConfigurationException ce) {
			// Errors in the alias or slot definitions also surface as DocumentException, with the
			// ConfigurationException as its cause.
			throw new DocumentException(ce);
		}
	}
	
	/**
	 * Configure the event mapping from the url given.
	 */
	public void configure(URL url) throws DocumentException {
		
		SAXReader reader = new SAXReader();
		// external entities are not resolved
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(SAXException se) {
			throw new DocumentException(se);
		}
		Document document = reader.read(url);
		
		try {
			configure(document.getRootElement());
		}
		catch(ConfigurationException ce) {
			throw new DocumentException(ce);
		}
	}
	
	/**
	 * The <code>conf</code> should be the root element of the
	 * event definition document.
	 */
	public void configure(Element conf) throws ConfigurationException {
	  // The alias map is shared by every supplier's processor thread, so one thread's clearing must
	  // not fall between another's adding and instantiating.
	  synchronized (AliasMapping.class) {
		
	    // remove all previous aliases
	    AliasMapping.getMapping().removeAllAliases();
	    
		// Aliases are registered before any slot is built, so alias names are already known when
		// the slots are configured. The relative path selects only alias elements directly under
		// the root.
		List aliases = conf.selectNodes("alias");
		
		Iterator it = aliases.iterator();
	    while(it.hasNext()) {
	    	addAlias((Element)it.next());
	    }
	    
	    // A fresh map is assigned before any slots are added. If a slot fails to configure, the
	    // exception propagates and the map keeps only the slots added before it.
	    slotMap = new HashMap();

		List slots = conf.selectNodes("slot");

		Iterator it1 = slots.iterator();
		while(it1.hasNext()) {
			addSlot((Element)it1.next());
		}
	  }
	}

	protected void addAlias(Element el) throws ConfigurationException {
		Attribute name = el.attribute("name");
		if (name == null) {
		    throw new ConfigurationException("No @name specified for <alias> tag");
		}
		
		Attribute clazz = el.attribute("class");
		if (clazz == null) {
			throw new ConfigurationException("No @class specified for <alias> tag, @name=" + name.getValue());
		}
		
		AliasMapping.getMapping().addAlias(name.getValue(), clazz.getValue());
	}

	protected void addSlot(Element el) throws ConfigurationException {
		 
		Attribute event = el.attribute("event");
		if (event == null) {
		    throw new ConfigurationException("No @event specified for <slot> tag");
		}

		// The slot is configured before the duplicate check, so a malformed duplicate reports its
		// own configuration error first.
		Slot slot = new Slot();
		slot.configure(el);
		
		String eventId = event.getValue();
		// Two slot elements with the same event attribute are rejected, rather than the later one
		// silently replacing the earlier.
		if (slotMap.containsKey(eventId))
			throw new ConfigurationException("Duplicate slot definition for event " + event.getValue());

		slotMap.put(eventId, slot);
	}
	
	public void handleEvent(NotificationEvent evt) throws ProcessingException {
		Slot slot;
		
		log.debug("Received event of type " + evt.getType());
		
		// The lookup uses the event's type string exactly; a type with no slot takes the else
		// branch.
		slot = (Slot)slotMap.get(evt.getType());
		if (slot != null) {
		    log.debug("Found a slot for the event");
		    slot.handle(evt);
		    // The stamp is set only after handle returns. A ProcessingException from the slot
		    // propagates and skips both the stamp and the database update.
		    evt.setProcessedTimestamp(new Date());
		}
		else {
		    log.debug("Slot for event " + evt.getType() + " does not exists");
		    // The event still gets a processed timestamp although no slot ran. It is set to the
		    // epoch, Date(0), so it differs from any real handling time.
		    evt.setProcessedTimestamp(new Date(0));
		}

		Transaction tx = null;
		try {
		    Session session = HibernateUtil.currentSession();
		    tx = session.beginTransaction();
		    // update attaches the event to the current session so that the new timestamp is
		    // written on commit.
		    session.update(evt);
		    tx.commit();
		}
		catch(HibernateException he) {
		    // Hibernate failures are logged and rolled back but not rethrown, so the caller cannot
		    // tell that the timestamp was not saved.
		    log.error("Error while updating timestamp of event " + evt, he);
		    if (tx != null) {
		        try {
		            tx.rollback();
		        }
		        catch(HibernateException he2) {
		            log.error("Error while rolling back " + evt, he2);
		        }
		    }
		}
		
	}
	
	public String describeEvent(String eventName) {
	    Slot slot = (Slot)slotMap.get(eventName);
	    
	    // An unknown event name yields an empty string rather than null.
	    return (slot != null) ? slot.getDescription() : "";
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// HashMap iteration order is unspecified, so events are listed in no particular order.
		Iterator it = slotMap.keySet().iterator();
		while(it.hasNext()) {
			String key = (String)it.next();
			sb.append("event ").append(key).append(":\n");
			sb.append(slotMap.get(key));
			sb.append('\n');
			sb.append("---------\n");
		}
		
		return sb.toString();
	}
	
}
