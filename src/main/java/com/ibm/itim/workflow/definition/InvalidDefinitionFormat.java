package com.ibm.itim.workflow.definition;

/**
 * This exception indicates that the process definition is broken, which means
 * the imported XPDL file doesn't follow the pre-defined schema of WebSphere MQ 
 * Workflow or some of the data elements defined in the XPDL file are problematic.
 */
public class InvalidDefinitionFormat extends WorkflowDefinitionException
{
	/**
	 * These constants are message identifiers looked up in the message bundle, not the text shown
	 * to users. Renaming a value breaks the lookup for every caller that throws with it, so change
	 * the bundle key in step.
	 */
	public final static String INVALID_ACTIVITY_IMPL = "com.ibm.itim.workflow.definition.invalidActivityImpl";
	public final static String INVALID_MANUAL_ACTIVITY_TYPE = "com.ibm.itim.workflow.definition.invalidManualActivityType";
	public final static String WORK_ORDER_NOT_FOUND = "com.ibm.itim.workflow.definition.workOrderNotFound";
	public final static String EXPRESSION_IS_EMPTY = "com.ibm.itim.workflow.definition.expressionIsEmpty";
	public final static String INVALID_OPERATION_TYPE = "com.ibm.itim.workflow.definition.invalidOperationType";
	public final static String DATE_FORMAT = "com.ibm.itim.workflow.definition.dateFormat";
	public final static String INVALID_RELEVANT_DATA_TYPE = "com.ibm.itim.workflow.definition.invalidRelevantDataType";
	/**
	 * MISSING_PROCESS_DEFINITION ends in "Tag" and is a different key from
	 * MissingProcessDefinition.MISSING_PROCESS_DEF. The two must not be swapped, because each
	 * names its own bundle entry.
	 */
	public final static String MISSING_PROCESS_DEFINITION = "com.ibm.itim.workflow.definition.missingProcessDefinitionTag";
	public final static String PROCESS_DEFINITION_MALFORMED = "com.ibm.itim.workflow.definition.processDefinitionMalformed";
	public final static String CATALOG_MALFORMED = "com.ibm.itim.workflow.definition.catalogMalformed";
	public final static String PARSING_ERROR_LOG = "com.ibm.itim.workflow.definition.parsingErrorLog";
	public final static String MISSING_ACTIVITY_IMPL = "com.ibm.itim.workflow.definition.missingActivityImpl";
	/**
	 * Thrown by Parameter.validate with null arguments, so its bundle text should not expect any
	 * placeholder values.
	 */
	public final static String MISSING_PARAMETER_ID = "com.ibm.itim.workflow.definition.missingParameterId";
	public final static String DUPLICATE_PARAMETER_ID = "com.ibm.itim.workflow.definition.duplicateParameterId";
	public final static String PARAMETER_NOT_FOUND = "com.ibm.itim.workflow.definition.parameterNotFound";
	
	
    /**
     * Creates an new exception.
     *
     * @param messageID - the unique message identifier in the bundle resource
     * @param messageArgs - variable number of arguments to provide to message formatter.
     * Arguments must be in the same order as the Catalog's parameter numbers.
     */
    public
    InvalidDefinitionFormat(String messageID, Object[] messageArgs)
    {
        // messageArgs may be null when the message takes no arguments, as Parameter.validate
        // passes it.
        super(messageID, messageArgs);
    }


    /**
     * Creates an new exception.
     *
     * @param messageID - the unique message identifier in the bundle resource
     * @param messageArgs - variable number of arguments to provide to message formatter.
     * Arguments must be in the same order as the Catalog's parameter numbers.
     * @param nestedException - the nested exception
     */
    public
    InvalidDefinitionFormat(String messageID, Object[] messageArgs, Throwable nestedException)
    {
        // The nested exception keeps the underlying cause, for example a parser failure, attached
        // to the definition error.
        super(messageID, messageArgs, nestedException);
    }

}
