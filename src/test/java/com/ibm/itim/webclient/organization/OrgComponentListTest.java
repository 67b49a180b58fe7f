package com.ibm.itim.webclient.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The lists of the organization (organizations, security domains, locations) as a browser reaches them
 * in the running web application ({@link TestWebApp}; MariaDB is expected running), logged on as the
 * administrator.
 */
public class OrgComponentListTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void organizationListIsAWholePage() throws Exception {
		Browser b = WebClientTest.newAdmin();
		// The tree is visited first to choose the organization in the session, as the list
		// expects.
		b.get("my_orgtree?UIContext=myOrganization");
		String page = b.get("org_list?UIContext=myOrganization");
		assertEquals(200, b.status);
		// Both closing tags must be there, so the page rendered to its end.
		assertTrue(page, page.indexOf("</table>") > 0 && page.indexOf("</html>") > 0);
	}

	@Test
	public void pageOfAListWithoutResultsShowsTheEmptyList() throws Exception {
		// a page link followed in a session that holds no results of the list (security domains, locations, ...
		// share the list's page handling): the list is empty
		Browser b = WebClientTest.newAdmin();
		// pageNo=2 with no list requested before, so the session holds no results of the list.
		String page = b.get("sd_list?UIContext=myOrganization&pageNo=2");
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("<p class=\"cue\">There are no security domains here. Add one.</p>") > 0);
	}
}
