package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

/**
 * The NewAccountEnforcement represents the result of the dynamic analysis.
 * The result can either be to provision a new account based on the ProvisionAction. 
 * 
 * 
 */
public class NewAccountEnforcement implements Serializable 
{
	private ProvisionAccount provisionAction = null;
	private AnalysisError analysisError = null;
	/**
	 * Allowed by default. No method sets this back to true once setDisallowed has been called.
	 */
	private boolean isAllowed = true;
	
	public NewAccountEnforcement() {
	}

    /**
     * Returns the ProvisionAccount object. This is part of the new account enforcement result.
     * 
     * @return ProvisionAccount
     */
	public ProvisionAccount getProvisionAction() {
        return provisionAction;
	}

    /**
     * Sets the ProvisionAccount object carrying the enforcement action.
     */
    public void setProvisionAction(ProvisionAccount provisionAction)
	{
		this.provisionAction = provisionAction;
	}
	
    /**
     * returns the AnalysisError that might have occurred during dynamic analysis of the account.
     * 
     * @return AnalysisError
     */
	public AnalysisError getAnalysisError()
	{
		return analysisError;
	}

	/**
     * Sets the AnalysisError of the dynamic analysis.
     * 
     * @param analysisError The AnalysisError
     */
	public void setAnalysisError(AnalysisError analysisError)
	{
		this.analysisError = analysisError;
	}

	/**
     * Flag indicator to disallow the account creation.
     */
	public void setDisallowed() 
	{
		this.isAllowed = false;
	}
	
	/**
     * Returns the flag indicating whether account provisioning is allowed.
     * 
     * @return boolean indicating whether account creation is allowed.
     */
	public boolean isAllowed() 
	{
		return isAllowed;
	}
    
	/** 
     * Indicates whether the compliance result is an AnalysisError 
     * 
     * @return boolean
     */
	public boolean isError()
	{
		// Depends only on analysisError. A result can be an error and disallowed at the same time.
		return  (analysisError != null);
	}
    
    /**
     * Returns this object as <code>String</code>. 
     * 
     * @return a human readable string representation of this object.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // An error takes precedence over the disallowed state, and both take precedence over the
        // provision action. A disallowed result that also has an error shows only the error.
        if (isError()) {
            buff.append("\nanalysis error: "); //$NON-NLS-1$
            buff.append(analysisError);
        } else if (!isAllowed()) {
        	buff.append("\nnew account is not allowed"); //$NON-NLS-1$
        } else {
            buff.append("\nprovision action: "); //$NON-NLS-1$
            buff.append(provisionAction);
        }
        return buff.toString();
    }

}
