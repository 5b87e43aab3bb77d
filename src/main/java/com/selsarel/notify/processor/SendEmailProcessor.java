/*
 * Turns a notification event into emails. configure reads the stylesheet paths, the customize flag
 * and a subject template from the processor's XML element. handleEvent builds the subject from the
 * event's DOM data and composes XML from recipient, actor and event data. It renders that XML
 * through one or both stylesheets and mails each user. Every send attempt is saved as a
 * SentNotification, with error details when it fails. configure must run before handleEvent, which
 * reads the fields it sets.
 */
package com.selsarel.notify.processor;

import com.selsarel.HibernateUtil;
import com.selsarel.Utils;
import com.selsarel.da.User;
import com.selsarel.notify.ConfigurationException;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.notify.Processor;
import com.selsarel.notify.SentNotification;
import com.selsarel.util.Params;
import com.selsarel.util.XMLWriter;
import com.selsarel.xsl.XSLCache;
import com.selsarel.xsl.XSLResource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.mail.internet.InternetAddress;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;
import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

public class SendEmailProcessor implements Processor
{
    private static String DEBUG_EMAIL = "dev@localhost";

    private String pathToHTMLXslFile;
    private String pathToTextXslFile;
    /**
     * When true, the XML includes the recipient under sendTo and is rendered once per user;
     * otherwise one rendering serves all users.
     */
    private boolean customizedMessage;
    /**
     * Subject parts in document order: literal Strings, XPathExpression and XPathIfElseExpression;
     * null until configureSubject runs.
     */
    private List subjectElems;
    public final String HTML_MIME_TYPE = "text/html";
    public final String TEXT_MIME_TYPE = "text/plain";
    /**
     * Taken from the debug.logNotifXML property; when true, each composed XML is also written to a
     * file by logMessage.
     */
    private boolean bDebug;

    public void configure( Element elem ) throws ConfigurationException
    {
        Attribute xsl     = elem.attribute("xsl");
        Attribute xslText = elem.attribute("xsltext");
        // At least one stylesheet is required; with both, messages go out as HTML and text
        // alternatives.
        if ( (xsl==null) && (xslText==null) )
            throw new ConfigurationException( "No @xsl or @xsltext has been specified for processor " + this.getClass() );

        if ( xsl!=null )
            pathToHTMLXslFile = xsl.getValue();

        if ( xslText!=null )
            pathToTextXslFile = xslText.getValue();

        Attribute cust = elem.attribute("customize");
        if ( cust==null )
            customizedMessage = false;
        else {
            // Case-insensitive: "true" or "yes" turn customisation on, and any other value, e.g.
            // "on", leaves it off.
            String val = cust.getValue().toLowerCase();
            boolean result=false;
            if ( val.equals("true") || val.equals("yes") )
                result=true;
            customizedMessage = result;
        }

        configureSubject(elem);

        // Comparing against the literal first makes a missing property count as false.
        bDebug = "true".equals(Params.getInstance().getProperty("debug.logNotifXML"));
    }

    /**
     * Returns the named attribute of a subject child element, failing configuration with that
     * element's name when it is absent.
     */
    protected Attribute getAttribute( Element e,String name ) throws ConfigurationException
    {
        Attribute att = e.attribute(name);
        if ( att==null )
            throw new ConfigurationException( "No @" + name + " specified in child element <" + e.getName() + "> of element <subject> in processor " + this.getClass().getName() );

        return att;
    }

