package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.policy.ProvisioningPolicyManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.apps.policy.Entitlement;
import com.ibm.itim.apps.policy.Membership;
import com.ibm.itim.apps.policy.ProvisioningParameters;
import com.ibm.itim.apps.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.apps.policy.ServiceTarget;
import com.ibm.itim.test.TestDirectory;

/**
 * ProvisioningPolicyManager as an API client calls it, logged in as the administrator: the policy add runs
 * as the shipped system process "PA". Starts the test directory; needs PostgreSQL running.
 */
public class ProvisioningPolicyManagerTest {

	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");
	static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services," + ROOT_ORG;

	static PlatformContext platform;
	static Subject subject;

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

	@Test
	public void addedPolicyIsStoredByItsWorkflow() throws Exception {
		Entitlement entitlement = new Entitlement(0, new ServiceTarget(1, ITIM_SERVICE), new ProvisioningParameters(), null);
		ProvisioningPolicy policy = new ProvisioningPolicy("Everyone", "Everyone", "", "", true, ScopedPolicy.SUBTREE_SCOPE,
				1, Collections.singletonList(new Membership(2, null)), Collections.singletonList(entitlement));
		ProvisioningPolicyManager manager = new ProvisioningPolicyManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		Request request = manager.createPolicy(root, policy, null);
		long end = System.currentTimeMillis() + 30000;
		int status;
		while ((status = request.getStatus()) != Request.SUCCEEDED && status != Request.FAILED
				&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(Request.SUCCEEDED, status);
		assertEquals(1, manager.getPolicies(root, "Everyone").size());
	}
}
