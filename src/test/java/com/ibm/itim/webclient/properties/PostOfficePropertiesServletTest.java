/*
 * Checks that asking for the post office properties screen with no session logged on brings back
 * the logon form with a session timeout message, after the web application is started once for the
 * class.
 */
package com.ibm.itim.webclient.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The post office properties screen as a browser reaches it in the running web application.
 */
public class PostOfficePropertiesServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void requestWithoutASessionGoesToTheLogon() throws Exception {
		Browser b = new Browser();
		String page = b.get("postoffice_properties?UIContext=configuration");
		// The page text goes along as the message, so a failed check shows what came back instead
		// of only the status.
		assertEquals(page, 200, b.status);
		// A status of 200 alone cannot tell the properties screen from the logon page, so the
		// message text and the logon field are what prove the session check sent the request to
		// the logon.
		assertTrue(page, page.indexOf("Your session has timed out. Log on again.") >= 0);
		assertTrue(page, page.indexOf("name=\"logonID\"") >= 0);
	}
}
