package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import javax.security.auth.login.FailedLoginException;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;

/**
 * A user changes the password of his own account through SelfPasswordManager, as the login page does.
 * Starts the test directory; needs PostgreSQL running.
 */
public class SelfPasswordManagerTest extends AdministratorSession {

	@Test
	public void changedPasswordLogsIn() throws Exception {
		assertEquals(Request.SUCCEEDED, waitFor(new SelfPasswordManager(platform).changePassword("itim manager", "secret", "n3wSecret")));
		assertNotNull(PlatformLoginTest.login(platform, "itim manager", "n3wSecret"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		try {
			new SelfPasswordManager(platform).changePassword("itim manager", "wrong", "n3wSecret");
			fail("changed a password without the old one");
		} catch (FailedLoginException e) {
		}
	}
}
