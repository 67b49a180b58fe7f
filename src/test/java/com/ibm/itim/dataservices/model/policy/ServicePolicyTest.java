package com.ibm.itim.dataservices.model.policy;

import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.Test;

/** The targets of a policy, as the policy screens add and remove them before the policy is saved. */
public class ServicePolicyTest {

	@Test
	public void removingATargetNotInTheListAnswersFalse() {
		IdentityPolicy policy = new IdentityPolicy("Ids", "Ids", "", "", true, ScopedPolicy.SUBTREE_SCOPE,
				Collections.singletonList(new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, "erglobalid=1,ou=services,ou=enrole,dc=com")), "", "Person");
		assertFalse(policy.removeTarget(new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, "erglobalid=2,ou=services,ou=enrole,dc=com")));
	}
}
