package com.selsarel.email;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Category;

/**
 * Class for processing received e-mails. Instance of this class
 * is used to fetch e-mails from the INBOX folder of a mail store and pass them to
 * classes implementing {@link com.selsarel.email.EmailFetch.MessageHandler}
 * interface.
 * Example of use:<p>
 * 
 * <code>	
 * EmailFetch ef = new EmailFetch(new MessageHandler() {
 *		public void handle(Message m) throws Exception 
 *		{
 *			String subject = m.getSubject();
 *			System.out.println("New message, subject:"+subject);
 *		}
 *	});
 * 	
 * 	// optionally set connection settings 
 * 	ef.setConnect("pop3s", 
 * 								"mail.example", 
 * 								"user", 
 * 								"password",
 * 								true);
 * 	ef.fetchMessages();
 * </code>
 */
public class EmailFetch 
{
    protected static Category getLog()
    {
        return Category.getInstance(EmailFetch.class.getName());
    }
    
	/**
	 * Interface for handling incoming e-mails.
	 */
	public interface MessageHandler
	{
		public static final String HEADER_MESSAGE_ID = "Message-ID";
		
		/**
		 * Handler for incoming messages.
		 * @param message e-mail message
		 * @throws Exception
		 */
		public void handle(Message message) throws Exception;
	}
		
    // default field values
    private void initFields()
    {
        this.props = new Properties();
        this.protocol = null;
        this.host = null;
        this.username = null;
        this.password = null;
        this.deleteEmails = false;
    }
	
    /**
     * Create class instance ready to fetch e-mails.
     * @param handler handler for received messages
     */	
  	public EmailFetch(MessageHandler handler)
    {
        initFields();
    	this.handler = handler;
    }

    /**
     * Connect to mail store and fetch all messages and process them.
     * @throws MessagingException
     */
    public void fetchMessages() throws MessagingException
    {
    	// Writes into the Properties object held here, which may be the one passed to setProps.
    	if (protocol != null) 
            props.setProperty("mail.store.protocol", protocol);

        Session session = Session.getInstance(props, null);
        // A set storeName takes precedence over the mail.store.protocol property.
        Store store = storeName != null ? session.getStore(storeName) : session.getStore();
        // Try to connect
        if (host != null && username != null && password != null)
        {
            store.connect(host, username, password);
        }
        else 
        {
            store.connect();
        }
        // The store connects before the try, so a failed connect needs no close.
        try
        {
	        //Open the folder
	        Folder folder = store.getFolder("INBOX");
	        folder.open(Folder.READ_WRITE);

	        // Loop over all of the messages
	        for (int i = 1; i <= folder.getMessageCount(); i++) 
	        {
	            Message message = folder.getMessage(i);
	            try
	            {	            
				    // Handler failures are only logged, so one bad message does not stop the rest.
				    // With deleteEmails set, a message whose handler threw is still marked
				    // deleted.
				    handler.handle(message);
				}
				catch(Exception e)
				{
				    getLog().error("Unhandled exception while processing message", e);
				}
				
				if(deleteEmails)
				    message.setFlag(Flags.Flag.DELETED, true );
	        }
	        //Close the folder 
	        // This removes any messages marked as DELETED...
	        folder.close(true);
	
	        //Close the store
	        store.close();
        }
        catch(MessagingException e)
        {
            try
            {
                // Close errors are swallowed so the original exception is the one thrown.
                store.close();
            }
            catch(MessagingException me)
            {}
            
            throw e;
        }
    }

    /**
     * Set connection info for mail store. If this method is not called
     * then the store connects with its default settings.
     * @param protocol store protocol, e.g. pop3 or imap
     * @param host mail server hostname
     * @param username user name
     * @param password password
     * @param del whether processed messages are marked as deleted
     */
    public void setConnect(String protocol, String host, String username, String password, boolean del)
    {
        this.protocol = protocol;
        this.host = host;
        this.username = username;
        this.password = password;
        this.deleteEmails = del;
    }

    private Properties props;
    /**
     * @return Returns the props.
     */
    public Properties getProps() {
        return props;
    }
    /**
     * @param props The props to set.
     */
    public void setProps(Properties props) {
        this.props = props;
    }
	
    private String protocol;
    private String host;
    private String username;
    private String password;
    private boolean deleteEmails;
    private MessageHandler handler;
    private String storeName;

    /**
     * @return Returns the storeName.
     */
    public String getStoreName() {
        return storeName;
    }
    /**
     * @param storeName The storeName to set.
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
