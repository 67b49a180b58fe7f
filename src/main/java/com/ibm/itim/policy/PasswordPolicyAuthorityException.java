package com.ibm.itim.policy;

/**
 * Carries a resource bundle message id, tokens for substitution and a chained cause for password
 * policy failures.
 */
public class PasswordPolicyAuthorityException extends PolicyAuthorityException
{
    /**
     * Its value uses the ProvisioningPolicyAuthority prefix. getPasswordRulesInfo uses this same
     * literal.
     */
    public static final String ERROR_PARSING_PASSWORD_RULES_XML = "com.ibm.itim.policy.ProvisioningPolicyAuthority.ERROR_PARSING_PASSWORD_RULES_XML";
    
    public static final String JOIN_RULE_CONFLICT = "com.ibm.itim.policy.PasswordPolicyAuthority.JOIN_RULE_CONFLICT";
	public static final String PASSWORD_RULE_VIOLATION = "com.ibm.itim.policy.PasswordPolicyAuthority.PASSWORD_RULE_VIOLATION";

/**
 * PasswordPolicyAuthorityException constructor.
 * @param msgId the message ID to construct the exception
 * @param tokens the values to substitute for each variable in the message ID.
 * @param throwable the throwable object that is chained to this exception.
 */
public PasswordPolicyAuthorityException(String msgId, Object[] tokens, Throwable throwable) {
	super(msgId, tokens, throwable);
}
}
