package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Participant codes for a process as a whole. "P" here is also ActivityParticipant.PERSON, and
 * equals ignores the class, so the type string alone does not tell the two apart.
 */
public class ProcessParticipant extends Participant
{
  // workflow engine
  public static final String WORKFLOW_ENGINE = "S";
  // tenant admin
  public static final String TENANT_ADMIN = "T";
  // person who submits request
  public static final String SYSTEM = "P";

  public ProcessParticipant()
  {

  }

  /**
   * Constructor.
   * 
   * @param dn the distinguished name of the person who performs the particular role.
   * @param type the participant type of the activity participant that is to be created.
   */
  public ProcessParticipant(DistinguishedName dn, String type)
  {
    super(dn, type);
  }
  
 /**
   * Creates an Participant. 
   * 
   * @param dn the distinguished name of the participant.
   * @param id the id of the instance of the participant whose distinguished name is dn and type is type.
   * @param type the participant type of the ProcessParticipant that is to be created.
   */
  public ProcessParticipant(DistinguishedName dn, String id, String type)
  {      
    super(dn, id, type);
  }  
  
  /**
   * 
   * @param id the id of the participant
   * @param type the participant type of the ProcessParticipant 
   * that is to be created.
   */
   public ProcessParticipant(String id, String type)
   {
     super(id, type);
   }
}
