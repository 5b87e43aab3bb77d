/*
 * Builds a readable, partly HTML description of a notification event. describeEvent first gets a
 * template text for the event type from the supplier's processor thread and stores it in the
 * description field. It then dispatches on the first letter of the event class to one describe
 * method. That method swaps a generic word in the template for the supplier's own label and
 * appends an item link or extra details. The describe methods read and overwrite the shared field,
 * so they depend on describeEvent having set it first, and one instance holds one event's text at
 * a time.
 */
package com.selsarel.web.log;

import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessorThreadsManager;
import com.selsarel.notify.UserEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;

/**
 * A Common class to be use for events describe.
 */
public class CommonEventDescriber {
	/**
	 * Holds the working text. describeEvent sets it, the describe methods rewrite it, and
	 * describeEvent returns it. Subclasses change it directly.
	 */
	protected String description;
	
	/**
	 * Replace all the occurrences of <code>searchFor</code> string in the
	 * <code>srcString</code> by <code>replaceWith</code> string.
	 * 
	 * @param srcString
	 *            Source string to be modified
	 * @param searchFor
	 *            The substring to be replaced
	 * @param replaceWith
	 *            The new substring
	 * @return modified source string
	 */
	public static String replaceLabels(String srcString, String searchFor,
			String replaceWith) {
		// do nothing if the substring to be replaced is null or empty string
		if ((searchFor == null) || searchFor.equals("")) {
			// An empty or null search string returns the source unchanged. Otherwise srcString
			// must be non-null, or indexOf throws.
			return srcString;
		}

		// if new substring is null then we just have to remove all
		// incapsulations of searchFor
		if (replaceWith == null) {
			replaceWith = "";
		}

		List searchPositions = new ArrayList();

		int index = -1;

		// Each search starts one character after the last match, so all match positions are
		// recorded before anything is changed.
		do {
			index = srcString.indexOf(searchFor, index + 1);

			if (index != -1) {
				// correct position of the substring found
				searchPositions.add(new Integer(index));
			}
		} while (index != -1);

		if (searchPositions == null) {
			return srcString;
		}

		// Each replacement moves later positions by delta. Example: "Request sent. Request" with
		// "Request" changed to "Order" gives positions 0 and 14 and delta -2. After the first
		// replace, the second match is at 14 - 2 = 12, which is where the text now reads
		// "Request".
		int delta = replaceWith.length() - searchFor.length();
		int shift = 0;
		StringBuffer sb = new StringBuffer(srcString);

		for (Iterator it = searchPositions.iterator(); it.hasNext();) {
			index = shift + ((Integer)it.next()).intValue();
			sb.replace(index, index + searchFor.length(), replaceWith);
			shift += delta;
		}

		return sb.toString();
	}

