package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.test.TestDirectory;

/**
 * ContainerManager as an API client calls it, logged in as the administrator `itim manager`.
 * Starts the test directory; needs PostgreSQL running.
 */
public class ContainerManagerTest {

	static PlatformContext platform;
	static Subject subject;

	@BeforeClass
	public static void login() throws Exception {
		TestDirectory.reset();
		platform = PlatformLoginTest.connectPlatform();
		subject = PlatformLoginTest.login(platform, "itim manager", "secret");
	}

	@AfterClass
	public static void close() {
		platform.close();
	}

	@Test
	public void newOrganizationGetsTheDefaultAccessRights() throws Exception {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("o", "Branch"));
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, PersonManagerTest.ROOT_ORG);
		OrganizationalContainerMO org = new ContainerManager(platform, subject).createContainer(root, new Organization(attrs));
		Collection rights = org.getData().getAccessRights();
		assertEquals(1, rights.size());
		assertTrue(rights.toString(), ((String) rights.iterator().next()).indexOf("<domainAdmin/>") > 0);
	}
}
