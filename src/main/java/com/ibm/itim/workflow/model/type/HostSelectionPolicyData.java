package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;

/**
 * Workflow input object used for processing Host Selection policy related workflows.
 */
public class HostSelectionPolicyData extends SystemProcessData {
	public static final String CONTAINERDN_VAR = "CONTAINERDN"; //$NON-NLS-1$
	public static final String POLICYDN_VAR = "POLICYDN"; //$NON-NLS-1$
	public static final String HOST_SELECTION_POLICY_VAR = "HOSTSELCTIONPOLICY"; //$NON-NLS-1$
    public static final String POLICY_CHANGE_ACTION_VAR = "POLICY_CHANGE_ACTION"; //$NON-NLS-1$
    public static final String ACTION_ADD = "add";
    public static final String ACTION_MODIFY = "modify";
    public static final String ACTION_REMOVE = "remove";
	/**
	 * Constructs a host selection policy workflow object.
	 * 
	 * @param tenantDN
	 *            distinguished name of the tenant
	 * @param containerDN
	 *            distinguished name of the container of the policy
	 * @param policyDN
	 *            the dn of the policy
	 * @param policy
	 *            the actual policy object data
	 * @param action
     *            the actual action (add, modify, remove) string values
	 */
	public HostSelectionPolicyData(DistinguishedName tenantDN, CompoundDN containerDN,
			DistinguishedName policyDN, HostSelectionPolicy policy, String action) {
		// The definition ID is passed as null and set below from action.
		super(tenantDN, null);
		addInputData(containerDN);
        addInputData(policyDN);
		addInputData(policy);
        // The action string is stored as input data as well as choosing the definition.
        addInputData(action);
		
        // Compared ignoring case. Any other action leaves the definition ID null, and a null
        // action throws NullPointerException.
        if(action.equalsIgnoreCase(ACTION_ADD))
        {
            this.setProcessDefinitionID("SA");
        }
        else if(action.equalsIgnoreCase(ACTION_MODIFY))
        {
            this.setProcessDefinitionID("SC");
        }
        else if(action.equalsIgnoreCase(ACTION_REMOVE))
        {
            this.setProcessDefinitionID("SD");
        }
	}
}
