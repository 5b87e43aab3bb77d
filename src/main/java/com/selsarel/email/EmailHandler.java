package com.selsarel.email;

import com.selsarel.HibernateUtil;
import com.selsarel.da.ClientUser;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;

/**
 * Common superclass for handlers for incoming e-mail messages.
 */
public abstract class EmailHandler
{
    protected static Category getLog()
    {
        return Category.getInstance(EmailHandler.class.getName());
    }
    
    public static final String REASON_NO_PLAIN_TEXT_BODY = "no-plain-text";
    
    protected Organisation supplier;
    protected User user;
    protected List attachments;
    protected String messageText;
    protected String blockSubject;
    
    /**
     * Returns the part's text when it is text/plain, or the first text/plain child of a
     * multipart/alternative. Deeper nesting is not searched. Any other type, such as text/html
     * alone, gives null.
     */
    protected String testForDescription(javax.mail.Part part)
    	throws javax.mail.MessagingException, java.io.IOException
    {
    	getLog().debug("testForDescription() called");
        String str = part.getContentType();
        getLog().debug("Mime-type is " + str + ", body part itself is " + part.toString());
    	if (part.isMimeType("text/plain")) 
    	{
    		return part.getContent().toString();
    	}
    	else if(part.isMimeType("multipart/alternative"))
    	{
    		Object o = part.getContent();
    		if(o instanceof javax.mail.Multipart)
    		{
    			javax.mail.Multipart mpart = (javax.mail.Multipart)o;
	    		for(int i = 0; i < mpart.getCount(); i++)
    			{
    			    javax.mail.BodyPart bpart = mpart.getBodyPart(i);
    			
    				// Look for plain text description
    			    if (bpart.isMimeType("text/plain")) 
    			    {
    		    		return bpart.getContent().toString(); 
    				}
    			}
	    	}
    	}
    	return null; 
    }
    
    /**
     * Tries the From addresses in order and stops at the first one with users. emailFrom holds the
     * last address tried.
     */
    public boolean loadUser(Message msg, ProcessedEmail pe) throws Exception
    {
        // get address of sender
        Address[] from = msg.getFrom();    	
		List users = null;
		if (from != null && from.length > 0)
		{
		    for (int i = 0; i < from.length; i++)
		    {
		        Address adr = from[i];
		        if(adr instanceof InternetAddress)
		        {
		            InternetAddress ia = (InternetAddress)adr;
		    		pe.setEmailFrom(ia.getAddress());
		            users = supplier.getUsersByEmail(ia.getAddress());
		        }
		        else
		        {
		            // not an internet address
		            pe.setEmailFrom(adr.toString());
		            users = supplier.getUsersByEmail(adr.toString());
		        }
		        // getUsersByEmail is expected to return a list, never null.
		        if (users.size() > 0)
		            break;
		    }
		
			// if no user was found, drop e-mail message
			if (users.size() == 0)
			{
			    StringBuffer sb = new StringBuffer();
			    for (int i = 0; i < from.length; i++)
			    {
			        sb.append(from[i].toString());
			        if (i+1 < from.length)
			            sb.append(",");
			    }
				
				getLog().error("Unknown user(s). From: " + sb.toString());
				// For an unknown sender, emailFrom is replaced by all From addresses joined with
				// commas, for example "a@x,b@y".
				pe.setEmailFrom(sb.toString());
				pe.setResult(30);
				save(pe);
				return false;
	        }
		
			// client users are found as ClientUser rows
			user = users.get(0) instanceof ClientUser ? ((ClientUser)users.get(0)).getUser() : (User)users.get(0);
		
			getLog().debug(
				"Found user " 
				+ (user != null ? user.getLogin() + "(id:" + user.getId() + "), " + user.getClass() : "NULL"));
		}
		else
		{
			getLog().error("No from field in message");
			// A missing or empty From field returns false without saving pe.
			return false;
		}
		return true;		
	}
    
    public void loadTextAndAttachments(Message msg) throws MessagingException, IOException
    {
        // Both fields are reset per message, so text from an earlier message is never carried
        // over.
        this.attachments = new ArrayList();
        // text of a previously handled message must not be reused
        this.messageText = null;
        // if message consists of multi-part attachments
        if (msg.isMimeType("multipart/mixed"))
        {
            getLog().debug("Message is multipart/mixed");
            // get the "content" object
            Object content = msg.getContent();
            
            // if it is multipart get the parts
            if (content instanceof Multipart)
            {
                Multipart mp = (Multipart) content;
                getLog().debug("There are "+mp.getCount()+" MessageParts");
                // check all the parts
                for (int i = 0; i < mp.getCount(); i++) 
                {
                    BodyPart bp = mp.getBodyPart(i);

                    String str = bp.getContentType();
                    
                    getLog().debug("Body part #"+i+", "+str+", toString="+bp.toString());
                    
                    // The first text part wins. A text/plain part with attachment disposition can
                    // become the body and also be added to attachments.
                    if(messageText == null && (bp.isMimeType("multipart/alternative") || bp.isMimeType("text/plain")))
                    {
                        getLog().debug("MessagePart is multipart/alternative or text/plain");
                        messageText = testForDescription(bp);
                    }
                    
                    if (Part.ATTACHMENT.equalsIgnoreCase(bp.getDisposition())) {
                        getLog().debug("MessagePart is attachment");
                        attachments.add(bp);
                    }
                }
            }
        }
        else {
            getLog().debug("Message is NOT multipart/mixed");
            // Anything other than multipart/mixed is tested as a single part.
            // multipart/alternative is searched; other multipart types give null.
            messageText = testForDescription(msg);
        }
    }
    
