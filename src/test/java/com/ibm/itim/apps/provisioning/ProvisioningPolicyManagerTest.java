package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.policy.ProvisioningPolicyMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.apps.policy.Entitlement;
import com.ibm.itim.apps.policy.Membership;
import com.ibm.itim.apps.policy.ProvisioningParameters;
import com.ibm.itim.apps.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.apps.policy.ServiceTarget;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDBConstants;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;

/**
 * ProvisioningPolicyManager as an API client calls it, logged in as the administrator: the policy add,
 * modify and remove run as the shipped system processes "PA", "PC" and "PD"; the stored policy opens and is
 * modified through the application API, as the web client's policy screens do. Starts the test directory;
 * needs MariaDB running.
 */
public class ProvisioningPolicyManagerTest extends AdministratorSession {

	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");
	static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services," + ROOT_ORG;

	@Test
	public void policyIsAddedModifiedAndRemovedByItsWorkflows() throws Exception {
		Entitlement entitlement = new Entitlement(0, new ServiceTarget(1, ITIM_SERVICE), new ProvisioningParameters(), null);
		// Scoped to the subtree of the root organization, so the policy covers every person of the
		// tenant.
		ProvisioningPolicy policy = new ProvisioningPolicy("Everyone", "Everyone", "", "", true, ScopedPolicy.SUBTREE_SCOPE,
				1, Collections.singletonList(new Membership(2, null)), Collections.singletonList(entitlement));
		ProvisioningPolicyManager manager = new ProvisioningPolicyManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		// The create runs as a workflow, so only the finished request proves the policy was
		// stored.
		assertEquals(Request.SUCCEEDED, waitFor(manager.createPolicy(root, policy, null)));
		// Looked up by name, so a policy called "Everyone" left behind by an earlier run would
		// make this count 2.
		assertEquals(1, manager.getPolicies(root, "Everyone").size());

		// The DN is assigned when the policy is created, so it is read back from the search.
		DistinguishedName dn = ((ProvisioningPolicy) manager.getPolicies(root, "Everyone").iterator().next()).getDistinguishedName();
		// Opened through the managed object, as the policy screens open it.
		ProvisioningPolicy stored = new ProvisioningPolicyMO(platform, subject, dn).getData();
		assertEquals("Everyone", stored.getName());
		assertEquals(1, stored.getEntitlements().size());
		stored.setCaption("All people");
		stored.setDescription("changed");
		// The modify sends the whole stored policy back, with only caption and description
		// changed.
		assertEquals(Request.SUCCEEDED, waitFor(manager.modifyPolicy(root, stored, null)));
		assertEquals("All people", ((ProvisioningPolicy) manager.getPolicies(root, "Everyone").iterator().next()).getCaption());
		// Read anew through the managed object, so the check does not rest on the list search
		// above.
		assertEquals("changed", new ProvisioningPolicyMO(platform, subject, dn).getData().getDescription());

		// the removal's process ends once the analysis of the policy's people (all people of the tenant) has run
		assertEquals(Request.SUCCEEDED, waitFor(manager.deletePolicy(root, dn, null)));
		// Nothing remains under the name once the removal's process has ended.
		assertEquals(0, manager.getPolicies(root, "Everyone").size());
	}

	/** The enforcement analysis of an added policy counts its started workers, so it ends complete (status 4). */
	@Test
	public void addedPolicysAnalysisEndsComplete() throws Exception {
		// Drawn before the create, so the query below skips any analysis with a lower id left from
		// an earlier run.
		long before = GUIDGenerator.gInstance().guid();
		ProvisioningPolicy policy = new ProvisioningPolicy("Analyzed", "Analyzed", "", "", true, ScopedPolicy.SUBTREE_SCOPE, 1,
				Collections.singletonList(new Membership(2, null)), Collections.singletonList(
				new Entitlement(0, new ServiceTarget(1, ITIM_SERVICE), new ProvisioningParameters(), null)));
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		ProvisioningPolicyManager manager = new ProvisioningPolicyManager(platform, subject);
		assertEquals(Request.SUCCEEDED, waitFor(manager.createPolicy(root, policy, null)));
		PolicyAnalysisDAO analysis;
		// the analysis table as the program names it (database.db.owner of the settings)
		try (Connection c = DBConnectionManager.getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT ANALYSIS_ID FROM " + PolicyAnalysisDBConstants.POLICY_ANALYSIS_TBL_NAME
						+ " WHERE CONTEXT = 1 AND CAST(ANALYSIS_ID AS UNSIGNED) > ?")) {
			ps.setLong(1, before);
			ResultSet rs = ps.executeQuery();
			rs.next();
			analysis = new PolicyAnalysisDAO(rs.getString(1));
		}
		// The analysis runs after the request has ended. The loop polls every 200 ms for at most
		// 10000 ms, about 50 checks.
		for (long end = System.currentTimeMillis() + 10000; analysis.getState().getState() != 4 && System.currentTimeMillis() < end; )
			Thread.sleep(200);
		assertEquals(4, analysis.getState().getState());
		// removed again, so the class's other policy is the only one granting everyone the service
		DistinguishedName dn = ((ProvisioningPolicy) manager.getPolicies(root, "Analyzed").iterator().next()).getDistinguishedName();
		assertEquals(Request.SUCCEEDED, waitFor(manager.deletePolicy(root, dn, null)));
	}
}
