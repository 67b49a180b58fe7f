/*
 * Wraps a PrivilegeRule as a DirectoryObjectEntity and carries the static trace logger that
 * PrivilegeRuleEntityEntryExit installs when this class is initialized.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.log.PDLogger;

public class PrivilegeRuleEntity extends DirectoryObjectEntity {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$__TRC;

    static {
        PrivilegeRuleEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC();
    }

    /**
     * Package-private, so only code in this package can create one.
     */
    PrivilegeRuleEntity(PrivilegeRule privRule) {
        super(privRule);
    }
}