    /**
     * Get subject of reply, based on sending message and reason of reply. 
     * @param reason Reason for reply ("no-plain-text")
     * @param supplier Supplier
     * @param msg Incoming message
     * @return Subject to set
     * @throws Exception
     */
    public abstract String getSubjectForReason(String reason, Organisation supplier, Message msg) throws Exception;
    
    /**
     * Get Message body of a reply, based on sending message and reason of reply. 
     * @param reason Reason for reply ("no-plain-text")
     * @param supplier Supplier
     * @param msg Incoming message
     * @return Body of message to send
     * @throws Exception
     */
    public abstract String getBodyForReason(String reason, Organisation supplier, Message msg) throws Exception;
    
    /**
     * Prefixes every line, for example "a\nb" with ">" gives ">a\n>b\n". An empty text gives "".
     */
    public String quoteMessage(String messageText, String qouteWith) throws IOException
    {
        BufferedReader in = new BufferedReader(new StringReader(messageText));
        StringBuffer quotedMessage = new StringBuffer();

        while (true) 
        {
            String line = in.readLine();
            if (line == null)
            	break;
            quotedMessage.append(qouteWith).append(line).append("\n");
        }
        return quotedMessage.toString();
    }
    
    /**
     * Send reply to originator of a message.
     * @param supplier Supplier
     * @param user User
     * @param msg Incoming message
     * @param reason reason of reply
     */
    public void reply(Organisation supplier, User user, Message msg, String reason)
    {
        // Reply-To is preferred over From. Send failures are only logged, so message handling
        // continues.
        try
        {
            Address[] to = msg.getReplyTo();
            if (to == null || to.length == 0)
            {
                to = msg.getFrom();
            }
            
            Utils.composeAndSendMessage(to, supplier.getEmail(), 
                    getSubjectForReason(reason, supplier, msg), 
                    getBodyForReason(reason, supplier, msg), 
                    "text/plain");
        }
        catch(Exception e)
        {
            getLog().error("Error when sending reply to user "+user, e);
        }
    }
	
    /**
     * Check whether message with specified Message-ID is processed.
     * @param messageId "Message-ID" header of the message
     * @return true if message is processed
     * @throws HibernateException
     */
    public boolean isProcessed(String messageId) throws HibernateException
    {
        if(messageId != null)
        {
            ProcessedEmail pe = ProcessedEmail.getByMessageID(messageId);
            return pe != null;
        }
        // A null Message-ID counts as already processed.
        return true;        
    }
    
    /**
     * Check whether Subject of incoming message (received through POP3, IMAP etc.)
     * contains any of the forbidden substrings specified in blockSubject.
     * @param subject Subject of incoming e-mail message.
     * @return null if there is no substring in the subject i.e. message can
     * be processed. REturns the substring from blockSubject if the message must be blocked.
     */
    public String subjectBlocked(String subject)
    {
        // Entries are split on "\n" only, and empty entries are skipped. The match is a
        // case-sensitive substring test, the first hit is returned, and subject must not be null.
        if (blockSubject == null || blockSubject.equals(""))
        	return null;
        StringTokenizer tokenizer = new StringTokenizer(blockSubject, "\n", false);
        while(tokenizer.hasMoreTokens())
        {
            String substring = tokenizer.nextToken();
            if (subject.indexOf(substring) != -1)
            	return substring;        
        }
        return null;
    }
    
    //*****************************************
    //	Constructors
    //*****************************************
    
    public EmailHandler(Organisation supplier, String blockSubject) throws HibernateException
    {
        super();
        this.supplier = supplier;
        this.blockSubject = blockSubject;
    }
    
    public Organisation getSupplier() {
        return supplier;
    }

    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }
    
    /**
     * @return Returns the user.
     */
    public User getUser() {
        return user;
    }
    /**
     * @param user The user to set.
     */
    public void setUser(User user) {
        this.user = user;
    }
    /**
     * Saves object to persistent storage
     * @param o Object to store
     * @throws HibernateException
     */
    protected void save(Object o) throws HibernateException 
    {
        HibernateUtil.safeSave(o);
    }
}
