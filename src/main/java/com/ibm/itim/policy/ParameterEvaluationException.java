package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.script.ScriptEvaluatorException;

/***************************************************************************
 * Provisioning policies may be uses a derivation for account tokens (similar to how identity policies are used).
 * If derivation scripts are used, exceptions are wrapped in accordance with this one.
 * 
 * It contains the name of the provisioning policy and the parameter for which the failure occurred.
 * 
 */


public class ParameterEvaluationException extends ScriptEvaluatorException {
	
	//The name of the parameter that failed.
	private String parameterName = null;
	
	//The value obtained from evaluating the derivation (if an exception was caught, this will be null).
	private String parameterValue = null;
	
	//The name of the provisioning policy that contains the parameter.
	private String provisioningPolicyName = null;
	
	//The distinguished name of the provisioning policy that contains the parameter.
	private DistinguishedName provisioningPolicyDN = null;

	
	/**
	 * Message key passed to the superclass. The formatted text is expected to use five tokens in
	 * the order policy name, policy DN, parameter name, parameter value and cause message.
	 */
	public static final String PARAMETER_EVALUATION_ERROR = "com.ibm.itim.policy.PARAMETER_EVALUATION_ERROR";

	/*
	 * cause                           - a Throwable that represents the cause of the exception.
	 */
	public ParameterEvaluationException( Throwable cause )
	{
		// Starts with null tokens; the message methods fill them from the setters just before each
		// message is built.
		super( PARAMETER_EVALUATION_ERROR, null, cause );
	}


	/**
	 * Return the name of the provisioning parameter whose derivation script failed. 
	 * @return the name of the provisioning parameter.
	 */
	public String getParameterName() {
		return parameterName;
	}


	/**
	 * @param parameterName the name of provisioning parameter whose derivation script failed
	 */
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}


	/**
	 * Return the value of the account parameter obtained from evaluating the derivation.  If an exception has been thrown, this value will be null.
	 * @return the value of the account parameter obtained from evaluating the derivation.
	 */
	public String getParameterValue() {
		return parameterValue;
	}


	/**
	 * @param parameterValue the value obtained from evaluating the derivation.
	 */
	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}
	
	
	/**
	 * Return the distinguished name of the provisioning policy which contains the  account parameter
	 * @return the distinguished name of the provisioning policy which contains the account parameter.
	 */
	public DistinguishedName getProvisioningPolicyDN()
	{
		return provisioningPolicyDN;
	}


	/**
	 * @param provisioningPolicyDN the distinguished name of the provisioning policy which contains the  account parameter
	 */
	public void setProvisioningPolicyDN(DistinguishedName provisioningPolicyDN) {
		this.provisioningPolicyDN = provisioningPolicyDN;
	}


	/**
	 * Return the name of the provisioning policy which contains the account parameter
	 * @return the name of the provisioning policy which contains the account parameter.
	 */
	public String getProvisioningPolicyName()
	{
		return provisioningPolicyName;
	}


	/**
	 * @param provisioningPolicyName the name of the provisioning policy which contains the account parameter
	 */
	public void setProvisioningPolicyName(String provisioningPolicyName) 
	{
		this.provisioningPolicyName = provisioningPolicyName;
	}
	
	/**
	 * Rebuilds tokenValues on each call so values set after construction still appear. The cause's
	 * localized text fills the fifth token, or null when there is no cause.
	 */
	public String getLocalizedMessage()
	{
		Throwable th = getCause();

	      String exceptionMsg = null;
	  
	      if(th != null)
	      {
	    	  exceptionMsg = th.getLocalizedMessage();
	      }
	      
	      tokenValues = new Object[]{this.provisioningPolicyName, this.provisioningPolicyDN, this.parameterName, this.parameterValue, exceptionMsg};
		return super.getLocalizedMessage();		
	}

	
	/**
	 * Same as getLocalizedMessage except that it uses the cause's plain getMessage() text. Both
	 * overwrite the shared tokenValues, so the last call decides what the superclass sees.
	 */
	public String getMessage()
	{
		Throwable th = getCause();

	      String exceptionMsg = null;
	  
	      if(th != null)
	      {
	    	  exceptionMsg = th.getMessage();
	      }
	      
	      tokenValues = new Object[]{this.provisioningPolicyName, this.provisioningPolicyDN, this.parameterName, this.parameterValue, exceptionMsg};
		return super.getMessage();		
	}

	
	
	/**
	 * Builds a new array each call in the same five-token order as the message methods, using the
	 * cause's localized message. Unlike those methods, it leaves tokenValues unchanged.
	 */
	public Object [] getTokens()
	{
		Throwable th = getCause();
		
		String exceptionMsg = null;
	  
	      if(th != null)
	    	  exceptionMsg = th.getLocalizedMessage();
	      
	      Object[] tokens = new Object[]{ provisioningPolicyName, provisioningPolicyDN, parameterName, parameterValue, exceptionMsg };
	  
		return tokens;
	}
}
