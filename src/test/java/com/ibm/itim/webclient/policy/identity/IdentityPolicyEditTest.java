package com.ibm.itim.webclient.policy.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Visiting the provisioning tree chooses the organization that the policy screens work in.
	 */
	private Browser logon() throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("my_orgtree?UIContext=provisioning");
		return b;
	}

	/** The add screen's fields as the form posts them (the page's script sets the request type). */
	private static String form(String requestType, String name, String rule) throws Exception {
		// Name and rule are URL-encoded. targets_all is posted with its own name as value, as a
		// checked box is.
		return "id_policy_main?request_type=" + requestType + "&formPresent=true"
				+ "&policy.data.erpolicyitemname=" + URLEncoder.encode(name, "UTF-8")
				+ "&policy.data.erjavascript=" + URLEncoder.encode(rule, "UTF-8")
				+ "&policy.data.eruserclass=Person&policy.data.targets_all=policy.data.targets_all";
	}

	/**
	 * searchForEntry returns null when nothing matches and throws when more than one entry does.
	 * That is why each test uses a rule of its own.
	 */
	private static SearchResultEntry policyWithRule(String rule) throws Exception {
		return TestDirectory.start().searchForEntry(TestDirectory.BASE, SearchScope.SUB, Filter.createANDFilter(
				Filter.createEqualityFilter("objectclass", "erIdentityPolicy"),
				Filter.createEqualityFilter("erjavascript", rule)));
	}

	@Test
	public void addedPolicyIsSavedAndListed() throws Exception {
		Browser b = logon();
		// The list request comes before the add screen, as a browser goes.
		b.get("id_policy_main?request_type=0");
		String add = b.get("id_policy_main?request_type=1");
		assertEquals(200, b.status);
		assertTrue(add, add.indexOf("&gt; <b>Add an identity policy</b>") > 0);
		assertTrue(add, add.indexOf("name=\"policy.data.erpolicyitemname\" type=\"text\"") > 0);

		String rule = "return subject.getProperty(\"uid\")[0];";
		// The save answers with the list it returns to.
		String list = b.get(form("4", "Uid policy", rule));
		assertEquals(200, b.status);
		// saved in the directory with its rule, and the list it returns to shows it
		SearchResultEntry policy = policyWithRule(rule);
		assertNotNull(policy);
		assertEquals("Uid policy", policy.getAttributeValue("erpolicyitemname"));
		// The name is searched only after the first table, so a mention in the heading or a
		// message does not count.
		assertTrue(list, list.indexOf(">Uid policy", list.indexOf("<table")) > 0);
	}

	@Test
	public void modifiedPolicyKeepsItsName() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		b.get("id_policy_main?request_type=1");
		String rule = "return \"kept\";";
		// the ITIM service alone (one policy a target)
		String fields = "id_policy_main?formPresent=true&policy.data.eruserclass=Person&policy.data.erjavascript="
				+ URLEncoder.encode(rule, "UTF-8") + "&multiple.data.targets_name=erglobalid%3D00000000000000000011%2Cou%3Dservices%2C"
				+ "erglobalid%3D00000000000000000000%2Cou%3Denrole%2Cdc%3Dcom&policy.data.erpolicyitemname=";
		b.get(fields + "Kept&request_type=4");
		String dn = policyWithRule(rule).getDN();
		// the list's link to the policy, then its Submit with the name as the modify screen holds it
		String page = b.post("id_policy_main", new String[] {"target_dn", dn, "operation", "2", "destination", "id_policy_main"});
		// The name is taken as the modify screen renders it and URL-encoded again, so the test
		// sees whether it round-trips unchanged.
		Matcher name = Pattern.compile("name=\"policy.data.erpolicyitemname\" type=\"text\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(page, name.find());
		b.get(fields + URLEncoder.encode(name.group(1), "UTF-8") + "&request_type=5&target_dn=" + URLEncoder.encode(dn, "UTF-8"));
		assertEquals("Kept", policyWithRule(rule).getAttributeValue("erpolicyitemname"));
	}

	@Test
	public void policyThatTheSessionsListDoesNotHoldIsNotFound() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		b.get("id_policy_main?request_type=1");
		String rule = "return \"elsewhere\";";
		b.get("id_policy_main?request_type=4&formPresent=true&policy.data.erpolicyitemname=Elsewhere&policy.data.eruserclass=Person"
				+ "&policy.data.erjavascript=" + URLEncoder.encode(rule, "UTF-8") + "&multiple.policy.data.targets_type=DSMLInfo");
		String dn = URLEncoder.encode(policyWithRule(rule).getDN(), "UTF-8");
		// another logon opens the policy by its DN, its list not shown there
		String page = logon().get("id_policy_main?request_type=2&target_dn=" + dn);
		assertTrue(page, page.indexOf("The policy was not found.") > 0);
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

	@Test
	public void serviceTypesPickedOnTheirScreenAreAppliedAndSaved() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		b.get("id_policy_main?request_type=1");
		String rule = "return \"typed\";";
		String fields = "&policy.data.erpolicyitemname=Typed&policy.data.eruserclass=Person&policy.data.erjavascript="
				+ URLEncoder.encode(rule, "UTF-8");
		String types = b.get("id_policy_main?formPresent=true&request_type=12&tab_index=1" + fields);
		// the Apply posts the page as its links do (addServices chooses the pick list's options), request type 9
		assertTrue(types, types.indexOf("addServices(document.forms['body'],'','id_policy_main','','9'") > 0);
		// fromservicetypes is left empty. fields starts with '&', which closes it.
		String services = b.get("id_policy_main?formPresent=true&request_type=9&tab_index=1&fromservicetypes="
				+ fields + "&multiple.policy.data.targets_type=ITIMService");
		assertEquals(200, b.status);
		assertTrue(services, services.indexOf("name=\"multiple.policy.data.targets_type\" type=\"hidden\" value=\"ITIMService\"") > 0);
		b.get("id_policy_main?formPresent=true&request_type=4&tab_index=2" + fields + "&multiple.policy.data.targets_type=ITIMService");
		// The target is stored as "0;ITIMService" for the one type picked.
		assertEquals("0;ITIMService", policyWithRule(rule).getAttributeValue("erpolicytarget"));
	}

	@Test
	public void submitRightAfterApplyAddsTheNewPolicy() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		b.get("id_policy_main?request_type=1");
		String rule = "return \"applied\";";
		String fields = "id_policy_main?formPresent=true&tab_index=1&policy.data.erpolicyitemname=Applied&policy.data.eruserclass=Person"
				+ "&policy.data.erjavascript=" + URLEncoder.encode(rule, "UTF-8") + "&multiple.policy.data.targets_type=DSML2Service";
		// Apply changes (request type 6, no DN yet): still the add's page; then the Submit with the request type its page carries
		String applied = b.get(fields + "&request_type=6");
		assertTrue(applied, applied.indexOf("<b>Add an identity policy") > 0);
		// The request type is read from the page rather than fixed, since the page carries the one
		// its Submit uses.
		Matcher type = Pattern.compile("name=\"request_type\" type=\"hidden\" value=\"(\\d+)\"").matcher(applied);
		assertTrue(type.find());
		b.get(fields + "&request_type=" + type.group(1));
		assertEquals("Applied", policyWithRule(rule).getAttributeValue("erpolicyitemname"));
	}

	@Test
	public void deleteConfirmationCancelShowsTheLabelOfItsImage() throws Exception {
		Browser b = logon();
		b.get("id_policy_main?request_type=0");
		b.get("id_policy_main?request_type=1");
		// a policy of its own service type (one policy a target)
		String list = b.get("id_policy_main?request_type=4&formPresent=true&policy.data.erpolicyitemname=Deleted"
				+ "&policy.data.eruserclass=Person&policy.data.erjavascript=x&multiple.policy.data.targets_type=HostedService");
		// Group 1 is the first checkbox's name and group 2 its value. They are posted back as a
		// checked box.
		Matcher box = Pattern.compile("<input name=\"(id_policy_list_\\d+)\" type=\"checkbox\" value=\"([^\"]*)\"").matcher(list);
		assertTrue(list, box.find());
		String page = b.get("id_policy_main?request_type=3&" + box.group(1) + "=" + URLEncoder.encode(box.group(2), "UTF-8"));
		assertEquals(200, b.status);
		// its Cancel has no text of its own: the label of its image (buttoncancel)
		assertTrue(page, page.indexOf("{ abort(document.forms['body'],'id_policy_list') }\" value=\"Cancel\" type=\"button\"") > 0);
	}
}
