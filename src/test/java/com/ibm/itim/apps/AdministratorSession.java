package com.ibm.itim.apps;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EncryptionManager;
import com.unboundid.ldap.sdk.Entry;

/**
 * The application API as a client of its tests uses it: the directory put back as loaded, the platform
 * connected and the administrator `itim manager` logged in once for the class (needs MariaDB running).
 */
public abstract class AdministratorSession {

	protected static PlatformContext platform;
	protected static Subject subject;

	@BeforeClass
	public static void login() throws Exception {
		TestDirectory.reset();
		platform = PlatformLoginTest.connectPlatform();
		subject = PlatformLoginTest.login(platform, "itim manager", "secret");
	}

	@AfterClass
	public static void close() throws Exception {
		platform.close();
		TestDirectory.reset();
	}

	static final String PLAIN_PERSON = "erglobalid=00000000000000000201,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";
	static final String PLAIN_ACCOUNT = "eruid=joe,ou=systemUser,ou=itim,ou=enrole,dc=com";

	/** Adds the person Joe Plain with the account `joe` (password `joepass`), which holds no rights. */
	public static void addPlainUser() throws Exception {
		TestDirectory.start().add("dn: " + PLAIN_PERSON, "objectClass: top", "objectClass: erPersonItem",
				"objectClass: erManagedItem", "erglobalid: 00000000000000000201",
				"erparent: erglobalid=00000000000000000000,ou=enrole,dc=com", "cn: Joe Plain", "sn: Plain");
		Entry account = new Entry(PLAIN_ACCOUNT);
		account.addAttribute("objectClass", "top", "erAccountItem", "erSystemUser");
		account.addAttribute("eruid", "joe");
		account.addAttribute("owner", PLAIN_PERSON);
		account.addAttribute("erpassword", EncryptionManager.getInstance().hash("joepass"));
		TestDirectory.start().add(account);
	}

	public static void removePlainUser() throws Exception {
		TestDirectory.start().delete(PLAIN_ACCOUNT);
		TestDirectory.start().delete(PLAIN_PERSON);
	}

	/** The request's status once it has ended (or after 30 s). */
	public static int waitFor(Request request) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		int status;
		while (((status = request.getStatus()) == Request.NOT_STARTED || status == Request.IN_PROCESS)
				&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		return status;
	}
}
