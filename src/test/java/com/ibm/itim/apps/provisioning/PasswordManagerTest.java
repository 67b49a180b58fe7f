package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collection;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * The administrator changes the password of a person's accounts through PasswordManager.
 * Starts the test directory; needs MariaDB running.
 */
public class PasswordManagerTest extends AdministratorSession {

	static final String ADMIN_PERSON = "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";

	@Test
	public void changedPasswordOfPersonsAccountLogsIn() throws Exception {
		PasswordManager manager = new PasswordManager(platform, subject);
		Collection accounts = manager.getPasswordAccounts(new PersonMO(platform, subject, new DistinguishedName(ADMIN_PERSON)));
		assertEquals(1, accounts.size());
		assertEquals(Request.SUCCEEDED, waitFor(manager.changePassword(accounts, "n3wSecret", null, false)));
		assertNotNull(PlatformLoginTest.login(platform, "itim manager", "n3wSecret"));
	}
}