    /**
     * Parses <subject> into subjectElems: text nodes stay literal, <value-of select> becomes an
     * XPathExpression, and <if exists ifTrue ifFalse> becomes an XPathIfElseExpression. Other
     * elements and node kinds are dropped, so text "Item " followed by one value-of element gives
     * two parts.
     */
    protected void configureSubject( Element elem ) throws ConfigurationException
    {
        Element subjectElem = elem.element("subject");
        if ( subjectElem==null )
            throw new ConfigurationException( "<subject> children tag is missing for processor " + this.getClass().getName() );
        // A fresh list is made each time, so reconfiguring replaces earlier parts rather than
        // appending to them.
        subjectElems = new ArrayList();
        Iterator it = subjectElem.nodeIterator();
        while( it.hasNext() ) {
            Node n = (Node)it.next();
            if ( n.getNodeType()==Node.TEXT_NODE )
                subjectElems.add( n.getText() );
            else if ( n instanceof Element ) {
                if ( n.getName().equals("value-of") ) {
                    Attribute xpath = getAttribute((Element)n,"select");
                    subjectElems.add( new XPathExpression(xpath.getValue()) );
                } else if ( n.getName().equals("if") ) {
                    Attribute exist  = getAttribute((Element)n,"exists");
                    Attribute ifTrue = getAttribute((Element)n,"ifTrue");
                    Attribute ifFalse = getAttribute((Element)n,"ifFalse");
                    subjectElems.add( new XPathIfElseExpression(exist.getValue(),ifTrue.getValue(),ifFalse.getValue()) );
                }
            }
        }
    }

    /**
     * Concatenates the subject parts against the root element of the event's DOM data: literals
     * are used as they are and XPath parts are evaluated to strings. Returns null when no subject
     * has been configured.
     */
    protected String buildSubject( NotificationEvent evt ) throws DocumentException
    {
        if ( subjectElems==null )
            return null;

        Element rootElem = evt.getDOMData().getRootElement();

        final StringBuffer sb = new StringBuffer();
        Iterator it = subjectElems.iterator();
        while( it.hasNext() ) {
            Object el = it.next();
            // XPathExpression holds only the path, so its toString is the expression to evaluate.
            if ( el instanceof XPathExpression )
                sb.append( rootElem.valueOf(el.toString()) );
            else if ( el instanceof XPathIfElseExpression )
                sb.append( ((XPathIfElseExpression)el).extract(rootElem) );
            else
                sb.append( el.toString() );
        }
        return sb.toString();
    }

    /**
     * Marks a String as XPath, so buildSubject can tell it from a literal part.
     */
    protected static class XPathExpression
    {
        private String xpath;
        public String toString() { return xpath; }
        public XPathExpression(String s) { xpath = s; }
    }

    /**
     * Picks one of two XPath values depending on whether the condition selects a node. Both
     * branches are evaluated as XPath, not used as literal text.
     */
    protected static class XPathIfElseExpression
    {
        private String xpathCondition;
        private String xpathIfTrue;
        private String xpathIfFalse;

        public String extract(Element elem)
        {
            // Only a missing node chooses the false branch; a node that exists but is empty still
            // takes the true branch.
            if ( elem.selectSingleNode(xpathCondition)!=null )
                return elem.valueOf(xpathIfTrue);
            return elem.valueOf(xpathIfFalse);
        }

        public XPathIfElseExpression(String xpathCondition,String ifTrue,String ifFalse)
        {
            this.xpathCondition = xpathCondition;
            this.xpathIfTrue    = ifTrue;
            this.xpathIfFalse   = ifFalse;
        }
    }

    /**
     * Rendering state for one event. buildTemplates loads the stylesheets once, constructBodies
     * fills the bodies, and sendEmail reuses them until the next constructBodies. It is an inner
     * class so it can read the processor's paths and MIME constants.
     */
    class Context
    {
        private XSLResource templates;
        private XSLResource templatesText;
        private String      messageBody;
        private String      messageBodyText;
        private boolean     bTwoParts;

        public void buildTemplates() throws TransformerConfigurationException
        {
            XSLCache cache = XSLCache.getCache();
            if ( pathToHTMLXslFile!=null )
                templates     = cache.get(pathToHTMLXslFile);
            if ( pathToTextXslFile!=null )
                templatesText = cache.get(pathToTextXslFile);
            // Multipart only when both stylesheets loaded; with only one, a single-part message of
            // that type is sent.
            bTwoParts = ( (templates!=null) && (templatesText!=null) );
        }

