/*
 * Holds tag names for an events XML element and a limit of 20 events. It also has a fixed map from
 * single-letter event-class codes to short type names, which is filled once when the class loads.
 */
package com.selsarel.web.log;

import com.selsarel.da.User;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class LogUtils
{
	private static final int EVENTS_MAX = 20;

	private static final String EVENTS_TAG = "events";

	private static final String EVENT_TAG = "event";

	private static final String EVENT_USER_TAG = "user";

	private static final String EVENT_ACTION_TAG = "action";

	private static final String EVENT_TYPE_TAG = "type";

	private static final String EVENT_ID_TAG = "id";

	/**
	 * Only R, P, N and Q are mapped. Other letters, such as C or U, have no entry, so looking them
	 * up returns null.
	 */
	private static final Map typesMap = new HashMap();

	static
	{
		typesMap.put("R", "req");
		typesMap.put("P", "prop");
		typesMap.put("N", "news");
		typesMap.put("Q", "qre");
	}

	public static void appendEventsXML(Element rootEl, User user)
			throws Exception
	{
	}
}
