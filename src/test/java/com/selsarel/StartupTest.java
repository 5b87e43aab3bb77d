/*
 * Checks that a never-configured copy of the webapp starts in the embedded server, points its
 * WEB-INF setting at that copy, has no settings file, and answers the root page with a pointer to
 * the setup welcome page.
 */
package com.selsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;

import com.selsarel.util.Params;

public class StartupTest {

	@Test
	public void unconfiguredWebappStartsAndAnswers() throws Exception {
		String base = WebAppServer.startUnconfigured();
		Params params = Params.getInstance();
		assertEquals(new File(WebAppServer.webInf().getAbsolutePath()), new File(params.getWebInfPath()));
		assertFalse(new File(WebAppServer.webInf(), "rapx.properties").exists());
		assertFalse(params.isAppConfigured());
		GetMethod get = new GetMethod(base + "/");
		new HttpClient().executeMethod(get);
		assertEquals(200, get.getStatusCode());
		// The root answers 200 rather than a redirect status, and its body must contain
		// url=setup/welcome.
		assertTrue(get.getResponseBodyAsString().indexOf("url=setup/welcome") >= 0);
		WebAppServer.stop();
	}
}
