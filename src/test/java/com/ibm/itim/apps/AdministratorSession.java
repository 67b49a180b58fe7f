package com.ibm.itim.apps;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.ibm.itim.test.TestDirectory;

/**
 * The application API as a client of its tests uses it: the directory put back as loaded, the platform
 * connected and the administrator `itim manager` logged in once for the class (needs MariaDB running).
 */
public abstract class AdministratorSession {

	protected static PlatformContext platform;
	protected static Subject subject;

	@BeforeClass
	public static void login() throws Exception {
		// Reset before login so that changes left by an earlier class cannot break the
		// administrator's login.
		TestDirectory.reset();
		platform = PlatformLoginTest.connectPlatform();
		subject = PlatformLoginTest.login(platform, "itim manager", "secret");
	}

	@AfterClass
	public static void close() throws Exception {
		platform.close();
		// Reset again after closing so that the next class starts from the directory as loaded.
		TestDirectory.reset();
	}

	/** The request's status once it has ended (or after 30 s). */
	public static int waitFor(Request request) throws Exception {
		// After 30 s the loop gives up and returns the unfinished status, so a caller's SUCCEEDED
		// check fails instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		int status;
		while (((status = request.getStatus()) == Request.NOT_STARTED || status == Request.IN_PROCESS)
				&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		return status;
	}
}
