package com.ibm.itim.webclient.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * The system role list of the organization as a browser reaches it in the running web application,
 * logged on as the administrator.
 */
public class SystemRoleListTest {

	/**
	 * The organization DN that the role DNs below are built on.
	 */
	private static final String ORG_DN = "erglobalid=00000000000000000000,ou=enrole,dc=com";
	private static final String ROLE_DN = "erglobalid=00000000000000000001,ou=sysRoles," + ORG_DN;
	private static final String OTHER_ADMIN_ROLE_DN = "erglobalid=00000000000000000002,ou=sysRoles," + ORG_DN;
	private static final String ADMIN_ACCOUNT_DN = "eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com";

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	/**
	 * The test changes directory entries that other tests share, so the directory is reset after
	 * each test.
	 */
	@After
	public void restore() throws Exception {
		TestDirectory.reset();
	}

	@Test
	public void organizationListsItsSystemRoles() throws Exception {
		// the list leaves out administrators' roles (category 3): "ITIM Administrators" is made a role of
		// another category, the administrator keeps category 3 through a second role of the organization
		InMemoryDirectoryServer directory = TestDirectory.start();
		// All changes are made before the logon, so the session and the list read them.
		directory.add("dn: " + OTHER_ADMIN_ROLE_DN, "objectClass: top", "objectClass: erSystemRole",
				"objectClass: erManagedItem", "erparent: " + ORG_DN, "errolename: Administrators", "ersystemrolecategory: 3");
		// The administrator keeps a category 3 role before ROLE_DN loses that category.
		directory.modify(ADMIN_ACCOUNT_DN, new Modification(ModificationType.ADD, "erroles", OTHER_ADMIN_ROLE_DN));
		directory.modify(ROLE_DN, new Modification(ModificationType.REPLACE, "ersystemrolecategory", "1"));

		Browser b = WebClientTest.newAdmin();
		b.get("my_orgtree?UIContext=myOrganization");
		String page = b.get("system_role_list?UIContext=myOrganization");
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("<p class=\"cue\">Select a group to change it, or add a group.</p>") > 0);
		// The link passes ROLE_DN to system_role_disp for modify, under the role's own name.
		assertTrue(page, page.indexOf("'system_role_disp','" + ROLE_DN + "','modify')\">ITIM Administrators</a>") > 0);
		// The category 3 role added above must be left out of the list.
		assertTrue(page, page.indexOf(">Administrators</a>") < 0);
	}
}
