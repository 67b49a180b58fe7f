package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.test.TestDirectory;

/**
 * Account requests through AccountManager as an API client makes them, logged in as the administrator,
 * on the tenant's "ITIM Service" of ldap/entries.ldif. Starts the test directory; needs PostgreSQL running.
 */
public class AccountRequestTest {

	static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services," + AccountManagerTest.ROOT_ORG;

	static PlatformContext platform;
	static Subject subject;

	@BeforeClass
	public static void login() throws Exception {
		TestDirectory.reset();
		AccountManagerTest.grantEveryone("ITIM for all", ITIM_SERVICE);
		platform = PlatformLoginTest.connectPlatform();
		subject = PlatformLoginTest.login(platform, "itim manager", "secret");
	}

	@AfterClass
	public static void close() throws Exception {
		platform.close();
		TestDirectory.reset();
	}

	static int waitFor(Request request) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		int status;
		while (((status = request.getStatus()) == Request.NOT_STARTED || status == Request.IN_PROCESS)
				&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		return status;
	}

	/** The policy of AccountManagerTest grants everyone the ITIM Service: the workflow has its provider add the account. */
	@Test
	public void requestedAccountIsCreatedOnTheService() throws Exception {
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		ServiceMO service = new ServiceMO(platform, subject, new DistinguishedName(ITIM_SERVICE));
		AccountManager manager = new AccountManager(platform, subject);
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "jdoe"));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createAccount(admin, service, account, null)));
		Collection found = manager.getAccounts(service, "jdoe");
		assertEquals(1, found.size());
	}

	/** No provisioning policy entitles the person to the service: the request is refused before any workflow. */
	@Test
	public void accountOnServiceNoPolicyGrantsIsRefused() throws Exception {
		String other = "erglobalid=00000000000000000303,ou=services," + AccountManagerTest.ROOT_ORG;
		TestDirectory.start().add("dn: " + other, "objectClass: top", "objectClass: erServiceItem",
				"objectClass: erManagedItem", "objectClass: erITIMService", "erglobalid: 00000000000000000303",
				"erparent: " + AccountManagerTest.ROOT_ORG, "erservicename: Other ITIM");
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "nopolicy"));
		try {
			new AccountManager(platform, subject).createAccount(admin,
					new ServiceMO(platform, subject, new DistinguishedName(other)), account, null);
			fail("an account was requested without any policy");
		} catch (ApplicationException e) {
			// the client re-wraps the bean's exception by its message: the text with its tokens
			assertTrue(e.getMessageId(), e.getMessageId().startsWith("No provisioning policy entitles ")
					&& e.getMessageId().endsWith(" to an account on Other ITIM."));
		}
	}
}
