package com.ibm.itim.policy.dynanalysis;

/**
 * Indicates that the analysis engine encountered a problem with the
 * processing of a rule script.
 */
public class PrivilegeRuleException
    extends PolicyAnalysisException
{
    /**
     * message ID constants
     */
    static final String OLD_VALUE_NOT_A_NUMBER_ERROR =
        "policy.analysis.privilegeRule.OldValueNotANumberError";

    /**
     * Each constant is a message ID passed as msgId, so the key text must match the message
     * resources exactly, spelling included.
     */
    static final String NEW_VALUE_NOT_A_NUMBER_ERROR =
        "policy.analysis.privilegeRule.NewValueNotANumberError";

    static final String OLD_VALUE_NOT_IN_PRECEDENCE_SEQUENCE_ERROR =
        "policy.analysis.privilegeRule.OldValueNotInPrecendenceSequenceError";

    static final String NEW_VALUE_NOT_IN_PRECEDENCE_SEQUENCE_ERROR =
        "policy.analysis.privilegeRule.NewValueNotInPrecendenceSequenceError";    

    static final String ATTRIBUTE_SCHEMA_ERROR =
        "policy.analysis.privilegeRule.AttributeSchemaError";
    
    /**
     * Constructor
     *
     * @param msgId The message ID
     * @param tokens The message arguments
     */
    public PrivilegeRuleException(String msgId, Object[] tokens) {
        // No cause is passed; only the message ID and its tokens describe the failure.
        super(msgId, tokens, null);
    }
}
