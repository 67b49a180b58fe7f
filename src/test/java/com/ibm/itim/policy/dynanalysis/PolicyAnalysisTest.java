/*
 * Builds its inputs by hand: services with fixed DNs wrapped as entities, and policies with one
 * entitlement to every service. These feed AnalysisErrors' sorting by type, PolicyComparator's
 * change detection and PrerequisiteGraph's cycle status.
 */
package com.ibm.itim.policy.dynanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

/**
 * The policy analysis' own pieces, without directory: its error sets, the comparison of two versions
 * of a provisioning policy and the ordering of services by their prerequisites.
 */
public class PolicyAnalysisTest {

	static ServiceEntity service(final String dn) {
		// The anonymous subclass gives the service its DN without a directory lookup, so two calls
		// with different DNs yield two distinct services.
		Service service = new Service("ITIMService", new AttributeValues()) {
			public DistinguishedName getDistinguishedName() {
				return new DistinguishedName(dn);
			}
		};
		service.setTenantDN(new DistinguishedName("ou=org,dc=com"));
		return ServiceEntity.create(null, service);
	}

	/**
	 * Every policy made here has the same DN and one entitlement to all services, and differs only
	 * by the entitlement type passed in.
	 */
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
		// The checks read only the merged copy, so add must carry each error into the set of its
		// type.
		merged.add(errors);
		assertEquals(Collections.singleton(entityError), merged.getEntityErrors());
		assertEquals(1, merged.getOtherErrors().size());
		assertTrue(merged.getScriptErrors().isEmpty());
	}

	@Test
	public void modifiedAllServicesEntitlementIsAChange() throws Exception {
		// Entitlement types 0 and 1 are the only difference between the two versions, so the
		// all-services target must be reported as modified.
		PolicyChanges changes = new PolicyComparator(null, IPolicyActions.MODIFY).getChanges(policy(0), policy(1));
		assertEquals(Collections.singleton(new ServiceTarget(ServiceTarget.TYPE_ALL, "*")), changes.getModifiedTargets());
	}

	@Test
	public void prerequisiteCycleIsReported() {
		ServiceEntity a = service("erglobalid=1,ou=services,ou=org,dc=com");
		ServiceEntity b = service("erglobalid=2,ou=services,ou=org,dc=com");
		PrerequisiteGraph graph = new PrerequisiteGraph();
		graph.declare(a, Collections.singleton(b));
		// a needs b and b needs a, which is a cycle of two.
		graph.declare(b, Collections.singleton(a));
		graph.resolve();
		assertEquals(PrerequisiteGraph.STATUS_CONTAINS_CYCLES, graph.getComponentStatusCodes()[0]);
		// Both services of the cycle land together in the first component.
		assertEquals(2, graph.getOrderedComponents()[0].size());
	}
}
