package com.ibm.itim.policy;

/**
 * Raised when the provisioning policies that govern a person cannot be worked out.
 */
public class ProvisioningPolicyAuthorityException extends PolicyAuthorityException
{
    /**
     * msgId, tokens and the cause go unchanged to PolicyAuthorityException.
     */
    public ProvisioningPolicyAuthorityException(String msgId, Object[] tokens, Throwable throwable) {
        super(msgId, tokens, throwable);
    }
}
