package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ManagableProfile;

/**
 * An object representing the input to the propagate lifecycle rule workflow process.
 *
 */
public class LifecycleRuleData extends SystemProcessData {
	public LifecycleRuleData(DistinguishedName tenantDN, ManagableProfile profile, LifecycleRule rule) {
		// Inputs are positional: profile first, then rule.
		super(tenantDN, "LC");
		addInputData(profile);
		addInputData(rule);
	}
}
