package com.ibm.itim.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.test.TestDirectory;

/**
 * The application API as a client uses it: a platform context, the JAAS login "ITIM" of
 * jaas.config in the data directory. Starts the test directory; needs MariaDB running.
 */
public class PlatformLoginTest {

	static PlatformContext platform;

	@BeforeClass
	public static void connect() throws Exception {
		// Reset first so that a suspension or password change left by another class cannot break
		// the logins here.
		TestDirectory.reset();
		platform = connectPlatform();
	}

	/** A platform context as a client makes it (the build names the JAAS configuration of the data directory). */
	public static PlatformContext connectPlatform() throws Exception {
		Hashtable env = new Hashtable();
		// The factory is named as a class name; the platform URL points at IIOP port 2809 on this
		// machine.
		env.put(InitialPlatformContext.CONTEXT_FACTORY, "com.ibm.itim.apps.impl.PlatformContextFactoryImpl");
		env.put(PlatformContext.PLATFORM_URL, "iiop://localhost:2809");
		return new InitialPlatformContext(env);
	}

	@AfterClass
	public static void close() {
		platform.close();
	}

	static Subject login(String user, String password) throws Exception {
		// Uses the class's shared context, so it works only between connect and close.
		return login(platform, user, password);
	}

	/** Logs in through the JAAS entry "ITIM" and returns the subject. */
	public static Subject login(PlatformContext platform, String user, String password) throws Exception {
		PlatformCallbackHandler handler = new PlatformCallbackHandler(user, password);
		// The handler is given the context before lc.login() runs its callbacks.
		handler.setPlatformContext(platform);
		// "ITIM" must name an entry of the JAAS configuration in use, or the LoginContext
		// constructor throws LoginException.
		LoginContext lc = new LoginContext("ITIM", handler);
		lc.login();
		return lc.getSubject();
	}

	@Test
	public void loginGivesSignedToken() throws Exception {
		AuthenticationObject token = AuthenticationObjectExtractor.getAuthenticationObject(login("itim manager", "secret"));
		assertNotNull(token);
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		try {
			login("itim manager", "wrong");
			fail("logged in with a wrong password");
		} catch (ITIMFailedLoginException e) {
			// Wrong password, unknown user and inactive account each have their own message ID, so
			// each test checks its own.
			assertEquals("com.ibm.itim.authentication.INVALID_PASSWORD", e.getMessageId());
		}
	}

	/** A blank user ID names no user, so the login fails even with a user's password. */
	@Test
	public void blankUserIdFails() throws Exception {
		try {
			login("", "secret");
			fail("logged in without a user ID");
		} catch (ITIMFailedLoginException e) {
			assertEquals("com.ibm.itim.authentication.USER_NOT_FOUND", e.getMessageId());
		}
	}

	@Test
	public void suspendedAccountFails() throws Exception {
		// This changes the account every other test logs in with, so the finally block must reset
		// the directory or later logins fail.
		TestDirectory.start().modify("dn: eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com",
				"changetype: modify", "replace: eraccountstatus", "eraccountstatus: 1");
		try {
			login("itim manager", "secret");
			fail("a suspended account logged in");
		} catch (ITIMFailedLoginException e) {
			assertEquals("com.ibm.itim.authentication.ACCOUNT_NOT_ACTIVE", e.getMessageId());
		} finally {
			TestDirectory.reset();
		}
	}
}
