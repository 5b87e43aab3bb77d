/*
 * Writes a small JSP beside WEB-INF that sets a translator and translates two keys, logs in as
 * admin so the page has a role, and checks the rendered output. The whitespace around a tag body
 * is trimmed before the lookup, and $Request comes out as Request.
 */
package com.selsarel.i18n;

import static org.junit.Assert.assertEquals;

import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** A test-only page in the configured webapp uses the two tags of WEB-INF/i18n.tld for a logged-in user. */
public class TranslationTagsTest {

	@Test
	public void pageShowsTheRolesTranslations() throws Exception {
		String base = WebAppServer.configured();
		FileUtils.writeStringToFile(new File(WebAppServer.webInf().getParentFile(), "i18n-test.jsp"),
				"<%@ taglib uri=\"/i18n\" prefix=\"t\" %><t:setTranslator/>"
				+ "[<t:translate>\n Next </t:translate>][<t:translate>$Request</t:translate>]", "UTF-8");
		HttpClient http = new HttpClient();
		// A 302 after the login post means the session is logged in; HttpClient keeps its cookie
		// for the page request.
		assertEquals(302, http.executeMethod(SetupFixture.post(base + "/views/faq/login", new String[] {
				"userName", SetupFixture.ADMIN_LOGIN, "password", SetupFixture.ADMIN_PASSWORD })));
		String page = SetupFixture.assertPage(http, new GetMethod(base + "/i18n-test.jsp"), "[");
		assertEquals("[Next][Request]", page.trim());
	}
}
