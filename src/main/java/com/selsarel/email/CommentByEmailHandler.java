package com.selsarel.email;

import com.selsarel.HibernateUtil;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.i18n.Translator;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.RequestEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.StringTokenizer;

import javax.mail.Message;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;

/**
 * Handler for incoming e-mail messages. Posts the plain text body of a message
 * as a comment to the request whose label and number appear in the subject.
 */
public class CommentByEmailHandler extends EmailHandler implements EmailFetch.MessageHandler
{
    protected static Category getLog()
    {
        return Category.getInstance(EmailHandler.class.getName());
    }

    /**
     * Reason when the request referenced in the subject does not exist.
     */
    public static final String REASON_REQUEST_DOESNT_EXIST = "req-doesnt-exist";
    
    /**
     * Create handler for specified supplier.
     * @param supplier organization
     * @param blockSubject When not null, messages with any substring from blockSubject
     * separated by linefeeds in its subject will be blocked.  
     * @throws HibernateException
     */
    public CommentByEmailHandler(Organisation supplier, String blockSubject) throws HibernateException 
    {
        super(supplier, blockSubject);
    } 

    /* (non-Javadoc)
     * @see com.selsarel.email.EmailFetch.MessageHandler#handle(javax.mail.Message)
     */
    public void handle(Message msg) throws Exception 
    {
        // The session is opened before any save, and the finally block closes it on every exit,
        // including the early returns for an unknown sender or a blocked subject.
        HibernateUtil.currentSession(); // open session
        try
        {
            // this will be stored in the ProcessedEmail record
            String messageId = null;
            // get message id
            String[] emailIds = msg.getHeader(EmailFetch.MessageHandler.HEADER_MESSAGE_ID);
            // Only the first Message-ID header is kept. messageId stays null when the header is
            // missing.
            if (emailIds != null && emailIds.length > 0) messageId = emailIds[0];
            
            ProcessedEmail pe = new ProcessedEmail();
            pe.setSupplier(getSupplier());
            pe.setEmailSubject(msg.getSubject());
            // 1 is the starting result and stays there on success. Failure paths overwrite it: 30
            // unknown sender, 40 no plain text, 50 unknown request, 60 blank subject, 70 blocked.
            pe.setResult(1);
            pe.setEmailId(messageId);
            pe.setTimestamp(new Date());
            
            // load User from message From field
            if (!loadUser(msg, pe)) return;
            
            // Get message and its attachments - attachments are not used here
            loadTextAndAttachments(msg);
            
            // if plain text is available, post a comment
            if (messageText != null)
            {
                pe.setUser(getUser());
                                                    
                String subject = msg.getSubject();
                String comment = messageText;
                    
                getLog().debug("Subject is : " + subject);
                
                if (subject != null && !subject.trim().equals("")) 
                {
                	// if subject contains forbidden substring ...
                	String blockingLine = subjectBlocked(subject);
                    if (blockingLine != null)
                    {
                        pe.setResult(70);
                        pe.setErrorInfo(blockingLine);
                        save(pe); // save ProcessedEmail
                        getLog().error("Message blocked. Subject contains forbidden substring: " + blockingLine);
                        return;
                    }
                    
                    // find request number
                    StringTokenizer tokenizer = new StringTokenizer(subject, " ,;:.");
                    // Every occurrence of the label is handled, so one subject can post to several
                    // requests. With no label match, nothing is posted and pe is saved with result
                    // 1.
                    while(tokenizer.hasMoreTokens()) 
                    {
                        String token = tokenizer.nextToken();
                        // find correct request name label 
                        SupplierData sd = supplier.getSupplierData();
                        // The match is case-sensitive against the label exactly or with its first
                        // letter upper-cased, so "TICKET" does not match. A label as the last
                        // token is ignored.
                        if ((token.equals( capitalise(sd.getRequestLabel()) ) || token.equals(sd.getRequestLabel())) && tokenizer.hasMoreTokens()) 
                        {
                            // request number
                            String requestNo = tokenizer.nextToken();
                            int no = 0;
                            try
                            {
                                no = Integer.parseInt(requestNo);
                            }
                            catch(NumberFormatException e)
                            {
                                // not a number - tell the sender the request does not exist
                                pe.setResult(50);
                                getLog().error("Request does not exist: #" + requestNo);
                                // A reply is sent for each failing label, so a subject with two
                                // bad numbers produces two replies.
                                reply(supplier, user, msg, REASON_REQUEST_DOESNT_EXIST);
                                continue;
                            }
                            // fetch request from database
                            Request r = supplier.getRequestByNo(no);
                            if (r != null)
                            {
                                RequestComment rc = new RequestComment();
                                rc.setRequest(r);
                                rc.setAuthor(user);
                                rc.setConfidential(false);
                                rc.setTimestamp(new Date());
                                // strip off quotes, signatures and headers ">" "|" ":" "-----"
                                comment = parseComment(comment);
                                getLog().debug("Comment is : " + comment);
                                // When nothing is left after stripping, nothing is saved, no reply
                                // is sent and the request number is not recorded.
                                if (comment != null)
                                {
                                    rc.setComment(comment);
                                    // save the comment to database
                                    save(rc);
                                    
									// With several requests in one subject, only the last one
									// posted is kept.
									pe.setRequestNo(new Integer(no));
                                    // enqueue event 
                                    EventQueue.getQueue().enqueueEvent(new RequestEvent(
                                            "RCA",
                                            supplier, user, 
                                            r, 
                                            rc, 
                                            false));
                                }
                            }
                            else 
                            {
                                // A later successful post in the same subject does not reset this
                                // 50.
                                pe.setResult(50);
                                getLog().error("Request does not exist: #" + requestNo);
                                reply(supplier, user, msg, REASON_REQUEST_DOESNT_EXIST);
                            }
                        }
                    }
                }
                else {
                    // blank subject
                    pe.setResult(60);
                }
            }
            else {
                // message body is not text/plain
                pe.setResult(40);
                // messageText is null here, so the reply body carries no quoted text.
                reply(supplier, user, msg, REASON_NO_PLAIN_TEXT_BODY);
            }
            // Reached on every path except a blocked subject, which saved earlier, and loadUser
            // failures. An exception skips this save.
            save(pe);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            HibernateUtil.closeSession();
        }
    }    

