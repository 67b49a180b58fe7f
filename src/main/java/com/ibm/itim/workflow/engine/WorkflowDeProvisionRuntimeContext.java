package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.mail.workflow.WorkflowDeProvisionContext;

/**
 * All values are set once in the constructor, and there are no setters.
 */
public class WorkflowDeProvisionRuntimeContext extends
        WorkflowRuntimeContext implements WorkflowDeProvisionContext {

    private DistinguishedName userDN;

    private DistinguishedName serviceDN;

    private Account accountInfo = null;

    /**
     * The constructor always overwrites these initializers, so a null action or reason passed in
     * is returned as null, not as an empty string.
     */
    private String action = "";

    private String reason = "";

    public WorkflowDeProvisionRuntimeContext(
            ExecutionContext executionContext, DistinguishedName userDN,
            DistinguishedName serviceDN, Account acctinfo, String action,
            String reason) {
        // Java requires the superclass constructor to run before any of this class's fields are
        // assigned.
        super(executionContext);
        this.userDN = userDN;
        this.serviceDN = serviceDN;
        this.accountInfo = acctinfo;
        this.action = action;
        this.reason = reason;
    }

    /**
     * Get the deprovision user dn
     *
     * @see DistinguishedName
     */
    public DistinguishedName getUserDN() {
        return userDN;
    }

    /**
     * Get the service dn of the account being de-provisioned
     *
     * @see DistinguishedName
     */
    public DistinguishedName getServiceDN() {
        return serviceDN;
    }

    /**
     * Get the Account object information for which de-provisioning is being
     * done.
     *
     * @see Account
     */
    public Account getAccountInfo() {
        return accountInfo;
    }

    /**
     * Get the deProvisioning action
     *
     * @see java.lang.String
     */
    public String getAction() {
        return action;
    }

    /**
     * Get the reason of the de-provisioning
     *
     * @see java.lang.String
     */
    public String getReason() {
        return reason;
    }

}
