/*
 * Static helpers that build and send mail over SMTP with JavaMail. The three public composers
 * differ only in their body: a single part with a given MIME type, a plain-text test message, or a
 * text-plus-HTML alternative. All three set their headers through setHeaders and deliver through
 * send. Sessions come from the configured SMTP host, or from an explicit host for the test
 * message.
 */
package com.selsarel.email;

import com.selsarel.util.Params;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Utils {
	public static void composeAndSendMessage(Address[] toAddr,
			String fromField, String subject, String content, String mimeType)
			throws MessagingException {
		Session session = getSession();
		Message msg = new MimeMessage(session);

		// setting address of users...
		setHeaders(toAddr, fromField, subject, msg);

		// setting the body
		DataHandler data = new DataHandler(content, mimeType);
		msg.setDataHandler(data);

		send(session, msg);
	}

	/**
	 * Uses the given smtpURL rather than the configured host, so a different SMTP server can be
	 * tried; the one recipient gets its own address as display name.
	 */
	public static void composeAndSendTestMessage(String toAddr,
			String fromField, String subject, String content, String smtpURL)
			throws MessagingException, NoSuchProviderException,
			UnsupportedEncodingException, AddressException {
		InternetAddress to[] = new InternetAddress[1];
		to[0] = new InternetAddress(toAddr, toAddr);

		Session session = getSession(smtpURL);
		Message msg = new MimeMessage(session);

		// setting address of users...
		setHeaders(to, fromField, subject, msg);

		// setting the body
		DataHandler data = new DataHandler(content, "text/plain");
		msg.setDataHandler(data);

		send(session, msg);
		session = null;
	}

	public static void composeAndSendAlternativeMessage(Address[] toAddr,
			String fromField, String subject, String htmlContent,
			String textContent) throws MessagingException {
		Session session = getSession();

		// Under MIME multipart/alternative, readers prefer the last part they can show, so plain
		// text goes first and HTML second.
		MimeMultipart mp = new MimeMultipart("alternative");

		MimeBodyPart bodyText = new MimeBodyPart();
		bodyText.setContent(textContent, "text/plain");
		mp.addBodyPart(bodyText);

		MimeBodyPart bodyHtml = new MimeBodyPart();
		DataHandler data = new DataHandler(htmlContent, "text/html");
		bodyHtml.setDataHandler(data);
		mp.addBodyPart(bodyHtml);

		MimeMessage msg = new MimeMessage(session);

		// setting address of users...
		setHeaders(toAddr, fromField, subject, msg);

		// setting content
		msg.setContent(mp);

		// sending
		send(session, msg);
	}

	/**
	 * Connects using the host in the session properties and sends only to the TO recipients, which
	 * are the only ones setHeaders sets.
	 */
	private final static void send(Session session, Message msg)
			throws NoSuchProviderException, MessagingException {
		Transport trans = session.getTransport("smtp");
		trans.connect();
		trans.sendMessage(msg, msg.getRecipients(Message.RecipientType.TO));
		trans.close();
	}

	private final static void setHeaders(Address[] toAddr, String fromField,
			String subject, Message msg) throws MessagingException,
			AddressException {
		msg.setRecipients(Message.RecipientType.TO, toAddr);
		// A null or blank fromField leaves the From header unset here.
		if (fromField != null && !"".equals(fromField.trim())) {
			msg.setFrom(new InternetAddress(fromField));
		}
		msg.setSubject(subject);
		msg.setSentDate(new Date());
	}

	private final static Session getSession() {
		String url = Params.getInstance().getSMTPHost();
		return getSession(url);
	}

	private final static Properties getSessProps(String smtpURL) {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", smtpURL);
		return props;
	}

	private final static Session getSession(String smtpURL) {
		Properties props = getSessProps(smtpURL);
		// getInstance makes a new session on each call instead of the shared default one, so each
		// call uses its own host setting.
		Session sess = Session.getInstance(props);
		return sess;
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Utils() {
		super();
	}
}
