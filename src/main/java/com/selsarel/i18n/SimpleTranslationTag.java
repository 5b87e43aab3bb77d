/*
 * JSP tag whose end tag replaces its body with a translation, using the trimmed body as the key.
 * The lookup goes through the Translator stored in the page attribute "translator", which
 * SetTranslatorTag sets, so that tag has to run earlier on the page.
 */
package com.selsarel.i18n;

import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Custom JSP tag that actually performs simple internationalized translation of
 * keyphrase in the body of the tag.
 */
public class SimpleTranslationTag extends BodyTagSupport {

  private Logger logger;

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
   */
  public int doEndTag() throws JspException {
    String body = getBodyContent().getString();
    body = body.trim();

    try {
      Translator trans = (Translator) pageContext.getAttribute("translator");
      // Prints to the enclosing writer, so the raw body itself is never emitted. A missing
      // translator makes trans null, and the resulting exception is logged and rethrown as a
      // JspException.
      getPreviousOut().print(trans.translate(body));
      return EVAL_PAGE;
    } catch (Throwable t) {
      logger.severe(
        new StringBuffer("Failed to translate: ")
          .append(body)
          .append(" Message: ")
          .append(t.getMessage())
          .toString());
      throw new JspException(t);
    }
  }

  private final void init() {
    logger = Logger.getLogger(getClass().getName());
  }

  public SimpleTranslationTag() {
    init();
  }

}
