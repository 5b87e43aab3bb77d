/*
 * Works on ModelFixture's model database. It saves a request event and reads it back as the newest
 * pending event, then marks it processed and checks that one fewer event is pending. It then saves
 * a failed sent notification and a processed e-mail, and finds each of them again.
 */
package com.selsarel.da;

import static org.junit.Assert.*;

import com.selsarel.HibernateUtil;
import com.selsarel.email.ProcessedEmail;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.RequestEvent;
import com.selsarel.notify.SentNotification;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Notification events (saved as their subclass), sent notifications and processed e-mails. */
public class EventMailModelTest extends ModelFixture {
	@Test
	public void eventSubclassRoundTripAndMailRecords() throws Exception {
		User staff = user();
		// The event refers to a request saved just before by RequestModelTest.request, with number
		// 11 and no priority.
		RequestEvent evt = new RequestEvent("RENT", supplier, staff, RequestModelTest.request(11, null), false);
		save(new Object[] { evt });

		List pending = NotificationEvent.getPendingEvents(supplier, HibernateUtil.currentSession());
		// Takes the last pending event, which must be the one just saved.
		NotificationEvent found = (NotificationEvent) pending.get(pending.size() - 1);
		assertTrue(found instanceof RequestEvent);
		assertEquals("R", found.getEventClass());
		assertEquals(evt.getXmlData(), found.getXmlData());
		// The XML data is over 4000 characters long and must come back whole.
		assertTrue(found.getXmlData().length() > 4000);
		found.setProcessedTimestamp(new Date());
		HibernateUtil.currentSession().flush();
		HibernateUtil.closeSession();
		// Once the processed timestamp is flushed and a new session opened, one fewer event is
		// pending.
		assertEquals(pending.size() - 1, NotificationEvent.getPendingEvents(supplier, HibernateUtil.currentSession()).size());
		HibernateUtil.closeSession();

		ProcessedEmail pe = new ProcessedEmail();
		pe.setEmailId("<m1@example.com>");
		pe.setSupplier(supplier);
		pe.setUser(staff);
		pe.setTimestamp(new Date());
		save(new Object[] { new SentNotification(staff, evt, "failed", RequestModelTest.LONG), pe });
		SentNotification sn = (SentNotification) SentNotification.getWithUsers(supplier, evt.getId().toString()).get(0);
		assertEquals(RequestModelTest.LONG, sn.getErrorInfo());
		assertEquals(pe.getId(), ProcessedEmail.getByMessageID("<m1@example.com>").getId());
		HibernateUtil.closeSession();
	}
}
