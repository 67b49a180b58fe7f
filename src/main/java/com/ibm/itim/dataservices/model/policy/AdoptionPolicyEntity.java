/*
 * Wraps an AdoptionPolicy as a ServicePolicyEntity; its static block installs the trace logger
 * field that AdoptionPolicyEntityEntryExit reads.
 */
package com.ibm.itim.dataservices.model.policy;

public class AdoptionPolicyEntity extends ServicePolicyEntity {
	
	public static com.ibm.log.PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$__TRC;	
	static {
		AdoptionPolicyEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC();
	}
	
	AdoptionPolicyEntity(AdoptionPolicy dataObject) {
		super(dataObject);
	}

}
