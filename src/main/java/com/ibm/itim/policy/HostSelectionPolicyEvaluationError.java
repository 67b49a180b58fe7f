package com.ibm.itim.policy;

import java.io.Serializable;

/**
 * Error reporting for host selection policy evaluation
 *
 */
public class HostSelectionPolicyEvaluationError implements Serializable
{
	/**
	 * Bad syntax in the host selection policy
	 */
	public static final int ERROR_TYPE_SYNTAX = 0;
	
	/**
	 * Internal rule processing runtime error
	 */
	public static final int ERROR_TYPE_RUNTIME = 1;
	
	/**
	 * Error of service out of scope
	 */
	public static final int ERROR_TYPE_SERVICE_OUT_OF_SCOPE = 2;
	
	/**
	 * Error of the script
	 */
	public static final int ERROR_TYPE_SCRIPT_ERROR = 3;
	
	/**
	 * Starts as null; toString leaves the message line out until it is set.
	 */
	private String errorMessage;
	/**
	 * -1 matches none of the ERROR_TYPE constants, so an unset type prints as "Unknown error".
	 */
	private int errorType = -1;
	/**
	 * Each name field is optional; toString adds a line only for the names that are not null.
	 */
	private String provisioningPolicyName = null;
	private String serviceSelectionPolicyName = null;
	private String personName = null;
	
	/**
	 * Returns the error message
	 * @return error message
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	/** Sets the error message
	 * @param newErrorMessage message describing the error
	 */
	public void setErrorMessage(String newErrorMessage)
	{
		errorMessage = newErrorMessage;
	}
	
	/**
	 * Returns the error type
	 * @return error type as one of the constants defined by this class (eg, {@link #ERROR_TYPE_SYNTAX})
	 */
	public int getErrorType()
	{
		return errorType;
	}
	
	/** Set the error type 
	 * @param newErrorType one of the constants defined in this class (eg., {@link #ERROR_TYPE_SYNTAX})
	 */
	public void setErrorType(int newErrorType)
	{
		errorType = newErrorType;
	}
	
	public String toString()
	{   
		StringBuffer stringBuffer = new StringBuffer();
		
		String strErrorType = null;
		// Any value outside the four constants, including the initial -1, falls to the default
		// label.
		switch (errorType)
		{
			case (ERROR_TYPE_SYNTAX) : strErrorType = "Bad Syntax Error";
										break;
				
			case (ERROR_TYPE_RUNTIME) : strErrorType = "RuntimeException";
										break;
				
			case (ERROR_TYPE_SERVICE_OUT_OF_SCOPE) : strErrorType = "Service Out Of Scope Error";
															break;
			
			case (ERROR_TYPE_SCRIPT_ERROR) : strErrorType = "Script Error";
											 break;
			
			default:					    strErrorType = "Unknown error";
		}
		
		// Every line, including the first, starts with a newline, so the text can be appended
		// directly after other log text.
		stringBuffer.append("\nError type: ");
		stringBuffer.append(strErrorType);
		
		// The lines always appear in this order: type, provisioning policy, service selection
		// policy, person, message. For example, with only the type set to ERROR_TYPE_SCRIPT_ERROR
		// the result is "\nError type: Script Error".
		if (null != provisioningPolicyName)
		{
			stringBuffer.append("\nProvisionig policy name:");
			stringBuffer.append(provisioningPolicyName);
		}
		
		if (null != serviceSelectionPolicyName)
		{
			stringBuffer.append("\nService selection policy name: ");
			stringBuffer.append(serviceSelectionPolicyName);
		}
		
		if (null != personName)
		{
			stringBuffer.append("\nPerson name: ");
			stringBuffer.append(personName);
		}
		
		if (null != errorMessage)
		{
			stringBuffer.append("\nError message: ");
			stringBuffer.append(errorMessage);
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * Get the person name
	 * @return person name
	 */
	public String getPersonName()
	{
		return personName;
	}
	
	/**
	 * Set person name
	 * @param newPersonName person to which policy was being applied
	 */
	public void setPersonName(String newPersonName)
	{
		personName = newPersonName;
	}
	
	/**
	 * @return name of provisioning policy, or null if not applicable
	 */
	public String getProvisioningPolicyName()
	{
		return provisioningPolicyName;
	}
	
	/**
	 * Set provisioning policy name
	 * @param newProvisioningPolicyName name of the provisioning policy
	 */
	public void setProvisioningPolicyName(String newProvisioningPolicyName)
	{
		provisioningPolicyName = newProvisioningPolicyName;
	}
	
	/**
	 * Get the name of the service selection policy
	 * @return name of service selection policy, or null if not applicable
	 */
	public String getServiceSelectionPolicyName()
	{
		return serviceSelectionPolicyName;
	}
	
	/**
	 * Set service selection policy name 
	 * @param newServiceSelectionPolicyName name of the service selection policy
	 */
	public void setServiceSelectionPolicyName(String newServiceSelectionPolicyName)
	{
		serviceSelectionPolicyName = newServiceSelectionPolicyName;
	}
}
