/*
 * Builds the start parameters for a provisioning policy process. The container DN, the policy and
 * the action go into the input data in that order, and the action picks the process definition id.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;

public class PolicyData extends com.ibm.itim.workflow.model.type.SystemProcessData {
    public static final String CONTAINER_VAR = "CONTAINERDN";
    public static final String ACTION_ADD = "Add";
    public static final String ACTION_MODIFY = "Modify";
    public static final String ACTION_REMOVE = "Remove";
    public static final String ACTION_ENFORCE = "Enforce";

    public PolicyData(DistinguishedName tenantDN, CompoundDN containerDN, ProvisioningPolicy policyInfo, String action) {
        super(tenantDN, null);
        addInputData(containerDN);
        addInputData(policyInfo);
        addInputData(action);

        // Map the process definition here
        if (action.equalsIgnoreCase(ACTION_ADD)) {
            setProcessDefinitionID("PA");
        } else if (action.equalsIgnoreCase(ACTION_MODIFY)) {
            setProcessDefinitionID("PC");
        } else if (action.equalsIgnoreCase(ACTION_REMOVE)) {
            setProcessDefinitionID("PD");
        } else if (action.equalsIgnoreCase(ACTION_ENFORCE)) {
            // Enforce maps to the same id as Modify.
            setProcessDefinitionID("PC");
        }
    }
}
