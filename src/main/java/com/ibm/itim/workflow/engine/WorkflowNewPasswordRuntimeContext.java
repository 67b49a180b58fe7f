package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.mail.workflow.WorkflowNewPasswordContext;

/**
 * In-flight workflow runtime context used during the execution of the change
 * password workflow.  This context provides methods for looking up information
 * in the workflow process causing the notification of a password change.
 */
public class WorkflowNewPasswordRuntimeContext extends WorkflowRuntimeContext implements WorkflowNewPasswordContext
{
    private DistinguishedName accountDN;
    /**
     * Holds the caller's array itself, not a copy, so later changes to that array show through
     * getNewPassword.
     */
    private byte[] newPassword = null;
    
    /**
     * Construct a new WorkflowNewPasswordRuntimeContext.
     * @param ctx the execution context
     * @param accountDN the distinguished name of the account
     * @param newPassword the new password
     */
    public WorkflowNewPasswordRuntimeContext(ExecutionContext ctx, DistinguishedName accountDN, byte[] newPassword)
    {
    	super(ctx);
        this.accountDN = accountDN;
    	this.newPassword = newPassword;
    }
    
    /**
     * Returns the distinguished name given at construction; no lookup is made.
     */
    public DistinguishedName getAccountDN() {
    	return accountDN;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.mail.workflow.WorkflowNewPasswordContext#getNewPassword()
     */
    public byte[] getNewPassword() {
        // Returns the stored array itself, so a caller that changes it changes what later callers
        // see.
        return newPassword;
    }
}
