/*
 * Input data for the system process with definition ID "PS": the constructor passes up the tenant
 * and that ID, then adds the service, previous mode and new mode as input data.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;

/** 
 * The system process data for Enforce Policy for Service 
 *
 */
public class EnforcePolicyForService extends SystemProcessData {
	public static final String SERVICEDATA="SERVICEDATA";
	public EnforcePolicyForService(DistinguishedName tenantDN, Service serviceData, Integer previousExecutionMode, Integer newExecutionMode){
		super(tenantDN, "PS");
		addInputData(serviceData);
		addInputData(previousExecutionMode);
		addInputData(newExecutionMode);
	}
}