	/**
	 * Replaces the five characters & < > " ' with entities, so "a<b" becomes "a&lt;b". Null input
	 * returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public Category getLog() {
		// Looks the log4j category up again on every call instead of keeping it in a field.
		return Category.getInstance(CommonEventDescriber.class);
	}

	public void describeRequest(NotificationEvent evt) {
		String extra = "";
		Organisation supplier = evt.getSupplier();
		SupplierData sd = supplier.getSupplierData();
		Request r = null;

		try {
			// A Hibernate failure is logged at debug level only, and r stays null. That case is
			// then handled like a request that was not found.
			r = supplier.getRequestByNo(evt.getItemId().intValue());
		} catch (HibernateException ex) {
			getLog().debug(
					(new StringBuffer()).append(
							"Exception while getting request id:").append(
							evt.getItemId().intValue()).toString());
		}

		if (r != null) {
			// Requests with status code 10 get the label and number as plain text. Every other
			// status gets a reqDetails link.
			if (r.getStatus().getCode() == 10) {
				extra = (new StringBuffer()).append(sd.getRequestLabel())
						.append(" #").append(evt.getItemId()).toString();
			} else {
				extra = (new StringBuffer()).append("<a href=\"javascript:reqDetails('").append(evt.getItemId()).append("')\">").append(sd.getRequestLabel()).append(" #").append(evt.getItemId()).append("</a>").toString();
			}
		} else {
			extra = (new StringBuffer()).append(sd.getRequestLabel()).append(" #").append(evt.getItemId()).append(" (not found)").toString();
		}

		// The extra text of an "RCD" event is escaped and appended after a space. No other request
		// type appends it.
		description = (new StringBuffer()).append(replaceLabels(description, "Request", sd.getRequestLabel())).append(' ').append(extra).append("RCD".equals(evt.getType()) ? (new StringBuffer(" ")).append(escapeHtml(evt.getExtra())).toString() : "").toString();
	}

	public void describeProposal(NotificationEvent evt) {
		Organisation supplier = evt.getSupplier();
		SupplierData sd = supplier.getSupplierData();
		// The template's "Proposal" is swapped for the supplier label, and then a propDetails link
		// is added. Only "PCMD" events also get their escaped extra text in parentheses.
		description = (new StringBuffer()).append(replaceLabels(description,
				"Proposal", sd.getProposalLabel())).append(" <a href=\"javascript:propDetails('").append(evt.getItemId()).append("')\">").append(sd.getProposalLabel()).append(" #").append(evt.getItemId()).append("</a>").toString();

		if ("PCMD".equals(evt.getType())) {
			description = (new StringBuffer()).append(description).append(" (")
					.append(escapeHtml(evt.getExtra())).append(')').toString();
		}
	}

	public void describeNews(NotificationEvent evt) {
		Organisation supplier = evt.getSupplier();
		SupplierData sd = supplier.getSupplierData();
		description = (new StringBuffer()).append(replaceLabels(description,
				"News", sd.getNewsLabel())).append(" <a href=\"javascript:newsDetails('").append(evt.getItemId()).append("')\">").append(sd.getNewsLabel()).append(" #").append(evt.getItemId()).append("</a>").toString();
	}

	public void describeQre(NotificationEvent evt) {
		Organisation supplier = evt.getSupplier();
		SupplierData sd = supplier.getSupplierData();
		description = (new StringBuffer()).append(replaceLabels(description,
				"Questionnaire", sd.getQreLabel())).append(" <a href=\"javascript:qreDetails('").append(evt.getItemId()).append("')\">").append(sd.getQreLabel()).append(" #").append(evt.getItemId()).append("</a>").toString();
	}

	public void describeUser(NotificationEvent evt) {
		// The cast throws ClassCastException if a 'U' class event is not a UserEvent.
		UserEvent ue = (UserEvent) evt;
		Organisation supplier = ue.getSupplier();
		String eventType = ue.getType();

		if ("ULOGIN".equals(eventType)) {
			String s = ue.getExtra();
			if (s != null) {
				int pos = s.lastIndexOf(';');

				if (pos + 1 < s.length()) {
					description = (new StringBuffer()).append(description)
							.append(" from IP address ").append(
									escapeHtml(s.substring(pos + 1))).toString();
				}
			}
		} else {
			SupplierData sd = supplier.getSupplierData();
			description = replaceLabels(description, "Client", sd
					.getClientLabel());

			if ("UDUPD".equals(eventType)) {
				try {
					// For "UDUPD", the organisation is loaded by extraId and its name is appended
					// after the client label. A Hibernate failure leaves the description as it
					// was.
					Organisation org = Organisation.get(evt.getExtraId()
							.intValue());
					description = (new StringBuffer()).append(description)
							.append(" (").append(sd.getClientLabel()).append(
									' ').append(escapeHtml(org.getName())).append(')')
							.toString();
				} catch (HibernateException ex) {
				}
			} else {
				// The extra text is appended with no separator, and "USRC" events skip it. When
				// extraId is set, the user's login and organisation name are added. If the lookup
				// fails or finds nothing, the text is left as it is.
				if (ue.getExtra() != null && !"USRC".equals(eventType))
					description = (new StringBuffer()).append(description)
							.append(escapeHtml(ue.getExtra())).toString();

				if (evt.getExtraId() != null) {
					try {
						User user = User.getById(evt.getExtraId().intValue());

						if (user != null) {
							description = (new StringBuffer()).append(
									description).append(" (user: ").append(
									escapeHtml(user.getLogin())).append('/').append(
									escapeHtml(user.getOrg().getName())).append(')')
									.toString();
						}
					} catch (HibernateException ex) {
					}
				} else if ("UANON".equals(eventType)) {
					// "(cleared)" is added only for "UANON" events that have no extraId.
					description = (new StringBuffer()).append(description)
							.append("(cleared)").toString();
				}
			}
		}
	}

	public void describeCategory(NotificationEvent evt) {
		Organisation supplier = evt.getSupplier();
		SupplierData sd = supplier.getSupplierData();
		// The template's "Category" is swapped for the supplier label. When a name is present, it
		// is escaped and appended in parentheses.
		description = replaceLabels(description, "Category", sd
				.getCategoryLabel());

		String name = evt.getExtra();
		if (name != null) {
			description = (new StringBuffer()).append(description).append(" (")
					.append(escapeHtml(name)).append(')').toString();
		}
	}

	public String describeEvent(NotificationEvent evt) {
		// A null or empty type returns "" at once, before any template lookup.
		if (evt.getType() == null || evt.getType().length() < 1)
			return "";

		description = ProcessorThreadsManager.getProcessorThread(
				evt.getSupplier()).describeEvent(evt.getType());

		 // The event class must be non-empty, because charAt(0) throws otherwise. An unlisted
		 // letter returns the template text unchanged.
		 switch (evt.getEventClass().charAt(0)) {
			 case 67: // 'C'
				 describeCategory(evt);
				 break;
			 case 82: // 'R'
				 describeRequest(evt);
				 break;
			 case 80: // 'P'
				 describeProposal(evt);
				 break;
			 case 78: // 'N'
				 describeNews(evt);
				 break;
			 case 81: // 'Q'
				 describeQre(evt);
				 break;
			 case 85: // 'U'
				 describeUser(evt);
				 break;
			 default:
				 break;
		}

		return description;
	}
}
