package com.ibm.itim.webclient.recon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The reconciliation query pages as a browser reaches them in the running web application, logged on as the
 * administrator.
 */
public class ReconQueryDisplayServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void deleteWithNoQueryCheckedShowsTheDeletePage() throws Exception {
		Browser b = WebClientTest.newAdmin();
		String page = b.post("recon_query_display", new String[] {"query_action", "delete", "name", "Daily"});
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("Select the queries to delete.") >= 0);
	}
}
