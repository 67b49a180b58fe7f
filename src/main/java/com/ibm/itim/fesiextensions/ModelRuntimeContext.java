package com.ibm.itim.fesiextensions;

/**
 * Constants naming keys for values held in a model runtime context; the key strings must match
 * those used wherever the context is filled.
 */
public interface ModelRuntimeContext
{
	
	/**
	 * Runtime context key for the root DN.
	 */
    public final static String ROOT_DN = "rootDN";

    /**
     * Runtime context key for the logical context.
     */
    public final static String LOGICAL_CONTEXT = "logicalContext";
    
    /**
     * Runtime context key for the service profile context.
     */
    public final static String SERVICEPROFILE_CONTEXT = "svcProfileContext";

}