    private final String capitalise(String str) 
    {
		// str must not be null. For example, "ticket" becomes "Ticket" and "" stays "".
		switch(str.length())
		{
			case 0: return "";					
			case 1: return str.toUpperCase();					
			default: return str.substring(0, 1).toUpperCase() + str.substring(1);
		}
	}

    /**
     * Strips signature, message quotes and reply headers from e-mail body.
     * @param messageText e-mail body
     * @return the remaining comment text, or null if nothing is left
     * @throws IOException
     */
    public String parseComment(String messageText) throws IOException
    {
        getLog().debug("Message body is : " + messageText);
        if (messageText == null || messageText.trim().equals(""))
            return null;
        BufferedReader in = new BufferedReader(new StringReader(messageText));
        StringBuffer comment = new StringBuffer();
        boolean bOriginalMessageHeaderStarted = false;

        while (true) 
        {
            String line = in.readLine();
            if (line == null)
            	break;
            
            // The prefix is checked only at the start of a line. A quoted line ends a skipped
            // section, so "Thanks\n----- Original -----\nFrom: x\n> old\nMore" keeps
            // "Thanks\nMore\n".
            if (line.startsWith(">")
                || line.startsWith("|")
                || line.startsWith(":"))
            {
                // part of the original message - reset flag
                bOriginalMessageHeaderStarted = false; 
            }
            else 
            {
                // a line containing "-----" starts an original message header or signature
                if (line.indexOf("-----") != -1)
                    bOriginalMessageHeaderStarted = true;
                
                // Every kept line, including the last, ends with "\n".
                if (!bOriginalMessageHeaderStarted) comment.append(line).append("\n");
            }
        }
        return (comment.length() > 0 ? comment.toString() : null);
    }
    
    /**
     * Any reason other than REASON_NO_PLAIN_TEXT_BODY gets the "no request" text. The result has
     * the form "Re: <original subject> : <translated text>".
     */
    public String getSubjectForReason(String reason, Organisation supplier, Message msg) throws Exception
    {
        Translator t = supplier.getSupplierData().getTranslator();
        String subject;
        if (REASON_NO_PLAIN_TEXT_BODY.equals(reason))
        {
        	subject = t.translate("POST COMMENT BY EMAIL: subject - no plain text");
        }
        else
        {
        	subject = t.translate("POST COMMENT BY EMAIL: subject - no request");
        }
        return "Re: " + msg.getSubject() + " : " + subject;
    }

    public String getBodyForReason(String reason, Organisation supplier, Message msg) throws Exception
    {
    	Translator t = supplier.getSupplierData().getTranslator();
        String body;
		if (REASON_NO_PLAIN_TEXT_BODY.equals(reason))
        {
			body = t.translate("POST COMMENT BY EMAIL: body - no plain text");
		}
		else
        {
			body = t.translate("POST COMMENT BY EMAIL: body - no request");
		}
		// there is no text to quote when the message has no plain text body
		return body + '\n' + (messageText != null ? quoteMessage(messageText, ">") : "");
	}
}
