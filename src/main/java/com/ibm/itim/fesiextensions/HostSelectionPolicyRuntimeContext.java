/*
 * Holds the configuration prefix for host selection policy extensions and the context key under
 * which the subject is stored.
 */
package com.ibm.itim.fesiextensions;

public interface HostSelectionPolicyRuntimeContext 
        extends EnroleRuntimeContext, ModelRuntimeContext
{
    public static final String FESI_EXTENSION_PREFIX_HOST_SELECTION_POLICY = "fesi.extension.HostSelection";
    public static final String HSP_FESI_CONTEXT_ITEM_SUBJECT               = "subject";
}
