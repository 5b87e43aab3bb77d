/*
 * Static helpers for escaping text into HTML, XML, JavaScript and URL forms, reading and writing
 * whole files, building dom4j elements, running paged Hibernate queries, and leniently parsing
 * dates, integers and delimited lists. The nested StringTransformation types can be chained.
 * LineBreaker and HyperLinker split text into segments and pass the plain segments to an optional
 * child transformation such as XMLEscaper, either as strings or as nodes added to a dom4j element.
 * select and count work as a pair: select fetches the page first and then fills the SelectionRange
 * total from a count query.
 */
package com.selsarel;

import com.selsarel.query.QueryFragment;
import com.selsarel.util.Params;
import com.selsarel.util.SelectionRange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class Utils {

  public static final int REQUEST_ATTACHMENTS_MAX_COUNT = 5;
  public static final int PROPOSAL_ATTACHMENTS_MAX_COUNT = 5;
  public static final int NEWS_ATTACHMENTS_MAX_COUNT = 5;

  /**
   * Each row pairs a character with the entity body written between '&' and ';'. xmlEscape
   * compares only the first character of column one, so '<' becomes "&lt;" and '&' becomes
   * "&#38;".
   */
  protected static final String entities[][] = new String[][] {
    {"&", "#38"},
    {"<", "lt"},
    {">", "gt"},
    {"\"", "quot"},
    {"'", "#39"}
  };

  /**
   * Namespace with prefix html that LineBreaker and HyperLinker give to the br and a elements and
   * attributes they create.
   */
  public static final Namespace nsHTML =  new Namespace( "html", "http://www.w3.org/TR/REC-html40" );

  /**
   * Two forms of one conversion: the first returns the converted string, and the second appends
   * the converted text to a dom4j element.
   */
  public static interface StringTransformation {
    public String transform(String str);
    public void transform(Element el, String str);
  }

  /**
   * All members are static, and the private constructor keeps the class from being instantiated.
   */
  private Utils() {}

  /**
   * Returns "" for null. Characters above 127 become numeric references such as "&#233;". The five
   * markup characters become the named or numeric entities listed in entities.
   */
  public static String xmlEscape(String s) {
    if (s == null) return "";
    // Starts with room for 20% growth because escapes lengthen the text; the buffer still grows on
    // demand.
    StringBuffer buf = new StringBuffer((int)(s.length() * 1.2));
    char c;
    mainloop: for (int i = 0; i < s.length(); i++) {
      c = s.charAt(i);
      if ((int)c < 0) buf.append("&#").append(256+(int)c).append(';');
      else if ((int)c > 127) buf.append("&#").append((int)c).append(';');
      else {
        // Linear search of the small entity table. On a match the labeled continue skips the raw
        // append below, so "a<b" yields "a&lt;b".
        for (int j = 0; j < entities.length; j++) {
          if (entities[j][0].charAt(0) == (int)c) {
            buf.append('&').append(entities[j][1]).append(';');
            continue mainloop;
          }
        }
        buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Gives '%' plus the lowercase hex code without padding, so '&' (38) gives "%26". Characters
   * above 255 throw IllegalArgumentException.
   */
  protected static String urlCode(char ch) {
    int code = ch;
    if (code > 255 || code < 0) {
      throw new IllegalArgumentException("Unicode characters are not supported: char '"+ch+"', code="+code );
    }
    return new StringBuffer("%").append(Integer.toHexString(code)).toString();
  }

  /**
   * Percent-encodes only '?' and '&', and replaces each double quote with two encoded apostrophes,
   * so a"b becomes a%27%27b. All other characters, spaces included, pass through unchanged, and
   * null returns null.
   */
  public static String urlEscape(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer( s.length() );
    char ch;
    for (int i = 0; i < s.length(); i++) {
      ch = s.charAt(i);
      if (ch == '?' || ch == '&') sb.append(urlCode( ch ));
      else if (ch==34) sb.append(urlCode( (char)39 )).append(urlCode( (char)39 ));
      else sb.append(ch);
    }
    return sb.toString();
  }

  /**
   * Backslash-escapes backslash, both quote kinds, newline, CR and tab. Each input character is
   * visited once, so the backslashes inserted here are never escaped a second time.
   */
  protected static String jsEscape( String s, boolean bHTML ) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer( s.length() );
    char ch;
    for (int i = 0; i < s.length(); i++) {
      ch = s.charAt(i);
      if (ch == '\\') sb.append("\\\\");
      else if (ch == '\'') sb.append("\\'");
      else if (ch == '\"') {
        // With bHTML a double quote becomes a backslash plus the &quot; entity, so no raw double
        // quote reaches the output: "hi" becomes \&quot;hi\&quot;.
        if (bHTML) sb.append("\\&quot;");
        else {
          sb.append("\\\"");
        }
      }
      else if (ch == '\n') sb.append("\\n");
      else if (ch == '\r') sb.append("\\r");
      else if (ch == '\t') sb.append("\\t");
      else sb.append(ch);
    }
    return sb.toString();
  }

  public static String jsEscapeString(String s) {
    return jsEscape( s, false );
  }

  public static String jsEscapeStringHTML(String s) {
    return jsEscape( s, true );
  }

  /**
   * Percent-encodes space, '?', '&', '"', tab, LF and CR with two hex digits. With isIE5_0 the '%'
   * is itself encoded again, so a space becomes "%2520" instead of "%20".
   */
  public static String urlEmailEscape( String s, boolean isIE5_0 ) {
    if (s == null) return null;
    StringBuffer sb = new  StringBuffer( s.length() );
    char ch;
    int i;
    // The length test runs before each character, so output can pass 1500 by at most one encoded
    // sequence of up to five characters.
    for (i = 0; i < s.length() && sb.length() < 1500; i++) {
      ch = s.charAt(i);
      switch( ch ) {
        case ' ':
        case '?':
        case '&':
        case '"':
        case '\t':
        case '\n':
        case '\r':
          sb.append('%');
          if (isIE5_0) sb.append( Integer.toHexString( (int)'%' ) );
          // Pads codes below 0x10 to two digits: tab gives "09", LF gives "0a" and CR gives "0d".
          if (ch < 0x10) sb.append('0');
          sb.append( Integer.toHexString( ch ) );
          break;
        default:
          sb.append( ch );
      }
    }
    // If i is short of the length, the cap stopped the loop early, so a truncation notice is
    // appended.
    if (i < s.length()) sb.append( "...\n[text was truncated]" );
    return sb.toString();
  }

  public static String hyperlinkAndEscape( String str ) {
    if (str == null) return null;
    StringTokenizer stok = new StringTokenizer( str );
    StringBuffer sb = new  StringBuffer( str.length() );
    // Seeded from the clock. Each link gets target "w" plus a fresh random number, so links
    // usually receive distinct window names.
    Random rnd = new Random( System.currentTimeMillis() );
    String token;
    while (stok.hasMoreTokens()) {
      token = stok.nextToken();
      if (token.startsWith( "http://" )) {
        sb.append( "<a href=\"" ).append( xmlEscape( token ) ).append( "\" target=\"w" ).append( Math.abs(rnd.nextInt()) ).append( "\">" ).append( xmlEscape( token ) ).append( "</a>" );
      }
      else if (token.startsWith( "www." )) {
        sb.append( "<a href=\"http://" ).append( xmlEscape( token ) ).append( "\" target=\"w" ).append( Math.abs(rnd.nextInt()) ).append( "\">" ).append( xmlEscape( token ) ).append( "</a>" );
      }
      else {
        sb.append( xmlEscape( token ) );
      }
      if (stok.hasMoreTokens()) sb.append( ' ' );
    }
    return sb.toString();
  }

  /**
   * A missing file yields "" rather than an exception, so an absent file and an empty one look
   * alike to callers; other I/O errors propagate. Reads in 16384-character chunks using the given
   * charset.
   */
  public static String readFile(File f, String encoding) throws IOException {
    StringBuffer sb = new StringBuffer();
    Reader r;
    try {
      r = new InputStreamReader( new FileInputStream(f), encoding );
    }
    catch (FileNotFoundException fnfe) {
      return "";
    }
    char[] buf = new char[16384];
    int size;
    while ((size = r.read( buf )) != -1) {
      sb.append( buf, 0, size );
    }
    r.close();
    return sb.toString();
  }

  /**
   * Same as the encoding overload, but FileReader decodes with the platform default charset.
   */
  public static String readFile(File f) throws IOException {
    StringBuffer sb = new StringBuffer();
    Reader r;
    try {
      r = new FileReader(f);
    }
    catch (FileNotFoundException fnfe) {
      return "";
    }
    char[] buf = new char[16384];
    int size;
    while ((size = r.read( buf )) != -1) {
      sb.append( buf, 0, size );
    }
    r.close();
    return sb.toString();
  }

  /**
   * Creates or overwrites f with str encoded in the given charset.
   */
  public static void writeFile(File f, String str, String encoding) throws IOException {
    Writer w = new OutputStreamWriter( new FileOutputStream(f), encoding );
    w.write( str );
    w.close();
  }

  /**
   * A null Integer becomes an empty element through the String overload.
   */
  public static Element addElem( Element parent, String tagName, Integer contents ) {
    return addElem( parent, tagName, (contents != null) ? contents.toString() : null );
  }

  /**
   * Null contents give an element with empty text, so the tag is still written.
   */
  public static Element addElem( Element parent, String tagName, String contents ) {
    Element el = parent.addElement( tagName );
    el.setText( (contents != null) ? contents : "" );
    return el;
  }

  public static Element addElem( Element parent, String tagName, int contents ) {
    return addElem( parent, tagName, "" + contents );
  }

  public static Element addElem( Element parent, String tagName, boolean contents ) {
    return addElem( parent, tagName, contents ? "true" : "false" );
  }

  /**
   * Writes the date as child elements using the default calendar and time zone. Calendar.MONTH is
   * zero-based, so January gives month 0 and March gives 2; a time of 14:07:09 gives hours 14,
   * minutes 7, seconds 9. A null date gives the element with no children.
   */
  public static Element addElem( Element parent, String tagName, Date contents ) {
    Calendar cal = GregorianCalendar.getInstance();
    Element el = parent.addElement( tagName );
    if (contents != null) {
      cal.setTime( contents );
      addElem( el, "year", cal.get( Calendar.YEAR ) );
      addElem( el, "month", cal.get( Calendar.MONTH ) );
      addElem( el, "day", cal.get( Calendar.DAY_OF_MONTH ) );
      addElem( el, "hours", cal.get( Calendar.HOUR_OF_DAY ) );
      addElem( el, "minutes", cal.get( Calendar.MINUTE ) );
      addElem( el, "seconds", cal.get( Calendar.SECOND ) );
    }
    return el;
  }

  /**
   * Formats the date with df into a single text element; a null date gives empty text.
   */
  public static Element addElem( Element parent, String tagName, Date contents, DateFormat df ) {
    return addElem( parent, tagName, (contents != null) ? df.format( contents ) : null );
  }

  /**
   * Null becomes "", so callers can append the result without a check.
   */
  public static String notNull(Object val) {
    return (val != null)? val.toString() : "";
  }

  public static String notNull( Date dt, DateFormat df ) {
    return (dt != null)? df.format( dt ) : "";
  }

  /**
   * Parses the configured maximum upload size as bytes and floors it to whole kilobytes: 1500000
   * gives "1464kb". A non-numeric setting throws NumberFormatException.
   */
  public static String getMaxUploadKb() {
    int bytes = Integer.parseInt( Params.getInstance().getMaxUploadSize() );
    int kbytes = bytes/1024;
    String kb = Integer.toString(kbytes) + "kb";
    return kb;
  }

  /**
   * With a range, the page query is limited to sr's start and length. After the page is fetched,
   * the count query runs and sets sr's total size. Without a range, every matching row is returned
   * and no count runs.
   */
  public static List select( QueryFragment qr, SelectionRange sr ) throws HibernateException {
    Session session = HibernateUtil.currentSession();
    Query q = qr.buildSelectQuery( session );
    Query qcnt = null;
    if (sr != null) {
      // Built from the same fragment as the page query. It stays null when sr is null, which is
      // why count is called only under the same test.
      qcnt = qr.buildCountQuery( session );
      q.setMaxResults( sr.getRangeLength() );
      q.setFirstResult( sr.getRangeStart() );
    }
    List l = q.list();
    if (sr != null) sr.setTotalSize( count( qcnt ) );
    return l;
  }

  /**
   * Expects a single-value query whose first row is an Integer; an empty result gives 0.
   */
  public static int count( Query query ) throws HibernateException {
    List l = query.list();
    int i = 0;
    if (l.size() > 0) i = ( (Integer)l.get( 0 ) ).intValue();
    return i;
  }

  /**
   * Null or unparsable input yields the current time rather than null, so callers cannot tell a
   * bad value from now.
   */
  public static Date parseDate( DateFormat df, String str ) {
    if (str == null) return new Date();
    try {
      return df.parse( str );
    }
    catch (ParseException pe) {
      return new Date();
    }
  }


  /**
   * Any failure, such as null, "12x" or "2147483648" (beyond int range), yields 0, the same as the
   * input "0".
   */
  public static int getInt(String s) {
    int i = 0;
    try {
      i = Integer.parseInt( s );
    }
    catch (Exception e) {
    }
    return i;
  }

  /**
   * Each character of delimiter acts as a separator, and empty tokens are skipped: "a,,b" with ","
   * gives a list of "a" and "b". Null values gives null, while an empty string gives an empty
   * list.
   */
  public static Collection makeCollection(String values, String delimiter) {
    if(values!=null) {
      StringTokenizer st = new StringTokenizer(values, delimiter);
      Collection coll = new ArrayList(st.countTokens());
      while (st.hasMoreTokens()) {
        coll.add(st.nextElement());
      }
      return coll;
    }
    else return null;
  }

  /**
   * The string form escapes with xmlEscape. The element form adds the text as a text node, leaving
   * any escaping to whatever serializes the element.
   */
  public static class XMLEscaper implements StringTransformation {

    public XMLEscaper() {
    }

    public String transform(String s) {
      return xmlEscape(s);
    }

    public void transform(Element el, String s) {
      el.addText( s );
    }
  }

  /**
   * Carries the rejected object alongside the message, readable through getObject.
   */
  public static class InvalidInputException extends Exception {
    Object obj;

    public Object getObject() {
      return obj;
    }

    public InvalidInputException(String message, Object obj) {
      super(message);
      this.obj = obj;
    }
  }

  /**
   * Splits on '\n' and puts a break between segments, passing each segment through child when one
   * is set. "a\nb" gives child("a") + "<br/>" + child("b"), and a leading newline passes "" to
   * child first. Carriage returns stay inside the segments.
   */
  public static class LineBreaker implements StringTransformation {
    private StringTransformation child;

    public LineBreaker(StringTransformation child) {
      this.child = child;
    }

    public String transform(String str) {
      if (str == null) return null;
      StringBuffer sb = new StringBuffer(str.length());
      int start, pos;
      start = pos = 0;
      // The start < length test ends the loop after a newline that closes the string, so a
      // trailing newline adds a break but no empty final segment.
      while (start < str.length() && (pos = str.indexOf('\n', start)) != -1) {
        String part = str.substring(start, pos);
        sb.append(child!=null? child.transform(part) : part);
        sb.append("<br/>");
        start = pos+1;
      }
      if (start < str.length()) {
        String part = str.substring(start);
        sb.append(child!=null? child.transform(part) : part);
      }
      return sb.toString();
    }
    /**
     * Same split as the string form, but each newline becomes an empty br element in the html
     * namespace.
     */
    public void transform(Element el, String s) {
      int start, pos;
      start = pos = 0;
      if (s == null) return;
      while (start < s.length() && (pos = s.indexOf('\n', start)) != -1) {
        String part = s.substring(start, pos);
        if (child != null) child.transform(el, part);
        else el.addText(part);
        el.addElement(new QName("br", nsHTML));
        start = pos+1;
      }
      if (start < s.length()) {
        String part = s.substring(start);
        if (child != null) child.transform(el, part);
        else el.addText(part);
      }
    }
  }

  public static class HyperLinker implements StringTransformation {

    private static final String HTTP_PREFIX = "http://";
    private static final String WWW_PREFIX = "www.";
    private StringTransformation child;
    private boolean bXML;

    /**
     * Skips empty ranges, so adjacent links get nothing emitted between them.
     */
    private final void text(String str, int start, int pos, StringBuffer sb) {
      if (pos > start) {
        String text = str.substring(start, pos);
        sb.append(child != null ? child.transform(text) : text);
      }
    }

    private final void text(Element el, String str, int start, int pos) {
      if (pos > start) {
        String text = str.substring(start, pos);
        if (child != null) child.transform(el, text);
        else el.addText(text);
      }
    }

    public String transform(String str) {
      int start = 0;
      StringBuffer sb = new StringBuffer(str.length());
      int wwwPos = str.indexOf(WWW_PREFIX);
      int httpPos = str.indexOf(HTTP_PREFIX);
      while (wwwPos != -1 || httpPos != -1) {
        if (httpPos != -1 && wwwPos != -1) {
          if (httpPos < wwwPos) {
            text(str, start, httpPos, sb);
            start = renderHttpLink(str, httpPos, sb);
            httpPos = str.indexOf(HTTP_PREFIX, start);
            if (wwwPos < start) wwwPos = str.indexOf(WWW_PREFIX, start);
          }
          else {
            text(str, start, wwwPos, sb);
            start = renderWwwLink(str, wwwPos, sb);
            wwwPos = str.indexOf(WWW_PREFIX, start);
          }
          // Re-evaluates both positions from the top rather than falling into the single-prefix
          // branches below.
          continue;
        }
        else if (httpPos != -1) {
          text(str, start, httpPos, sb);
          start = renderHttpLink(str, httpPos, sb);
          httpPos = str.indexOf(HTTP_PREFIX, start);
        }
        if (wwwPos != -1) {
          text(str, start, wwwPos, sb);
          start = renderWwwLink(str, wwwPos, sb);
          wwwPos = str.indexOf(WWW_PREFIX, start);
        }
      }
      text(str, start, str.length(), sb);
      return sb.toString();
    }

    /**
     * Returns the index past the URL, so the caller resumes scanning there.
     */
    private final int renderWwwLink(String str, int wwwPos, StringBuffer sb) {
      int end = findUrlEnd(str, wwwPos);
      String text = str.substring(wwwPos, end);
      sb.append("<a href=\"").append(HTTP_PREFIX).append(xmlEscape(text))
          .append("\" target=\"_blank\">")
          .append(xmlEscape(text))
          .append("</a>");
      return end;
    }

    private final int renderHttpLink(String str, int httpPos, StringBuffer sb) {
      int end = findUrlEnd(str, httpPos);
      String text = str.substring(httpPos, end);
      sb.append("<a href=\"")
          .append(xmlEscape(text))
          .append("\" target=\"_blank\">")
          .append(xmlEscape(text))
          .append("</a>");
      return end;
    }

    /**
     * Returns the index just past the URL that begins at offset. A URL ends at the first space,
     * tab, line break or parenthesis; the end is the stop's index, so the stop character itself is
     * left out of the link. If no stop is found, the URL runs to the end of the string.
     */
    int findUrlEnd(String str, int offset) {
      String stopChars = " \t\n\r()";
      int i;
      for (i = offset; i < str.length(); i++) {
        char ch = str.charAt(i);
        if (stopChars.indexOf(ch) != -1) {
          return i;
        }
      }
      return i;
    }

    /**
     * Uses -3, -2 and -1 as markers for a position. NO_MORE means that prefix no longer occurs.
     * FIND_MORE means the position must be searched again. NOT_FOUND is the value String.indexOf
     * returns for no match. The loop stops once both prefixes reach NO_MORE.
     */
    public void transform(Element el, String s) {
      final int NO_MORE = -3;
      final int FIND_MORE = -2;
      final int NOT_FOUND = -1;
      int start = 0;
      int posW = FIND_MORE;
      int posH = FIND_MORE;
      while (start < s.length() && (posW != NO_MORE || posH != NO_MORE)) {
        if (posH == FIND_MORE) {
          posH = s.indexOf(HTTP_PREFIX, start);
          if (posH == NOT_FOUND) posH = NO_MORE;
        }
        if (posW == FIND_MORE) {
          if (posH >= 0) posW = s.substring(0, posH).indexOf(WWW_PREFIX, start);
          else posW = s.indexOf(WWW_PREFIX, start);
          if (posW == NOT_FOUND) posW = NO_MORE;
        }
        if (posH >= 0 && posW < 0) { // href
          text(el, s, start, posH);
          int end = findUrlEnd(s, posH);
          String url = s.substring(posH, end);
          Element e = el.addElement(new QName("a", nsHTML));
          e.addAttribute(new QName("href", nsHTML), url);
          e.addAttribute(new QName("target", nsHTML), "_blank");
          e.setText(url);
          posH = FIND_MORE;
          if (posW < end) posW = FIND_MORE;
          start = end;
        }
        else if (posW >= 0) { // www.
          text(el, s, start, posW);
          int end = findUrlEnd(s, posW);
          String url = s.substring(posW, end);
          Element e = el.addElement(new QName("a", nsHTML));
          e.addAttribute(new QName("href", nsHTML), HTTP_PREFIX + url);
          e.addAttribute(new QName("target", nsHTML), "_blank");
          e.setText(url);
          // posH is left as found, since the www search looked only before it.
          posW = FIND_MORE;
          start = end;
        }
      }
      text(el, s, start, s.length());
    }

    private final void init() {
      bXML = false;
    }

    /**
     * child may be null, in which case plain segments are added unchanged.
     */
    public HyperLinker(StringTransformation child) {
      init();
      this.child = child;
    }

    public HyperLinker(StringTransformation child, boolean bXML) {
      init();
      this.child = child;
      this.bXML = bXML;
    }

  }

}
