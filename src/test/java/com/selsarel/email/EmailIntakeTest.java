/*
 * Tests mail intake through PostByEmailThread on the webapp that WebAppServer configures, with the
 * GreenMail server from SetupFixture. setUp adds a POP3 box for new requests and turns on IMAP
 * comment intake for the supplier. The helpers deliver one message, run a single fetch, and read
 * back the ProcessedEmail rows logged for that message's id. The cases cover a client mail
 * becoming a request with its attachment, a reply to a comment notification becoming a comment,
 * and mails that must create nothing but are logged once, one of them with an answer sent to the
 * sender. Each lookup first closes the Hibernate session, so it sees what the fetch wrote.
 */
package com.selsarel.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.sf.hibernate.Hibernate;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.Organisation;
import com.selsarel.da.PostByEmailSettings;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestAttachment;
import com.selsarel.da.request.RequestComment;
import com.selsarel.da.request.RequestType;
import com.selsarel.notify.NotifyTest;
import com.selsarel.notify.ProcessorThreadsManager;

/**
 * Mail intake on the configured webapp: GreenMail holds a request mailbox (POP3, kept after reading) and the
 * supplier's comment mailbox (IMAP) and catches replies on SMTP; each case drives one polling pass.
 */
public class EmailIntakeTest {

	static GreenMail mail;
	/**
	 * requests is the POP3 box for new requests and comments is the IMAP box for replies; their
	 * logins and passwords must match the ones stored in setUp.
	 */
	static GreenMailUser requests, comments;
	/**
	 * Client role used to open the request whose notification the reply case answers.
	 */
	static Role client;

