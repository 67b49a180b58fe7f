/*
 * Holds four two-letter string constants that classify processes; the class has only these codes
 * and no behavior.
 */
package com.ibm.itim.workflow.model.type;

/**
 * Classification Process
 */
public class ProcessClassification {

    final public static String STATIC_OPERATION_PROCESS = "SO";
    final public static String ENTITY_OPERATION_PROCESS = "EO";
    final public static String ENTITLEMENT_PROCESS = "EP";
    final public static String SYSTEM_PROCESS = "SP";
}
