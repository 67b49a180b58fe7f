/*
 * Drives the running web application as the administrator, fetching form HTML, editing field
 * values with regex replacements, and posting the form through WebClientTest.submitBodyForm.
 * Results are checked either in the returned page text or directly in the directory entries. Each
 * test uses its own administrator browser, while the web application and directory are started
 * once through the class-level setup.
 */
package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.remoteservices.installation.ServiceProfileLoader;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams;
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
		// The administrator's DN holds commas and equals signs, so it is URL-encoded as a query
		// value.
		String form = admin.get("formviewer?UIContext=search&operation=modify&target_type=Person&target_dn="
				+ URLEncoder.encode(WebClientTest.ADMIN_DN, "UTF-8"));
		// the labels of the attributes, in the template's order
		int full = form.indexOf(">Full name"), last = form.indexOf(">Last name"), mail = form.indexOf(">E-mail address");
		// Because full must be above zero and each later index must be larger, this passes only if
		// all three labels are present and appear in this order.
		assertTrue(form, full > 0 && full < last && last < mail);
		// The person form must not offer the userpassword attribute at all.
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
		// Sets the organization name before submitting, so the add has a name to write.
		WebClientTest.submitBodyForm(admin, form, new String[] {"data.o", "Tree Root Org"});
		// A one-level search under the tenant must find exactly one organization with that name.
		assertEquals(1, TestDirectory.start().search("ou=enrole,dc=com", SearchScope.ONE, "(o=Tree Root Org)").getEntryCount());
	}

	@Test
	public void businessPartnerUnitAndSecurityDomainFormsShowLabels() throws Exception {
		Browser admin = WebClientTest.newAdmin();
		// The array holds pairs of object_profile and target_type, so the loop steps by two;
		// SecurityDomain uses the same name for both.
		String[] profiles = {"BPOrganization", "BusinessPartnerOrganization", "SecurityDomain", "SecurityDomain"};
		for (int i = 0; i < profiles.length; i += 2) {
			String form = admin.post("formviewer", new String[] {"operation", "add", "container_dn", "erglobalid=00000000000000000000,ou=enrole,dc=com",
					"container_type", "Organization", "target_type", profiles[i + 1], "object_profile", profiles[i],
					"target", "bu_mgr", "destination", "bu_mgr"});
			assertTrue(form, form.indexOf(">Organizational unit name") > 0 && form.indexOf(">Description") > 0);
			// The business category attribute must not appear on either form.
			assertTrue(form, form.indexOf("businesscategory") < 0);
		}
	}

	@Test
	public void serviceModifiedWithItsPasswordUntouchedKeepsIt() throws Exception {
		ServiceProfileLoaderParams params = new ServiceProfileLoaderParams();
		params.setProfileName("LdapProfile");
		// Loads the LDAP service profile so the service form can be built for the erLdapService
		// class of the entry added next.
		new ServiceProfileLoader().loadProfile(params);
		String service = "erglobalid=00000000000000000306,ou=services,erglobalid=00000000000000000000,ou=enrole,dc=com";
		// The service entry stores its password as the plain PASSWORD value, so the check
		// afterwards can compare it directly.
		TestDirectory.start().add("dn: " + service, "objectClass: top", "objectClass: erServiceItem", "objectClass: erManagedItem",
				"objectClass: erLdapService", "erglobalid: 00000000000000000306", "erparent: erglobalid=00000000000000000000,ou=enrole,dc=com",
				"erservicename: Directory", "erurl: ldap://localhost:" + TestDirectory.PORT + "/ou=ldapresource,dc=com",
				"erserviceuid: " + TestDirectory.BIND_DN, "erservicepassword: " + TestDirectory.PASSWORD);
		Browser admin = WebClientTest.newAdmin();
		String form = admin.post("formviewer", new String[] {"UIContext", "provisioning", "target", "formviewer", "operation", "modify",
				"target_type", "Service", "target_dn", service, "destination", "service_control"});
		// the name changed, the password's window not opened: the form posts the stored password back
		WebClientTest.submitBodyForm(admin, form.replaceAll("(name=\"data.erservicename\"[^>]*value=\")[^\"]*", "$1Directory service"), new String[0]);
		// The name change was written to the directory.
		assertEquals("Directory service", TestDirectory.start().getEntry(service).getAttributeValue("erservicename"));
		// The password is still the stored value, so the form's posted-back password did not
		// replace it with anything else.
		assertEquals(TestDirectory.PASSWORD, TestDirectory.start().getEntry(service).getAttributeValue("erservicepassword"));
	}
}
