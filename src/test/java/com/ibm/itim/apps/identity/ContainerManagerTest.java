/*
 * Creates containers under the root organization through ContainerManager and inspects the managed
 * object it returns. One test builds an organization from a single "o" attribute and the other
 * builds a unit from a single "ou" attribute. Both tests wrap PersonManagerTest.ROOT_ORG as the
 * parent and use the platform and subject set up by AdministratorSession.
 */
package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;

/**
 * ContainerManager as an API client calls it, logged in as the administrator `itim manager`.
 * Starts the test directory; needs MariaDB running.
 */
public class ContainerManagerTest extends AdministratorSession {

	@Test
	public void newOrganizationGetsTheDefaultAccessRights() throws Exception {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("o", "Branch"));
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, PersonManagerTest.ROOT_ORG);
		OrganizationalContainerMO org = new ContainerManager(platform, subject).createContainer(root, new Organization(attrs));
		Collection rights = org.getData().getAccessRights();
		// The new organization must carry exactly one access right.
		assertEquals(1, rights.size());
		// The right is an XML string. indexOf greater than 0 requires the domainAdmin element to
		// appear after its first character. The rights are passed as the failure message so a
		// mismatch shows what was stored.
		assertTrue(rights.toString(), ((String) rights.iterator().next()).indexOf("<domainAdmin/>") > 0);
	}

	/** An organizational unit with no supervisor assigned has none. */
	@Test
	public void unitWithoutSupervisorHasNone() throws Exception {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("ou", "Unsupervised"));
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, PersonManagerTest.ROOT_ORG);
		// Passes if the unit returned by createContainer reports null as its supervisor.
		assertNull(new ContainerManager(platform, subject).createContainer(root, new OrganizationalUnit(attrs)).getSupervisor());
	}
}