        /**
         * Each call overwrites the bodies, so in customised mode every recipient gets bodies
         * rendered from their own XML.
         */
        public void constructBodies(String xml) throws TransformerConfigurationException,TransformerException
        {
            if ( templates!=null )
                messageBody = templates.transform( xml );
            if ( templatesText!=null )
                messageBodyText = templatesText.transform( xml );
        }

        /**
         * With neither body present, nothing is sent and no SentNotification is saved.
         */
        public void sendEmail( String subject,String from,User toUser,NotificationEvent evt )
        {
            if ( bTwoParts )
                sendAlternativeMessage( evt,subject,from,toUser,messageBody,messageBodyText );
            else {
                if ( messageBody!=null )
                    sendSimpleMessage( evt,subject,from,HTML_MIME_TYPE,toUser,messageBody );
                else if ( messageBodyText!=null )
                    sendSimpleMessage( evt,subject,from,TEXT_MIME_TYPE,toUser,messageBodyText );
            }
        }
    }

    public void handleEvent( Collection users,NotificationEvent evt) throws ProcessingException
    {
        try {
            String subject = buildSubject(evt);
            User actor = evt.getUser();
            Context ctx = new Context();
            ctx.buildTemplates();
            String       from  = evt.getSupplier().getEmail();

            String       xml;
            if ( customizedMessage ) {
                Iterator it = users.iterator();
                while( it.hasNext() ) {
                    User u = (User)it.next();
                    // The user who caused the event is skipped unless the event asks for the actor
                    // to be notified.
                    if ( u.equals(evt.getUser()) && !evt.isNotifyActor() )
                        continue;
                    xml = composeXml(evt,actor,u);
                    if ( bDebug )
                        logMessage(subject,xml,evt);                     
                    ctx.constructBodies(xml);
                    ctx.sendEmail(subject,from,u,evt);
                }
            } else {
                // A null recipient leaves sendTo empty, so one XML and one set of bodies serve
                // every user.
                xml = composeXml(evt,actor,null);
                if ( bDebug )
                    logMessage(subject,xml,evt);                     
                ctx.constructBodies(xml);
                Iterator it = users.iterator();
                while( it.hasNext() ) {
                    User u = (User)it.next();
                    if ( u.equals(evt.getUser()) && !evt.isNotifyActor() )
                        continue;
                    ctx.sendEmail(subject,from,u,evt);
                }
            }
        }
        catch( Exception e ) {
            throw new ProcessingException( e );
        }
    }

    private final void logMessage( String subject,String xml,NotificationEvent evt )
    {
        File path = Params.getInstance().getPath("debug.logNotifPath");
        // The name is the event type, an underscore and the remainder of a random signed int by
        // 100, so the suffix ranges from -99 to 99, e.g. "_-42.xml".
        File file = new File(path,evt.getType() + "_" + ((new Random().nextInt()) % 100) + ".xml");
        try {
            PrintWriter wr = new PrintWriter(new FileWriter(file));
            wr.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The subject is XML-escaped before it goes into a comment ahead of the document.
            wr.println( "<!-- subject is: " + Utils.xmlEscape(subject) + "-->" );
            wr.print(xml);
            wr.close();
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
        }
    }

