package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import javax.security.auth.login.FailedLoginException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.test.TestDirectory;

/**
 * A user changes the password of his own account through SelfPasswordManager, as the login page does.
 * Starts the test directory; needs PostgreSQL running.
 */
public class SelfPasswordManagerTest {

	static PlatformContext platform;

	@BeforeClass
	public static void connect() throws Exception {
		TestDirectory.reset();
		platform = PlatformLoginTest.connectPlatform();
	}

	@AfterClass
	public static void close() throws Exception {
		platform.close();
		TestDirectory.reset();
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		Request request = new SelfPasswordManager(platform).changePassword("itim manager", "secret", "n3wSecret");
		long end = System.currentTimeMillis() + 20000;
		int status;
		while (((status = request.getStatus()) == Request.NOT_STARTED || status == Request.IN_PROCESS)
				&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(Request.SUCCEEDED, status);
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
