/*
 * Sets the trace logger that PasswordPolicyEntity keeps in a public static field, obtained from
 * JLogUtil for that class.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;

/**
 * Aspect for Entry/Exit tracing of PasswordPolicyEntity.
 */
public class PasswordPolicyEntityEntryExit
{
    /*
     * Trace logger introduced into PasswordPolicyEntity.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PasswordPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyEntity$__TRC() {
        // Each call replaces the field with the logger JLogUtil returns.
        PasswordPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_PasswordPolicyEntityEntryExit$__TRC = JLogUtil.getTraceLogger(PasswordPolicyEntity.class);
    }

}
