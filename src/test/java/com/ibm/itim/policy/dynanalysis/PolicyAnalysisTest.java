package com.ibm.itim.policy.dynanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

/**
 * The policy analysis' own pieces, without directory: its error sets, the comparison of two versions
 * of a provisioning policy and the ordering of services by their prerequisites.
 */
public class PolicyAnalysisTest {

	static ProvisioningPolicy policy(int entitlementType) {
		ProvisioningPolicy policy = new ProvisioningPolicy(new DistinguishedName("erglobalid=1,ou=policies,ou=org,dc=com"),
				"p", new AttributeValues());
		policy.setEntitlements(Collections.singletonList(
				new Entitlement(entitlementType, new ServiceTarget(ServiceTarget.TYPE_ALL, "*"), null, null)));
		return policy;
	}

	@Test
	public void errorsGoToTheSetOfTheirType() {
		AnalysisErrors errors = new AnalysisErrors();
		EntityError entityError = new EntityError();
		errors.addError(entityError);
		errors.addError(new AnalysisError());
		AnalysisErrors merged = new AnalysisErrors();
		merged.add(errors);
		assertEquals(Collections.singleton(entityError), merged.getEntityErrors());
		assertEquals(1, merged.getOtherErrors().size());
		assertTrue(merged.getScriptErrors().isEmpty());
	}

	@Test
	public void modifiedAllServicesEntitlementIsAChange() throws Exception {
		PolicyChanges changes = new PolicyComparator(null, IPolicyActions.MODIFY).getChanges(policy(0), policy(1));
		assertEquals(Collections.singleton(new ServiceTarget(ServiceTarget.TYPE_ALL, "*")), changes.getModifiedTargets());
	}
}
