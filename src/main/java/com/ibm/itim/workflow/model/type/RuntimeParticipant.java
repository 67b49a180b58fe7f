package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.ActivityParticipant;

/**
 * Runtime participant.
 * 
 * 
 */
public class RuntimeParticipant extends ActivityParticipant
{
    /**
     * Default constructor
     */
    public RuntimeParticipant() 
    {
    }
    
    /**
     * Constructor.
     * 
     * @param aDN The DistinguishedName for this participant.  
     * @param aType The type of this participant.
     */
    public RuntimeParticipant(DistinguishedName aDN, String aType) 
    {
        super(aDN, aType);
    }

    /**
     * Constructor.
     * 
     * @param id The ID for this participant.  
     * @param aType The type of this participant.
     */
    public RuntimeParticipant(String id, String aType) 
    {
        super(id, aType);
    }

    /**
     * Constructor.
     * 
     * @param aType The type of this participant.
     * @param id The ID for this participant.
     * @param aDN The DistinguishedName for this participant.  
     */
    public RuntimeParticipant(String aType, String id, DistinguishedName aDN) 
    {
        // The parameter order differs from the superclass call: type, id, name here become name,
        // id, type there.
        super(aDN, id, aType);
    }

}