    /**
     * Sends one message with HTML and text alternatives and saves a SentNotification. On failure
     * the record gets the exception message and stack trace, and couldNotSend is called.
     */
    private final void sendAlternativeMessage( NotificationEvent evt,String subject,String from,User toUser,String messageBody,String messageBodyText )
    {
        SentNotification sn = new SentNotification( toUser,evt );
        // The date is stamped before sending, so it marks the attempt rather than delivery.
        sn.setSendDate( new Date() );
        try {
            InternetAddress[] to = new InternetAddress[1];
            to[0] = constructAddress( toUser );
            com.selsarel.email.Utils.composeAndSendAlternativeMessage( to,from,subject,messageBody,messageBodyText );
            // The record is saved only after sending returns. If this save throws, the catch below
            // saves the record again with the save error attached.
            HibernateUtil.safeSave(sn);
        } catch ( Exception e ) {
            StringWriter swe = new StringWriter();
            e.printStackTrace( new PrintWriter(swe) );
            sn.setError( e.getMessage() );
            sn.setErrorInfo( swe.toString() );
            // A failure to save the error record is ignored, so one recipient's failure does not
            // stop the loop in handleEvent.
            try { HibernateUtil.safeSave(sn); } catch( HibernateException he ) {}
            couldNotSend( toUser,from,subject,messageBody,HTML_MIME_TYPE,e );
        }
    }

    /**
     * Builds the recipient address with the login as display name; DebugSendEmailProcessor
     * overrides this to send all mail to one address.
     */
    protected InternetAddress constructAddress( User user ) throws UnsupportedEncodingException
    {
        return new InternetAddress( user.getEmail(),user.getLogin() );
    }

    /**
     * Sends one single-part body with the given MIME type and records the attempt as
     * sendAlternativeMessage does. couldNotSend is always passed the HTML type here, whatever type
     * was sent.
     */
    private final void sendSimpleMessage( NotificationEvent evt,String subject,String fromAddress,String mimeType,User toUser,String messageBody )
    {
        SentNotification sn = new SentNotification( toUser,evt );
        sn.setSendDate( new Date() );
        try {
            InternetAddress[] to = new InternetAddress[1];
            to[0] = constructAddress( toUser );
            com.selsarel.email.Utils.composeAndSendMessage( to,fromAddress,subject,messageBody,mimeType );
            HibernateUtil.safeSave(sn);
        } catch ( Exception e ) {
            StringWriter swe = new StringWriter();
            e.printStackTrace( new PrintWriter(swe) );
            sn.setError( e.getMessage() );
            sn.setErrorInfo( swe.toString() );
            try { HibernateUtil.safeSave(sn); } catch( HibernateException he ) {}
            couldNotSend( toUser,fromAddress,subject,messageBody,HTML_MIME_TYPE,e );
        }
    }

    /**
     * Builds a notification element with sendTo holding the recipient, then event holding actor
     * and the event's XML data. A null recipient or actor leaves its element empty.
     */
    private final String composeXml(NotificationEvent evt,User actor,User u)
    {
        XMLWriter xw = new XMLWriter();
        xw.openTag("notification");
        xw.openTag("sendTo");
        if ( u!=null )
            u.toXMLInner(xw);
        xw.closeTag();
        xw.openTag("event").openTag("actor");
        if ( actor!=null )
            actor.toXMLInner(xw);
        xw.closeTag();
        // The event's XML is added through rawText, after the actor element closes and inside
        // event.
        if ( evt.getXmlData()!=null )
            xw.rawText(evt.getXmlData());
        xw.closeup();

        return xw.toString();
    }

    /**
     * Hook called after a failed send; by default it logs the user's login, email and subject with
     * the exception through log4j.
     */
    protected void couldNotSend(User u,String from,String subject,String messageBody,String mimeType,Exception e)
    {
        Category.getInstance(this.getClass().getName()).error("Could not send message to user " + u.getLogin() + ", email: " + u.getEmail() + " (Subject:" + subject + ')',e);
    }

    /**
     * Puts the processor in its unconfigured state: no stylesheets, customisation and debug
     * logging off, and no subject parts, so buildSubject returns null.
     */
    private final void init()
    {
        pathToHTMLXslFile = null;
        pathToTextXslFile = null;
        customizedMessage = false;
        subjectElems      = null;
        bDebug            = false;
    }

    public SendEmailProcessor()
    {
        init();
    }
}
// for emacs: :mode=java:
