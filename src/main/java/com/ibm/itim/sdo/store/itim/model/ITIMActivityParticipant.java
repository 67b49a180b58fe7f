/*
 * Holds one participant of an activity: the activity id, a participant id, an escalation flag kept
 * as a string, and the participant itself. The participant is a role, a dynamic role or a person.
 * Each typed constructor fills exactly one of the three participant fields and leaves the others
 * null.
 */
package com.ibm.itim.sdo.store.itim.model;

public class ITIMActivityParticipant {
    String activityId;
    ITIMRole roleParticipant;
    ITIMDynamicRole dynamicRoleParticipant;
    ITIMPerson personParticipant;
    /**
     * Without an explicit value the flag is the string "false", but every typed constructor
     * overwrites it with the value it is given.
     */
    String isEscalationParticipant = "false";
    String participantId;
    
    /**
     * The participant id is stored as given and is not derived from the role.
     */
    public ITIMActivityParticipant(String activityId, ITIMRole particpant, String participantId, String isEscalationParticipant) {
        this.activityId = activityId;
        this.roleParticipant = particpant;
        this.participantId = participantId;
        this.isEscalationParticipant = isEscalationParticipant;
    }
    
    
    public ITIMActivityParticipant(String activityId, ITIMDynamicRole particpant, String participantId, String isEscalationParticipant) {
        this.activityId = activityId;
        this.dynamicRoleParticipant = particpant;
        this.participantId = participantId;
        this.isEscalationParticipant = isEscalationParticipant;
    }

    public ITIMActivityParticipant(String activityId, ITIMPerson particpant, String participantId, String isEscalationParticipant) {
        this.activityId = activityId;
        this.personParticipant = particpant;
        this.participantId = participantId;
        this.isEscalationParticipant = isEscalationParticipant;
    }


    
    /**
     * Default Constructor
     */
    public ITIMActivityParticipant ()
    {
        
    }

   public String  getActivityID() 
    {
        return activityId;
    }

    public void setActivityID(String id) 
    {
        this.activityId = id;
    }

    public String getParticipantID() 
    {
        return participantId;
    }

    public void setParticipantID(String id) 
    {
        this.participantId = id;
    }

    public String getTypeEscalation() 
    {
        return isEscalationParticipant;
    }

    public void setTypeEscalation(String type) 
    {
        this.isEscalationParticipant = type;
    }

    public ITIMPerson getPersonParticipant() 
    {
        return personParticipant;
    }
    /**
     * The setters do not clear the other participant fields, so more than one participant can be
     * set at the same time.
     */
    public void setPersonParticipant(ITIMPerson participant) 
    {
        this.personParticipant = participant;
    }
    /**
     * Returns a new empty person that is not attached to this holder until it is passed to
     * setPersonParticipant.
     */
    public ITIMPerson createPersonParticipant() 
    {
        return new ITIMPerson();
    }

    public ITIMRole getRoleParticipant() 
    {
        return roleParticipant;
    }

    public ITIMDynamicRole getDynamicRoleParticipant() 
    {
        return dynamicRoleParticipant;
    }
    
    public void setRoleParticipant(ITIMRole participant) 
    {
        this.roleParticipant = participant;
    }

    public void setDynamicRoleParticipant(ITIMDynamicRole participant)
    {
        this.dynamicRoleParticipant = participant;
    }
    
    public ITIMRole createRoleParticipant() 
    {
        return new ITIMRole();
    }
    /**
     * Returns a new ITIMDynamicRole under its ITIMRole type; it stays detached until it is passed
     * to a setter.
     */
    public ITIMRole createDyanmicRoleParticipant() 
    {
        return new ITIMDynamicRole();
    }

}
