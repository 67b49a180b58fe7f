package com.ibm.itim.apps.ejb.request;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.EJBFactory;

/**
 * The request search bean's count of a user's work items, as the home page asks it (needs MariaDB running).
 */
public class RequestSearchManagerTest extends AdministratorSession {

	/** A user without administrator rights does not get another user's count. */
	@Test
	public void plainUserGetsNoOtherUsersCount() throws Exception {
		addPlainUser();
		RequestSearchManager manager = ((RequestSearchManagerHome) EJBFactory.getHome("enroleejb.RequestSearchManagerHome", RequestSearchManagerHome.class)).create();
		try {
			manager.getNumWorks(AuthenticationObjectExtractor.getAuthenticationObject(PlatformLoginTest.login(platform, "joe", "joepass")),
					new DistinguishedName("eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com"));
			fail("a plain user got the administrator's count");
		} catch (EnroleAuthorizationException e) {
		} finally {
			removePlainUser();
		}
	}
}
