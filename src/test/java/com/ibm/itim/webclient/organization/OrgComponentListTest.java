package com.ibm.itim.webclient.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestWebApp;

/**
 * The lists of the organization (organizations, security domains, locations) as a browser reaches them
 * in the running web application ({@link TestWebApp}; PostgreSQL is expected running), logged on as the
 * administrator.
 */
public class OrgComponentListTest {

	private static String base;

	private String cookies = "";
	private int status;

	@BeforeClass
	public static void start() throws Exception {
		base = TestWebApp.start();
	}

	private String request(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Cookie", cookies);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		status = c.getResponseCode();
		List set = c.getHeaderFields().get("Set-Cookie");
		for (int i = 0; set != null && i < set.size(); i++)
			cookies += (cookies.length() == 0 ? "" : "; ") + ((String) set.get(i)).split(";")[0];
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
	}

	private void logon() throws Exception {
		request("logon", null);
		request("logon", "logonID=itim+manager&password=secret");
		assertEquals(302, status);
	}

	@Test
	public void organizationListIsAWholePage() throws Exception {
		logon();
		request("my_orgtree?UIContext=myOrganization", null);
		String page = request("org_list?UIContext=myOrganization", null);
		assertEquals(200, status);
		assertTrue(page, page.indexOf("</listBody>") > 0 && page.indexOf("</enRole>") > 0);
	}

	@Test
	public void pageOfAListWithoutResultsShowsTheEmptyList() throws Exception {
		// a page link followed in a session that holds no results of the list: the list is empty
		logon();
		String page = request("sd_list?UIContext=myOrganization&pageNo=2", null);
		assertEquals(200, status);
		assertTrue(page, page.indexOf("<cue>nosecurityDomainListCue</cue>") > 0);
		page = request("location_list?UIContext=myOrganization&pageNo=2", null);
		assertEquals(200, status);
		assertTrue(page, page.indexOf("<cue>noLocationListCue</cue>") > 0);
	}
}
