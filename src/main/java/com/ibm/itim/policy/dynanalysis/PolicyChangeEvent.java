/*
 * Holds one change to a provisioning policy: the policy, the DN of its parent container and an
 * action code, all set through setters. toString renders the three for logging, naming the action
 * by its constant.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;

public class PolicyChangeEvent implements ISystemChangeEvent, IPolicyActions {

	private ProvisioningPolicy policy = null;
	private CompoundDN policyContainer = null;
	/**
	 * -1 marks an unset action and matches none of the named cases in toString.
	 */
	private int action = -1;

	
	
	public int getAction() {
		return action;
	}


	public void setAction(int action) {
		this.action = action;
	}

	
	public ProvisioningPolicy getPolicy() {
		return policy;
	}


	public void setPolicy(ProvisioningPolicy policy) {
		this.policy = policy;
	}


	public CompoundDN getPolicyContainer() {
		return policyContainer;
	}


	public void setPolicyContainer(CompoundDN policyContainer) {
		this.policyContainer = policyContainer;
	}


	/**
	 * Returns 0 for every event, whatever the action.
	 */
	public int getEventType() {
		return 0;
	}

	/**
	 * The policy must be set first, since its DN and name are read directly; a null container
	 * prints as "null".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nPolicy DN: "+policy.getDistinguishedName());
		buff.append("\npolicy name: "+policy.getName());
		
		buff.append("\npolicy parent: "+policyContainer);
		String strChangeType = null;
		// ADD, REMOVE, MODIFY and ENFORCE come from the implemented interfaces.
		switch (action){
			case ADD:
				strChangeType = "ADD";
				break;
			case REMOVE:
				strChangeType = "REMOVE";
				break;
			case MODIFY:
				strChangeType = "MODIFY";
				break;
			case ENFORCE:
				strChangeType = "ENFORCE";
				break;
			default:
				break;
		}
		// An unset or unlisted action, such as the default -1, prints "change type:null".
		buff.append("\nchange type:"+strChangeType);
				
		return buff.toString();
	}

}
