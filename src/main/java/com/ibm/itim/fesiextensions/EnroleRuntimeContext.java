package com.ibm.itim.fesiextensions;

/**
 * Holds the keys used to look up items in the script context.
 */
public interface EnroleRuntimeContext {
    /** Context Item key to identify context attribute values */
    public static final String FESI_CONTEXT_ITEM_ATTRIBUTES = "ATTRIBUTES";
}
