package com.ibm.itim.policy.join;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EncryptionManager;

/**
 * The password that a policy's entitlement gives a new account, set after its other parameters (needs the
 * test directory, which it starts).
 */
public class ProvisioningParameterPostGeneratorTest {
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";

	/** A password parameter that evaluates to an empty text is generated from the service's rules. */
	@Test
	public void emptyPasswordIsGenerated() throws Exception {
		TestDirectory.start();
		List parameters = new ArrayList();
		parameters.add(new ServiceAttributeParameter("eruid", "jdoe", ServiceAttributeParameter.DEFAULT));
		ServiceAttributeParameter password = new ServiceAttributeParameter("erpassword", "", ServiceAttributeParameter.DEFAULT);
		parameters.add(password);
		new ProvisioningParameterPostGenerator(
				new ServiceSearch().lookup(new DistinguishedName("erglobalid=00000000000000000011,ou=services," + ROOT_ORG)),
				new PersonSearch().lookup(new DistinguishedName("erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG)),
				new Entitlement(0, null, new ProvisioningParameters(parameters), null)).generate();
		assertTrue(EncryptionManager.getInstance().decrypt(password.getAttributeValueObject().getBytes()).length > 0);
	}
}
