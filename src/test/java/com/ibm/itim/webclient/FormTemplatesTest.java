package com.ibm.itim.webclient;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The forms of the shipped form templates as a browser gets them from the running web application
 * ({@link com.ibm.itim.test.TestWebApp}; MariaDB is expected running), logged on as the administrator.
 */
public class FormTemplatesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void personFormShowsLabelsAndTheRequiredLastName() throws Exception {
		Browser admin = WebClientTest.newAdmin();
		String form = admin.get("formviewer?UIContext=search&operation=modify&target_type=Person&target_dn="
				+ URLEncoder.encode(WebClientTest.ADMIN_DN, "UTF-8"));
		// the labels of the attributes, in the template's order
		int full = form.indexOf(">Full name"), last = form.indexOf(">Last name"), mail = form.indexOf(">E-mail address");
		assertTrue(form, full > 0 && full < last && last < mail);
		assertTrue(form, form.indexOf("userpassword") < 0);
		// the last name emptied: the form comes back with the constraint's text naming the label
		String page = WebClientTest.submitBodyForm(admin, form.replaceAll("(name=\"data.sn\"[^>]*value=\")[^\"]*", "$1"), new String[0]);
		assertTrue(page, page.indexOf("Last name is required.") > 0);
	}
}
