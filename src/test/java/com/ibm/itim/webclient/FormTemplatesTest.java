package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.webclient.WebClientTest.Browser;
import com.unboundid.ldap.sdk.SearchScope;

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

	@Test
	public void organizationAddedFromTheTreesRootOpensItsFormAndIsAdded() throws Exception {
		Browser admin = WebClientTest.newAdmin();
		// the organization list's Add: the form of an organization in the tenant, the list's container
		String form = admin.post("formviewer", new String[] {"operation", "add", "container_dn", "ou=enrole,dc=com",
				"container_type", "Tenant", "target_type", "Organization", "object_profile", "Organization",
				"target", "org_mgr", "destination", "org_mgr"});
		assertTrue(form, form.indexOf(">Organization name") > 0);
		WebClientTest.submitBodyForm(admin, form, new String[] {"data.o", "Tree Root Org"});
		assertEquals(1, TestDirectory.start().search("ou=enrole,dc=com", SearchScope.ONE, "(o=Tree Root Org)").getEntryCount());
	}

	@Test
	public void businessPartnerUnitAndSecurityDomainFormsShowLabels() throws Exception {
		Browser admin = WebClientTest.newAdmin();
		String[] profiles = {"BPOrganization", "BusinessPartnerOrganization", "SecurityDomain", "SecurityDomain"};
		for (int i = 0; i < profiles.length; i += 2) {
			String form = admin.post("formviewer", new String[] {"operation", "add", "container_dn", "erglobalid=00000000000000000000,ou=enrole,dc=com",
					"container_type", "Organization", "target_type", profiles[i + 1], "object_profile", profiles[i],
					"target", "bu_mgr", "destination", "bu_mgr"});
			assertTrue(form, form.indexOf(">Organizational unit name") > 0 && form.indexOf(">Description") > 0);
			assertTrue(form, form.indexOf("businesscategory") < 0);
		}
	}
}
