/*
 * Turns a fetched email into a request and logs the outcome as a ProcessedEmail. Within one
 * Hibernate session, handle skips messages whose Message-ID was already processed, resolves the
 * sender, rejects blocked subjects, and reads the plain text and attachments. It then creates the
 * request with the category, priority, type and privacy set beforehand through the setters, queues
 * a notification and stores the attachments within the count and size limits. Failures are
 * answered through reply, which builds its text from getSubjectForReason and getBodyForReason.
 */
package com.selsarel.email;

import com.selsarel.HibernateUtil;
import com.selsarel.actions.RequestActions;
import com.selsarel.actions.RequestAttachmentActions;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestType;
import com.selsarel.i18n.Translator;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.RequestEvent;
import com.selsarel.util.LogUtils;
import com.selsarel.util.Params;

import java.util.Date;
import java.util.Iterator;

import javax.mail.BodyPart;
import javax.mail.Message;

import net.sf.hibernate.HibernateException;

public class RequestByEmailHandler extends EmailHandler implements
		EmailFetch.MessageHandler {

	/**
	 * Reason codes passed to reply; the subject and body builders treat any reason other than
	 * "no-plain-text" as an attachment problem.
	 */
	public static final String REASON_TOO_MANY_ATTACHMENTS = "too-many-att";
	
	public static final String REASON_TOO_LARGE_ATTACHMENTS = "too-large-att";
	/**
	 * Request settings passed unchanged to addDefaultRequest; they stay null, or false, unless the
	 * setters are called before handle.
	 */
	private Category category;
	private Priority priority;
	private RequestType type;
	private boolean isPrivate;

	protected static org.apache.log4j.Category getLog()
	{
		return LogUtils.getLog( RequestByEmailHandler.class );
	}

	public RequestByEmailHandler( Organisation organisation,
			String blockedSubjectElements ) throws HibernateException {
		super( organisation, blockedSubjectElements );
	}

	public void handle( Message msg ) throws Exception
	{
		// Opens the session before any lookup; the finally block closes it on every path,
		// including the early returns.
		HibernateUtil.currentSession();
		try {

			// Try to find out if this message is already processed
			String messageId = null;
			// Only the first Message-ID header is used, and a message without one reaches
			// isProcessed with null.
			String[] emailIds = msg.getHeader( "Message-ID" );
			if ( emailIds != null && emailIds.length > 0 )
				messageId = emailIds[0];
			if ( isProcessed( messageId ) ) {
				getLog().debug(
						"The message is already processed, Message-ID:"
								+ messageId );
				return;
			}

			// Get the info ready for logging email processing results
			ProcessedEmail pe = new ProcessedEmail();
			pe.setSupplier( getSupplier() );
			pe.setEmailSubject( msg.getSubject() );
			pe.setResult( ProcessedEmail.RESULT_PROCESSED_OK );
			pe.setEmailId( messageId );
			pe.setTimestamp( new Date() );
			if ( !loadUser( msg, pe ))
				return;
			
			// subjectBlocked returns the blocked line that matched, or null; a rejected subject is
			// saved with its result but gets no reply.
			String blockingLine = subjectBlocked( msg.getSubject() );
			if ( blockingLine != null ) {
				pe.setResult( ProcessedEmail.RESULT_SUBJECT_REJECTED );
				save( pe );
				getLog().error( "Message blocked. Subject contains forbidden substring: " + blockingLine );
				return;
			}
			
			// Fills the inherited messageText and attachments fields that the rest of this method
			// reads.
			loadTextAndAttachments( msg );
			if ( messageText != null ) {

				pe.setUser( getUser() );
				getLog().debug(
						"Description is " + messageText + ", title is "
								+ msg.getSubject() );
				getLog().debug( "Priority = " + priority );
				getLog().debug( "Category = " + category );
				getLog().debug( "Type = " + type );
				getLog().debug( "Private = " + isPrivate );

				// The request is created before the attachments are checked, so it exists even
				// when some attachments are later refused.
				Request req = RequestActions.addDefaultRequest( supplier, user,
						msg.getSubject(), messageText, category, priority,
						type, isPrivate );
				EventQueue.getQueue().enqueueEvent(
						new RequestEvent( "RENT",
								getSupplier(), user, req, true ) );

				pe.setRequestNo( new Integer( req.getNo() ) );
				getLog().debug(
						"There are " + attachments.size() + ", attachments" );
				// cnt and size keep running totals across attachments. With 7 attachments, the
				// sixth sets RESULT_TOO_MANY_ATTACHMENTS, sends one reply and stops, so five are
				// kept. With a 1000-byte limit and sizes 400, 500 and 200, the third brings the
				// total to 1100 and is refused, while the first two stay stored.
				int cnt = 0;
				int size = 0;
				for ( Iterator it = attachments.iterator(); it.hasNext(); ) {
					BodyPart bp = (BodyPart) it.next();
					getLog().debug(
							bp.getFileName() + ", mime/type is "
									+ bp.getContentType() );
					if ( ++cnt > 5 ) {
						pe.setResult( ProcessedEmail.RESULT_TOO_MANY_ATTACHMENTS );
						reply( supplier, user, msg, REASON_TOO_MANY_ATTACHMENTS );
						break;
					}
					size += bp.getSize();
					if ( size > Integer.parseInt( Params.getInstance()
							.getMaxUploadSize() ) ) {
						pe.setResult( ProcessedEmail.RESULT_TOO_BIG_ATTACHMENTS );
						reply( supplier, user, msg,
								REASON_TOO_LARGE_ATTACHMENTS );
						break;
					}
					RequestAttachmentActions.addRequestAttachment( req, bp
							.getFileName(), bp.getContentType(), bp
							.getInputStream() );
				}
				// Saved after the loop so the result reflects any attachment limit that was hit.
				save( pe );
			} else {
				// No plain-text body means no request is created; the record is saved before the
				// sender gets the reply.
				pe.setResult( ProcessedEmail.RESULT_NO_PLAIN_TEXT );
				save( pe );
				reply( supplier, user, msg, "no-plain-text" );
			}
		} 
		catch ( Exception e ) {
			throw e;
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/* (non-Javadoc)
	 * @see com.selsarel.email.EmailHandler#getSubjectForReason(java.lang.String, com.selsarel.da.Organisation, javax.mail.Message)
	 */
	public String getSubjectForReason( String reason, Organisation supplier, Message msg ) throws Exception {
		// For subject "Printer" and reason "no-plain-text", this gives "Re: Printer : " followed
		// by the translated no-plain-text phrase.
		Translator t = supplier.getSupplierData().getTranslator();
		String subject;
		if( "no-plain-text".equals( reason ) )
			subject = t.translate( "POST REQUEST BY EMAIL: subject - no plain text" );
		else
			subject = t.translate( "POST REQUEST BY EMAIL: subject - not all attachments" );
		return "Re: " + msg.getSubject() + " : " + subject;
	}

	/* (non-Javadoc)
	 * @see com.selsarel.email.EmailHandler#getBodyForReason(java.lang.String, com.selsarel.da.Organisation, javax.mail.Message)
	 */
	public String getBodyForReason( String reason, Organisation supplier, Message msg ) throws Exception {
		// The "5" fed into the translated text matches the attachment count limit in handle, and
		// the size argument is the same maximum upload size that handle checks against.
		Translator t = supplier.getSupplierData().getTranslator();
		Params params = Params.getInstance();
		String body;
		if( "no-plain-text".equals( reason ) )
			body = t.translate( "POST REQUEST BY EMAIL: body - no plain text" );
		else
			body = t.translate( "POST REQUEST BY EMAIL: body - not all attachments", 
				"5", params.getMaxUploadSize() + "" );
		// Quotes messageText from the last handled message, so it must be called after
		// loadTextAndAttachments; there is none to quote without a plain text body.
		return body + '\n' + ( messageText != null ? quoteMessage( messageText, ">" ) : "" );
	}

	/**
	 * @param category
	 *            The category to set.
	 */
	public void setCategory( Category category )
	{
		this.category = category;
	}

	/**
	 * @param priority
	 *            The priority to set.
	 */
	public void setPriority( Priority priority )
	{
		this.priority = priority;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType( RequestType type )
	{
		this.type = type;
	}

	/**
	 * @param isPrivate
	 *            The isPrivate to set.
	 */
	public void setPrivate( boolean isPrivate )
	{
		this.isPrivate = isPrivate;
	}

}
