package com.ibm.itim.apps.ejb.request;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.unboundid.ldap.sdk.Entry;

/**
 * The request search bean's count of a user's work items, as the home page asks it (needs MariaDB running).
 */
public class RequestSearchManagerTest extends AdministratorSession {

	/** A user without administrator rights does not get another user's count. */
	@Test
	public void plainUserGetsNoOtherUsersCount() throws Exception {
		String owner = "erglobalid=00000000000000000201,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";
		TestDirectory.start().add("dn: " + owner, "objectClass: top", "objectClass: erPersonItem",
				"objectClass: erManagedItem", "erglobalid: 00000000000000000201",
				"erparent: erglobalid=00000000000000000000,ou=enrole,dc=com", "cn: Joe Plain", "sn: Plain");
		Entry account = new Entry("eruid=joe,ou=systemUser,ou=itim,ou=enrole,dc=com");
		account.addAttribute("objectClass", "top", "erAccountItem", "erSystemUser");
		account.addAttribute("eruid", "joe");
		account.addAttribute("owner", owner);
		account.addAttribute("erpassword", EncryptionManager.getInstance().hash("joepass"));
		TestDirectory.start().add(account);
		RequestSearchManager manager = ((RequestSearchManagerHome) EJBFactory.getHome("enroleejb.RequestSearchManagerHome", RequestSearchManagerHome.class)).create();
		try {
			manager.getNumWorks(AuthenticationObjectExtractor.getAuthenticationObject(PlatformLoginTest.login(platform, "joe", "joepass")),
					new DistinguishedName("eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com"));
			fail("a plain user got the administrator's count");
		} catch (EnroleAuthorizationException e) {
		} finally {
			TestDirectory.start().delete(account.getDN());
			TestDirectory.start().delete(owner);
		}
	}
}
