package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.mail.workflow.WorkflowNewAccountContext;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A workflow new account (add user to account, create an account) execution context
 */
public class WorkflowNewAccountRuntimeContext extends WorkflowRuntimeContext implements WorkflowNewAccountContext
{	
	/**
	 * The ID of the service.
	 */
	private DistinguishedName serviceDN;
    /**
     *  The ID of the user.
     */
    private DistinguishedName userDN;

    /**
     *  The ID of the account.
     */
    private DistinguishedName accountDN;

    /**
	 * The account data, copied on construction.
	 */    
	private Collection accountData = null;
	
    /**
     *  Whether the password is to be shown.
     */
    private boolean showPassword = false;  	
	
    /**
     * Class constructor.
     */
    public WorkflowNewAccountRuntimeContext(ExecutionContext ctx, 
    										DistinguishedName userDN, 
    										DistinguishedName accountDN,
    										DistinguishedName serviceDN,
    										Collection accountData,
    										boolean showPassword)
    {
        // The DN and flag arguments are stored as given, without null checks.
        super(ctx);
        this.userDN = userDN;
        this.accountDN = accountDN;
        this.serviceDN = serviceDN;
        // The copy keeps later changes to the caller's collection out of this context. A null
        // collection makes the ArrayList constructor throw NullPointerException.
        this.accountData = new ArrayList(accountData);
        this.showPassword = showPassword;        
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowNewAccountContext#getUserDN()
	 */
	public DistinguishedName getUserDN()
	{
		return userDN;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowNewAccountContext#getAccountDN()
	 */
	public DistinguishedName getAccountDN()
	{
		return accountDN;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowNewAccountContext#getServiceDN()
	 */
	public DistinguishedName getServiceDN()
	{
		return serviceDN;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowNewAccountContext#getAccountData()
	 */
	public Collection getAccountData()
	{
		// This returns the internal copy itself, so changes made by the caller change this
		// context's data.
		return accountData;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowNewAccountContext#showPassword()
	 */
	public boolean showPassword()
	{
		return this.showPassword;
	}
}
