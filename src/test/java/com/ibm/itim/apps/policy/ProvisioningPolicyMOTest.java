package com.ibm.itim.apps.policy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.provisioning.AccountManagerTest;
import com.ibm.itim.apps.provisioning.AccountRequestTest;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * An existing provisioning policy opened and modified through the application API, as the web
 * client's policy screens do, logged in as the administrator. Starts the test directory; needs PostgreSQL running.
 */
public class ProvisioningPolicyMOTest extends AdministratorSession {

	@Test
	public void existingPolicyOpensAndIsModified() throws Exception {
		DistinguishedName dn = AccountManagerTest.grantEveryone("ITIM for all", AccountRequestTest.ITIM_SERVICE);
		ProvisioningPolicy policy = new ProvisioningPolicyMO(platform, subject, dn).getData();
		assertEquals("ITIM for all", policy.getName());
		assertEquals(1, policy.getEntitlements().size());
		policy.setDescription("changed");
		OrganizationalContainerMO org = new OrganizationalContainerMO(platform, subject,
				new DistinguishedName(AccountManagerTest.ROOT_ORG));
		Request request = new ProvisioningPolicyManager(platform, subject).modifyPolicy(org, policy, null);
		assertEquals(Request.SUCCEEDED, AccountRequestTest.waitFor(request));
		assertEquals("changed", new ProvisioningPolicyMO(platform, subject, dn).getData().getDescription());
	}
}
