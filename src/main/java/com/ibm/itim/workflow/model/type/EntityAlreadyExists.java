package com.ibm.itim.workflow.model.type;

/**
 * 
 * An exception thrown to indicate that an attempt was made to create an entity which already exists such as a
 * relevant data, participant or workflow object.
 */

public class EntityAlreadyExists extends com.ibm.itim.workflow.model.type.CreateEntityException {
	
	
	/**
	 * Message keys for the localized text; each names the kind of entity that already exists.
	 */
	public static final String PARTICIPANT_ALREADY_EXISTS="com.ibm.itim.workflow.ParticipantAlreadyExists";
	public static final String RELEVANT_DATA_ALREADY_EXISTS="com.ibm.itim.workflow.RelevantDataAlreadyExists";
	
	public static final String PROCESS_ALREADY_EXISTS="com.ibm.itim.workflow.ProcessAlreadyExists";
	public static final String ACTIVITY_ALREADY_EXISTS="com.ibm.itim.workflow.ActivityAlreadyExists";
	public static final String WORKITEM_ALREADY_EXISTS="com.ibm.itim.workflow.WorkItemAlreadyExists";
	public static final String CALLBACK_ALREADY_EXISTS="com.ibm.itim.workflow.CallbackAlreadyExists";
	
	public static final String SYNCH_POINT_ALREADY_EXISTS="com.ibm.itim.workflow.SynchPointAlreadyExists";
    
    /**
     * Constructs an exception for a given key to a localized message and token values.
     * 
     * @param messageId
     *                the key to the localized message
     * @param tokenValues
     *                an array of token values for the message
     */
    public EntityAlreadyExists(String messageId, Object[] tokenValues) {
        // The cause is always null, since this exception reports a duplicate rather than wrapping
        // another failure.
        super(messageId, tokenValues, /* no cause */null);
    }
}
