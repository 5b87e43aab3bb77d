/*
 * Builds XML text in a buffer through chained calls, keeping the names of open tags as a stack. An
 * opened tag's start stays unterminated, so attr can add to it. The next content call writes '>'
 * first, and closing the tag with no content writes "/>" instead. Callers open a tag, add
 * attributes, write content and close it, and closeup closes any tags left open. toString returns
 * the text so far.
 */
package com.selsarel.util;

import com.selsarel.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * XML generation class
 */
public class XMLWriter {
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_OPENING = 1;
    
    private StringBuffer sb;
    /**
     * Names of open tags, innermost last.
     */
    private List tags;
    private int status;
            
    public void reset() {
        sb = new StringBuffer();
        tags = new ArrayList();
        status = STATUS_NORMAL;
    }
    
    public String toString() {
        return sb.toString();
    }
    
    /**
     * Closes the innermost tag first, so opening a and then b gives "<a><b/></a>".
     */
    public void closeup() throws XMLWriterException {
        while(tags.size() > 0) {
            closeTag();
        }
    }

    public XMLWriter openTag(String tagName) {
        closePending();
        sb.append('<').append(tagName);
        status = STATUS_OPENING;
        tags.add(tagName);
        return this;
    }
    
    public XMLWriter closeTag() throws XMLWriterException {
        if (tags.size() == 0) {
            throw new XMLWriterException("No opened tags to close");
        }
        int idx = tags.size()-1;
        // Only the innermost tag can still be opening: openTag("a").closeTag() gives "<a/>", while
        // text in between gives "<a>x</a>".
        if (status == STATUS_OPENING) {
            sb.append("/>");
            status = STATUS_NORMAL;
        } else {
            String name = (String)tags.get(idx);
            sb.append("</").append(name).append('>');
        }
        tags.remove(idx);
        return this;
    }
    private final void closePending() {
        if (status == STATUS_OPENING) {
            sb.append('>');
            status = STATUS_NORMAL;
        }
    }

    public XMLWriter text(String text) {
        closePending();
        // A null text writes nothing but still ends the pending start, so entag("a", null) gives
        // "<a></a>", not "<a/>".
        if (text != null) {
            sb.append(Utils.xmlEscape(text));
        }
        return this;
    }

    public XMLWriter rawText(String text) {
        closePending();

        // Written without escaping; StringBuffer appends a null as "null".
        sb.append(text);
        return this;
    }

    public XMLWriter entag(String tagName, String content) {
        closePending();
        openTag(tagName);
        text(content);
        closeTag();
        return this;
    }

    public XMLWriter entag(String tagName, boolean bVal) {
        return entag(tagName, bVal ? "true" : "false");
    }

    public XMLWriter entag(String tagName, int iVal) {
        return entag(tagName, new StringBuffer().append(iVal).toString());
    }
    public XMLWriter entag(String tagName, long longVal) {
        return entag(tagName, new StringBuffer().append(longVal).toString());
    }

    public XMLWriter entag(String tagName, Object contents) {
        return entag(tagName, contents != null ? contents.toString() : "");
    }

    /**
     * A null date writes no element at all. Fields are plain numbers from the default time zone
     * with no zero padding, and hours use a 24-hour clock.
     */
    public XMLWriter entag(String tagName, Date dt) {
        if (dt != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            openTag(tagName);
            entag("day", cal.get(Calendar.DAY_OF_MONTH));
            text("/");
            // Calendar.MONTH is zero-based, so one is added to write January as 1.
            entag("month", cal.get(Calendar.MONTH) + 1);
            text("/");
            entag("year", cal.get(Calendar.YEAR));
            text(" ");
            entag("hours", cal.get(Calendar.HOUR_OF_DAY));
            text(":");
            entag("minutes", cal.get(Calendar.MINUTE));
            closeTag();
        }
        return this;
    }

    public XMLWriter attr(String name, String content) throws XMLWriterException {
        // Valid only between openTag and the first content or child; otherwise it throws.
        if (status != STATUS_OPENING) {
            throw new XMLWriterException("Not in an opening tag");
        }
        sb.append(' ').append(name).append("=\"").append(Utils.xmlEscape(content)).append('"');
        return this;
    }

    public XMLWriter attr(String name, boolean bVal) throws XMLWriterException {
        return attr(name, bVal ? "true" : "false");
    }

    public XMLWriter attr(String name, int iVal) throws XMLWriterException {
        return attr(name, new StringBuffer().append(iVal).toString());
    }    

    public XMLWriter attr(String name, long longVal) throws XMLWriterException {
        return attr(name, new StringBuffer().append(longVal).toString());
    }

    public XMLWriter attr(String name, Object object) throws XMLWriterException {
        return attr(name, object != null ? object.toString() : "");
    }
    
    //----------------------------------------------------------------------------------------------
    public static class XMLWriterException extends RuntimeException {
        public XMLWriterException(String msg) {
            super(msg);
        }
    }
    
    //----------------------------------------------------------------------------------------------
    public XMLWriter() {
        // Starts empty; reset clears the buffer and tag stack so the writer can be reused.
        reset();
    }
}
