package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;

/**
 * RoleMO as the web client's role screens call it, logged in as the administrator `itim manager`.
 * Starts the test directory; needs MariaDB running.
 */
public class RoleMOTest extends AdministratorSession {

	@Test
	public void roleWithAMemberIsRefusedByItsCode() throws Exception {
		// A new role under the root organization with its own global ID.
		String role = "erglobalid=00000000000000000401,ou=roles," + PersonManagerTest.ROOT_ORG;
		TestDirectory.start().add("dn: " + role, "objectClass: top", "objectClass: erRole",
				"objectClass: erManagedItem", "erglobalid: 00000000000000000401",
				"erparent: " + PersonManagerTest.ROOT_ORG, "errolename: Crew");
		// Adding the role to erroles of a person already in the loaded directory makes that person
		// a member, which is what blocks the removal.
		TestDirectory.start().modify("dn: erglobalid=00000000000000000007,ou=0,ou=people," + PersonManagerTest.ROOT_ORG,
				"changetype: modify", "add: erroles", "erroles: " + role);
		try {
			// remove has to throw before any request is returned.
			new RoleMO(platform, subject, new DistinguishedName(role)).remove(null);
			fail("a role with a member was removed");
		} catch (ApplicationException e) {
			// the code that the role screens compare to list the roles not deleted, through RoleMO's re-wrap
			assertEquals("com.ibm.itim.apps.ejb.role.MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY", e.getErrorCode());
		}
	}
}
