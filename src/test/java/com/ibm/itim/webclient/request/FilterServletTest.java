package com.ibm.itim.webclient.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * The request filter screen as a browser reaches it in the running web application.
 */
public class FilterServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@After
	public void restore() throws Exception {
		TestDirectory.reset();
	}

	@Test
	public void filterScreenShowsWithoutAShortcutContext() throws Exception {
		// challenge answers are due: the logon leads to them, not to a home page that stores a shortcut context
		TestDirectory.start().modify("ou=enrole,dc=com", new Modification(ModificationType.REPLACE, "erResponseEnable", "true"),
				new Modification(ModificationType.REPLACE, "erChallengeDefMode", "1"),
				new Modification(ModificationType.REPLACE, "erRespLastChange", "202001010000Z"));
		Browser b = new Browser();
		b.logon("itim manager", "secret");
		String page = b.get("filter_preprocess_servlet?Tab=Completed&command=display");
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("name=\"submitTime\"") >= 0);
	}
}
