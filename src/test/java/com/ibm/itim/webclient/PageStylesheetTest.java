package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The pages as the page stylesheet (xsl/enrole.xsl) and the error page make them of what the servlets write, in
 * the running web application ({@link TestWebApp}), logged on as the administrator.
 */
public class PageStylesheetTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void pageShowsTheMessageOfItsHiddenField() throws Exception {
		Browser b = WebClientTest.newAdmin();
		// The search page is visited first, as a browser would, before its form is posted.
		b.get("search?UIContext=search");
		// a search without its value: the search page again, its message in the hidden "message" field
		String page = b.post("search", new String[] {"UIContext", "search", "command", "runSearch",
				"category", "Person", "attribute", "cn", "oprn", "1", "search_param", ""});
		assertEquals(200, b.status);
		// (?s) lets .* cross lines. The message must sit in bold inside the paragraph whose id is
		// message.
		assertTrue(page, page.matches("(?s).*<p [^>]*id=\"message\"[^>]*>\\s*<b>No search value is given.</b>.*"));
	}

	@Test
	public void hiddenFieldOfAListRowIsPostedWithTheForm() throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("my_orgtree?UIContext=provisioning&shortcutContext=manageACI&target=aci_list");
		// the access control class page: a category of one class keeps the class in a hidden field of its row
		String page = b.post("aci_class", new String[] {"aciCategory", "IdentityPolicy"});
		assertEquals(200, b.status);
		// A non-greedy match of the body form, so the hidden field has to be inside that form and
		// not elsewhere on the page.
		Matcher form = Pattern.compile("(?s)<form action=\"[^\"]*\" method=\"post\" name=\"body\">(.*?)</form>").matcher(page);
		assertTrue(page, form.find());
		assertTrue(page, form.group(1).indexOf("<input name=\"customClass\" type=\"hidden\" value=\"erIdentityPolicy\">") >= 0);
	}

	@Test
	public void servletExceptionShowsTheErrorPageWithItsText() throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("account_list?UIContext=myEnrole");
		// the account request's Continue without a service chosen
		String page = b.post("account_form_manager", new String[] {"command", "ACCOUNT_PROVISION_ACTION"});
		// The servlet's exception gives status 500 and the localized text, never the message id.
		assertEquals(500, b.status);
		assertTrue(page, page.indexOf("<p>Error message: Select a service.</p>") >= 0);
		assertTrue(page, page.indexOf("NO_SELECTED_SERVICE") < 0);
	}
}
