package com.ibm.itim.dataservices.model.domain;

import static org.junit.Assert.assertEquals;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;

import org.junit.AfterClass;
import org.junit.Test;

/** A service's owner read through the model's owner relationship (needs the test directory, which it starts). */
public class ServiceEntityTest {
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";
	static final String ADMIN_PERSON = "erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG;
	static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services," + ROOT_ORG;

	@AfterClass
	public static void reset() throws Exception {
		TestDirectory.reset();
	}

	@Test
	public void ownerIsThePersonTheServiceNames() throws Exception {
		TestDirectory.reset();
		TestDirectory.start().modify("dn: " + ITIM_SERVICE, "changetype: modify", "add: owner", "owner: " + ADMIN_PERSON);
		ServiceEntity service = new ServiceSearch().lookup(new DistinguishedName(ITIM_SERVICE));
		assertEquals(new DistinguishedName(ADMIN_PERSON), service.getOwner().getDistinguishedName());
	}
}
