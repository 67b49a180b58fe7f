/*
 * Tests two uses of PasswordManager: an administrator changing a person's account password, and a
 * person listing their own password accounts. The first test lists the administrator person's
 * accounts, changes their password through a request, and proves the change by logging in with the
 * new password. The second test adds a person and a system user account it owns straight into the
 * test directory, logs in as that user, and lists the accounts with that user's own Subject. After
 * the first test, the "itim manager" login takes the new password.
 */
package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collection;

import javax.security.auth.Subject;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EncryptionManager;

/**
 * The administrator changes the password of a person's accounts through PasswordManager; a person lists the own accounts.
 * Starts the test directory; needs MariaDB running.
 */
public class PasswordManagerTest extends AdministratorSession {

	/**
	 * The shipped administrator person under the root organization, whose password accounts the
	 * first test changes.
	 */
	static final String ADMIN_PERSON = "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";

	@Test
	public void changedPasswordOfPersonsAccountLogsIn() throws Exception {
		PasswordManager manager = new PasswordManager(platform, subject);
		// Exactly one password account is expected, and it must be the one behind the "itim
		// manager" login, since that login works with the new password afterwards.
		Collection accounts = manager.getPasswordAccounts(new PersonMO(platform, subject, new DistinguishedName(ADMIN_PERSON)));
		assertEquals(1, accounts.size());
		// The change is a request; the new password is tried only once waitFor has reported
		// SUCCEEDED.
		assertEquals(Request.SUCCEEDED, waitFor(manager.changePassword(accounts, "n3wSecret", null, false)));
		// A non-null Subject means the new password authenticated.
		assertNotNull(PlatformLoginTest.login(platform, "itim manager", "n3wSecret"));
	}

	/** A person logged on with the own account: the shipped access item lets the person change its password. */
	@Test
	public void personGetsTheOwnAccountToChangeThePassword() throws Exception {
		// A fresh person with its own global id, parented by the root organization.
		String person = "erglobalid=00000000000000000901,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";
		TestDirectory.start().add("dn: " + person, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
				"objectClass: inetOrgPerson", "objectClass: erPersonItem", "objectClass: erManagedItem", "erglobalid: 00000000000000000901",
				"erparent: erglobalid=00000000000000000000,ou=enrole,dc=com", "cn: Own Example", "sn: Example", "erpersonstatus: 0");
		// A system user account owned by that person on the ITIM service; erpassword holds the
		// EncryptionManager hash of "initial1" turned into a UTF-8 string, and the login below
		// presents the plain "initial1".
		TestDirectory.start().add("dn: eruid=own,ou=systemUser,ou=itim,ou=enrole,dc=com", "objectClass: top", "objectClass: erAccountItem",
				"objectClass: erSystemUser", "eruid: own", "owner: " + person, "eraccountstatus: 0",
				"erservice: erglobalid=00000000000000000011,ou=services,erglobalid=00000000000000000000,ou=enrole,dc=com",
				"erpassword: " + new String(EncryptionManager.getInstance().hash("initial1"), "UTF-8"));
		Subject own = PlatformLoginTest.login(platform, "own", "initial1");
		// The listing runs with the person's own Subject, not the administrator's, and should find
		// only the account just added.
		Collection accounts = new PasswordManager(platform, own).getPasswordAccounts(new PersonMO(platform, own, new DistinguishedName(person)));
		assertEquals(1, accounts.size());
	}
}
