/*
 * Creates a service selection policy under the root organization of the freshly reset test
 * directory, reads it back by its distinguished name, and checks that its parent is that
 * organization. Resetting again after the class keeps the created policy out of other tests.
 */
package com.ibm.itim.dataservices.model.policy;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.test.TestDirectory;

/**
 * A service selection policy's parent, which its modify and delete read as the container the policy
 * belongs to (needs the test directory, which it starts).
 */
public class HostSelectionPolicyEntityTest {
	/**
	 * The policy is created under this organization, and its parent must equal it.
	 */
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";

	@AfterClass
	public static void reset() throws Exception {
		TestDirectory.reset();
	}

	@Test
	public void parentIsTheOrganizationalContainer() throws Exception {
		TestDirectory.reset();
		OrganizationalContainerEntity org = new OrganizationalContainerSearch().lookup(new DistinguishedName(ROOT_ORG));
		HostSelectionPolicy policy = new HostSelectionPolicy("Pick ITIM", "", "", "", true, ScopedPolicy.SUBTREE_SCOPE,
				"Person", "ITIMService", "return \"ITIM Service\";");
		HostSelectionPolicyEntity entity = new HostSelectionPolicySearch().lookup(
				new HostSelectionPolicyFactory().create(org, policy).getDistinguishedName());
		OrganizationalContainerEntity parent = (OrganizationalContainerEntity) entity.getParent();
		assertEquals(new DistinguishedName(ROOT_ORG), parent.getDistinguishedName());
	}
}
