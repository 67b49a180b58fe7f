package com.ibm.itim.webclient.policy.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * Adding an identity policy through its screens (id_policy_main, which the dispatcher hands to the edit
 * servlet) in the running web application ({@link TestWebApp}; MariaDB is expected running), logged on
 * as the administrator with the organization chosen in the provisioning tree.
 */
public class IdentityPolicyEditTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	private Browser logon() throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("my_orgtree?UIContext=provisioning");
		return b;
	}

	/** The add screen's fields as the form posts them (the page's script sets the request type). */
	private static String form(String requestType, String name, String rule) throws Exception {
		return "id_policy_main?request_type=" + requestType + "&formPresent=true"
				+ "&policy.data.erpolicyitemname=" + URLEncoder.encode(name, "UTF-8")
				+ "&policy.data.erjavascript=" + URLEncoder.encode(rule, "UTF-8")
				+ "&policy.data.eruserclass=Person&policy.data.targets_all=policy.data.targets_all";
	}

	private static SearchResultEntry policyWithRule(String rule) throws Exception {
		return TestDirectory.start().searchForEntry(TestDirectory.BASE, SearchScope.SUB, Filter.createANDFilter(
				Filter.createEqualityFilter("objectclass", "erIdentityPolicy"),
				Filter.createEqualityFilter("erjavascript", rule)));
	}

	@Test
	public void addedPolicyIsSavedAndListed() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		String add = b.get("id_policy_main?request_type=1");
		assertEquals(200, b.status);
		assertTrue(add, add.indexOf("&gt; <b>Add an identity policy</b>") > 0);
		assertTrue(add, add.indexOf("name=\"policy.data.erpolicyitemname\" type=\"text\"") > 0);

		String rule = "return subject.getProperty(\"uid\")[0];";
		String list = b.get(form("4", "Uid policy", rule));
		assertEquals(200, b.status);
		// saved in the directory with its rule, and the list it returns to shows it
		SearchResultEntry policy = policyWithRule(rule);
		assertNotNull(policy);
		assertEquals("Uid policy", policy.getAttributeValue("erpolicyitemname"));
		assertTrue(list, list.indexOf(">Uid policy", list.indexOf("<table")) > 0);
	}

	@Test
	public void policyWithoutNameGetsTheValidatorsMessageAndIsNotSaved() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		b.get("id_policy_main?request_type=1");
		String rule = "return \"nameless\";";
		String page = b.get(form("4", "", rule));
		assertEquals(200, b.status);
		// the definition tab again, carrying the validator's message on the name
		assertTrue(page, page.matches("(?s).*<a href=\"[^\"]*','2'[^\"]*\"><b>.*"));
		assertTrue(page, page.indexOf("name=\"message\" type=\"hidden\" value=\"The policy cannot be saved:") > 0);
		assertTrue(page, page.indexOf("Enter a name for the policy.") > 0);
		assertNull(policyWithRule(rule));
	}
}
