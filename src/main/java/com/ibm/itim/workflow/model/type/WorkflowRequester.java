/*
 * Requester of a workflow process, kept as a ProcessParticipant: the requester type goes into the
 * participant type, and the requester ID is the participant's distinguished name. The constructors
 * pass their arguments to the superclass in that class's own order.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.ProcessParticipant;

public class WorkflowRequester extends ProcessParticipant {

    /**
     * Requester type codes, meant for the type argument of the constructors.
     */
    public static final String HUMAN_REQUESTER  = "U";
    public static final String SYSTEM_REQUESTER = "S";
    public static final String TENANT_ADMIN = "T";
    public static final String ENROLE_SYSTEM = "P";
        
    /**
     * Constructor for a process requester
     * 
     * @param type the requester's process type
     * @param requesterID the requester's distinguished name
     */
    public WorkflowRequester(String type, DistinguishedName requesterID) {
        // The superclass takes the distinguished name first and the type second, the reverse of
        // this constructor's order.
        super(requesterID, type);
    }

    public WorkflowRequester() {
        super();
    }

    public WorkflowRequester(String aType, String id) {
        super(id, aType);
    }    
    
    public WorkflowRequester(String aType, String id, DistinguishedName aDN) {
        super(aDN, id, aType);
    }
    /**
     * Returns the participant's distinguished name, the same value setRequesterID stores.
     */
    public DistinguishedName getRequesterID() {
        return(getDistinguishedName());
    }

    public void setRequesterID(DistinguishedName requesterID) {
        setDistinguishedName(requesterID);
    }

}
