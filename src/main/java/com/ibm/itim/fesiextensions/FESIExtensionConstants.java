package com.ibm.itim.fesiextensions;

/**
 * Constants used in the FESI extensions.
 */
public interface FESIExtensionConstants {
    /**
     * These values are full message keys rather than message text.
     */
    public static final String CUSTOM_ERROR_INVALID_IMPLEMENTATION_CLASS = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_IMPLEMENTATION_CLASS";
    public static final String CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
    /**
     * Separates multiple values packed into one string, for example "a~b" holds two values.
     */
    public static final String MULTIVALUE_DELIMITER = "~";
    
    // Prefix used for the Enrole extensions
    public static final String FESI_EXTENSION_PREFIX_ENROLE = "fesi.extension.Enrole";
}
