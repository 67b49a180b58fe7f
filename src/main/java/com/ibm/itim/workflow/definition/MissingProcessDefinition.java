package com.ibm.itim.workflow.definition;

/**
 * This exception indicates that the process definition doesn't exist.
 */
public class MissingProcessDefinition extends WorkflowDefinitionException
{
    /**
     * The message id that provides the error messages.
     */
    public final static String MISSING_PROCESS_DEF = "com.ibm.itim.workflow.definition.missingProcessDef";
    
    
    /**
     * Creates an new exception.
     *
     * @param processDefID - the ID of the missing process definition.
     */
    public
    MissingProcessDefinition(String processDefID)
    {
        // The single argument fills the first placeholder of the missing-definition message, so
        // the bundle text should refer to exactly one parameter.
        super(MISSING_PROCESS_DEF, new Object[]{processDefID});
    }
}
