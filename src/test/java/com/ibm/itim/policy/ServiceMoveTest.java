package com.ibm.itim.policy;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.test.TestDirectory;

/**
 * The moves that a change of a service selection policy computes, which its screen counts once each
 * (needs the test directory, which it starts).
 */
public class ServiceMoveTest {
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";

	@Test
	public void movesToDifferentServicesDiffer() throws Exception {
		TestDirectory.start();
		ServiceMove toItim = new ServiceMove();
		toItim.setPerson(new PersonSearch().lookup(new DistinguishedName("erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG)));
		toItim.setNewService(new ServiceSearch().lookup(new DistinguishedName("erglobalid=00000000000000000011,ou=services," + ROOT_ORG)));
		ServiceMove toNone = new ServiceMove();
		toNone.setPerson(toItim.getPerson());
		assertFalse(toItim.equals(toNone));
	}
}