	@BeforeClass
	public static void setUp() throws Exception {
		WebAppServer.configured();
		mail = SetupFixture.mail();
		requests = mail.setUser("requests@example.com", "requests", "pw1");
		comments = mail.setUser("comments@example.com", "comments", "pw2");
		client = NotifyTest.clientRole();
		try {
			// The settings are saved inside try, and the session is closed in finally, so no open
			// session carries over into the cases.
			Organisation sup = Organisation.get(SetupFixture.supplierId.intValue());
			PostByEmailSettings box = new PostByEmailSettings();
			box.setSupplier(sup);
			box.setProto("pop3");
			box.setServer("localhost");
			box.setUsername("requests");
			box.setPassword("pw1");
			// Requests from this box are filed in the second setup category, which the first case
			// checks.
			box.setCategory(sup.getCategoryByName(SetupFixture.CATEGORIES[1]));
			box.setPriority((Priority) Priority.getPriorities(sup).get(0));
			box.setType((RequestType) RequestType.getTypes(sup).get(0));
			HibernateUtil.safeSave(box);
			SupplierData sd = sup.getSupplierData();
			// Comment intake uses the supplier's own post settings, which are separate from the
			// request box above.
			sd.setAllowPostCommentsByEmail(true);
			sd.setPostProtocol("imap");
			sd.setPostServer("localhost");
			sd.setPostUsername("comments");
			sd.setPostPassword("pw2");
			HibernateUtil.safeUpdate(sd);
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/** Puts a mail into the mailbox, runs one polling pass and returns the ProcessedEmail rows of that mail. */
	static List pass(GreenMailUser box, String from, String subject, Object content, String type) throws Exception {
		// A null session is enough to build the message, because GreenMail's deliver puts it
		// straight into the box without sending it.
		MimeMessage m = new MimeMessage((Session) null);
		m.setFrom(new InternetAddress(from));
		m.setSubject(subject);
		m.setContent(content, type);
		// saveChanges sets the Message-ID header, which the ProcessedEmail lookup below matches
		// on.
		m.saveChanges();
		box.deliver(m);
		// Runs one polling pass on the test thread, so the rows exist once it returns.
		PostByEmailThread.getThread().doFetch();
		return find("from com.selsarel.email.ProcessedEmail pe where pe.emailId=?", m.getMessageID());
	}

	static List find(String hql, Object arg) throws Exception {
		// Closing the session first drops cached entities, so the query sees the rows written
		// during the fetch.
		HibernateUtil.closeSession();
		// A String argument is bound as STRING and anything else as INTEGER, so only those two
		// kinds of argument can be used.
		return HibernateUtil.currentSession().find(hql, arg, arg instanceof String ? Hibernate.STRING : Hibernate.INTEGER);
	}

	static int result(List logged) {
		// Exactly one log row per mail is expected; a second row for the same message fails here.
		assertEquals(1, logged.size());
		return ((ProcessedEmail) logged.get(0)).getResult();
	}

	@Test
	public void mailFromAClientBecomesARequestInTheMailboxCategoryWithItsAttachment() throws Exception {
		MimeMultipart mp = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("The printer is out of toner");
		MimeBodyPart att = new MimeBodyPart();
		att.setText("toner level 0%");
		att.setFileName("status.txt");
		att.setDisposition(Part.ATTACHMENT);
		mp.addBodyPart(text);
		mp.addBodyPart(att);
		List logged = pass(requests, "carl@example.com", "Toner", mp, null);
		assertEquals(0, result(logged));
		// The log row holds the number of the request it created, which is used to load that
		// request.
		Request r = Organisation.get(SetupFixture.supplierId.intValue())
				.getRequestByNo(((ProcessedEmail) logged.get(0)).getRequestNo().intValue());
		assertEquals("Toner", r.getTitle());
		assertEquals("The printer is out of toner", r.getDescription());
		assertEquals("carl", r.getAuthor().getLogin());
		assertEquals(SetupFixture.CATEGORIES[1], r.getCategory().getName());
		List atts = RequestAttachment.getAttachments(r);
		assertEquals(1, atts.size());
		RequestAttachment ra = (RequestAttachment) atts.get(0);
		assertEquals("status.txt", ra.getRealName());
		// The attachment's content is read from WEB-INF/upload under the name makeFilename gives
		// it.
		assertEquals("toner level 0%", FileUtils.readFileToString(new File(WebAppServer.webInf(), "upload/" + ra.makeFilename())));
		// a second pass over the kept mail adds nothing
		PostByEmailThread.getThread().doFetch();
		assertEquals(1, find("select count(*) from com.selsarel.da.request.Request r where r.title=?", "Toner").get(0));
	}

	@Test
	public void replyToANotificationBecomesACommentOnTheRequest() throws Exception {
		Request r = NotifyTest.addRequest(client, "Paper jam");
		Role admin = NotifyTest.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		// The admin's comment on the client's request sends a notification, and the reply below
		// must carry its subject so intake can tie the reply to request r.
		RequestActions.addComment(r, new RequestComment("Which tray?", new Date(), false, r, admin.getUser()), admin);
		String subject = null;
		// a wake-up that comes while the processor thread is between its read and its wait is lost: wake it until the mail comes
		for (int i = 0; i < 100 && subject == null; i++, ProcessorThreadsManager.notifyThread(r.getSupplier()), Thread.sleep(200)) {
			MimeMessage[] ms = mail.getReceivedMessages();
			for (int j = 0; j < ms.length; j++)
				if (ms[j].getSubject().endsWith(r.getNo() + " comment added: Paper jam")) subject = ms[j].getSubject();
		}
		assertNotNull("no notification of the comment", subject);
		// The line starting with > is not kept, so the stored comment is the first line with its
		// newline.
		assertEquals(1, result(pass(comments, "carl@example.com", "Re: " + subject, "Still jammed\n> Please help", "text/plain")));
		// In id order: the admin's question first, then the reply.
		assertEquals("[Which tray?, Still jammed\n]", find("select c.comment from com.selsarel.da.request.RequestComment c"
				+ " where c.request.id=? order by c.id", r.getId()).toString());
	}

	@Test
	public void mailFromAStrangerOrWithoutPlainTextCreatesNothingAndIsLogged() throws Exception {
		String count = "select count(*) from com.selsarel.da.request.Request r where r.supplier.id=?";
		// Request count taken before the two mails, so the last check shows that neither mail
		// created a request.
		Object before = find(count, SetupFixture.supplierId).get(0);
		List stranger = pass(requests, "stranger@example.org", "Cheap pills", "Buy now", "text/plain");
		assertEquals(30, result(stranger));
		List html = pass(requests, "carl@example.com", "Formatted", "<p>Hello</p>", "text/html");
		// The HTML-only mail gets a result code different from the stranger's.
		assertEquals(40, result(html));
		// No request number is logged when no request was created.
		assertNull(((ProcessedEmail) html.get(0)).getRequestNo());
		assertEquals(before, find(count, SetupFixture.supplierId).get(0));
		// each is logged once, though the mailbox keeps them, and the sender without plain text is told
		assertEquals(30, result(find("from com.selsarel.email.ProcessedEmail pe where pe.emailId=?",
				((ProcessedEmail) stranger.get(0)).getEmailId())));
		// Replies go out through GreenMail's SMTP, so they appear among its received messages.
		MimeMessage[] sent = mail.getReceivedMessages();
		boolean replied = false;
		// The answer keeps the original subject with Re: in front.
		for (int i = 0; i < sent.length; i++)
			replied |= sent[i].getSubject().startsWith("Re: Formatted");
		assertTrue(replied);
	}
}
