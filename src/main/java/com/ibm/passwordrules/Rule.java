package com.ibm.passwordrules;

/**
 * A Rule represents a password rule for checking validity of a password.  
 * Rule classes may also provide support for screening the PasswordGenerator
 * by only providing good values in the first place. Rules  
 * may also be able to combine with other rules.
 */
public interface Rule {
    
    /**
     * Validates the password against the rule and throws a InvalidPasswordException
     * if it fails to validate.
     * @param info ValidationInfo
     * @return boolean true if the password is valid.
     * @throws InvalidPasswordException thrown when the validation fails.
     */
    public boolean validate(String password, ValidationInfo info)
        throws InvalidPasswordException;
    
    /**
     * The same as validate except that instead of throwing an exception they will cause a false
     * to be returned if the validation fails.
     */
    public boolean validateSafe(String password, ValidationInfo info);
    
    /**
     * Modifies the PasswordGenerator in such a way as to ensure that a password 
     * produced by the password generator after this method is called will pass validation.
     * This is an optional method for a PasswordGenerator.
     * @param generator the password generator instance to be constrained (optionally) by the Rule
     */
    public void constrain(PasswordGenerator generator);
    
    /**
     * Combines the given rule into this rule.
     * Returns false if the other rule cannot be combined with this one.
     * @param rule the rule to join with this rule
     * @exception IncompatibleRulesException thrown when the two rules conflict
     */
    public boolean join(Rule rule)
        throws IncompatibleRulesException;
    
    /**
     * This method returns the string form of the parameter portion of the rule.
     */
    public String getParameter();
    
    /**
     * This method sets the string form of the parameter portion of the rule.
     */
    public void setParameter(String parameterValue);
    
}  // End of interface definition for com.ibm.passwordrules.Rule.
