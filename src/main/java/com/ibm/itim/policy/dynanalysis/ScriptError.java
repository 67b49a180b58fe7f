package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Extends the analysis error object with script-specific data,
 * such as the parameter name and value within the script that
 * resulted in the error.
 */
public class ScriptError
    extends AnalysisError    
{
    //The parameter name within a script that is not correct.
    private String parameterName;
    
    //The value of the parameter that the script contains.
    private String parameterValue;

    //The policy that the error is in.
    private String policyName;  
    /**
     * Null unless set; toString omits it then.
     */
    private DistinguishedName policyDN;
    
    /**
     * Constructor
     */
    public ScriptError() {
    }
    
    /**
     * @return The parameter name.
     */
    public String getParameterName() {
        return parameterName;
    }
    /**
     * @param parameterName The parameterName to set.
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
    /**
     * @return The policy name.
     */
    public String getPolicyName() {
        return policyName;
    }
    /**
     * @param policyName The policyName to set.
     */
    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    /**
     * @return The policy DN
     */
    public DistinguishedName getPolicyDN() {
        return policyDN;
    }
    
    /**
     * @param policyDN The policy DN
     */
    public void setPolicyDN(DistinguishedName policyDN) {
        this.policyDN = policyDN;
    }
 
    /**
     * @return The type of the error.
     */
    public int getErrorType() {
        // Always 1 for script errors, telling them apart from other analysis error types.
        return 1;
    }
    
    /**
     * Gets the value of a field that contains illegal script data.
     * 
     * @return The current value of the field.
     */
    public String getParameterValue() {
        return parameterValue;
    }
 
    /**
     * Sets the value of a field that contains illegal script data.
     * 
     * @param parameterValue The value of the field.
     */
    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }
    
    /**
     * Gets a String representation of this object
     *
     * @return A String representation of this object
     */
	public String toString() {
        StringBuffer buff = new StringBuffer();
        // The base error's text comes first and the script details after it, each only when not
        // null.
        buff.append(super.toString());
        if (policyName != null) {
            buff.append("\npolicy name: ");
            buff.append(policyName);
        }
        if (policyDN != null) {
            buff.append("\npolicy DN: ");
            buff.append(policyDN);
        }
        if (parameterName != null) {
            buff.append("\nparameter name: ");
            buff.append(parameterName);
        }
        if (parameterValue != null) {
            buff.append("\nparameter value: ");
            buff.append(parameterValue);
        }            
            
        return buff.toString();
    }
}
