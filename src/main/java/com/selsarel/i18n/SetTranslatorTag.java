package com.selsarel.i18n;

import com.selsarel.Role;
import com.selsarel.web.SessionUtils;

import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Custom JSP tag which sets an internationalized translation object into the
 * current instance of the PageContext. This object is a subclass of
 * com.selsarel.i18n.Translator.
 */
public class SetTranslatorTag extends BodyTagSupport {

  private Logger logger;

  /**
   * @see javax.servlet.jsp.tagext.Tag#doStartTag()
   */
  public int doStartTag() throws JspException {
    HttpSession session = pageContext.getSession();
    try {
      Role role = SessionUtils.getRole(session);
      // Any failure here, including a null role from the session, is wrapped in a JspException, so
      // the page fails instead of rendering without a translator.
      Translator translator = role.getTranslator();
      // Page scope only: each page must run this tag before any SimpleTranslationTag reads
      // "translator".
      pageContext.setAttribute("translator", translator);

    } catch (Exception e) {
      logger.warning("Translator not set");
      throw new JspException(e);
    }

    // The tag has no body to evaluate; it only sets the attribute.
    return SKIP_BODY;
  }

  private final void init() {
    logger = Logger.getLogger(getClass().getName());
  }

  public SetTranslatorTag() {
    init();
  }

}
