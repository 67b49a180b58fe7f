package com.ibm.itim.policy.join;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.itim.test.TestDirectory;

/**
 * The highest, lowest and average join of an attribute that several policies give an account (needs the
 * test directory for the attribute's schema, which it starts).
 */
public class NumericTest {

	static EntitlementInProvisioningPolicy giving(String attribute, String value) {
		ServiceAttributeParameter parameter = new ServiceAttributeParameter(attribute, value, ServiceAttributeParameter.DEFAULT);
		return new EntitlementInProvisioningPolicy(null,
				new Entitlement(0, null, new ProvisioningParameters(Collections.singletonList(parameter)), null));
	}

	/** A text attribute holding plain numbers joins to a number. */
	@Test
	public void highestOfNumbersInATextAttributeIsANumber() throws Exception {
		TestDirectory.start();
		List pairs = new ArrayList();
		pairs.add(giving("employeeNumber", "10"));
		pairs.add(giving("employeeNumber", "20"));
		JoinDirectiveInfo info = new JoinDirectiveInfo(null, "employeeNumber", null, JoinDirectiveInfo.SINGLEVALUED_STRING,
				null, null, JoinDirectiveInfo.HIGHEST, null, null);
		assertEquals("20", new Numeric().join(pairs, info).getAttributeValueObject().getString());
	}
}
