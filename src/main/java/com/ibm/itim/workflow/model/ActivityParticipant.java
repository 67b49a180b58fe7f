package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Participant type codes for activity assignees. They share one string space with
 * ProcessParticipant, where "P" also appears, so a type is read against the subclass that holds
 * it.
 */
public class ActivityParticipant extends Participant
{
  // the participant is a role or group of people
  public static final String ROLE = "R";
  // the participant is a workflow system participant associated with a 
  // workflow system agent
  public static final String SYSTEM = "WS";
  // the participant is the owner of the service of the target account of the request
  public static final String SERVICE_OWNER = "SO";
  // the participant is the sponsor (includes access, and account and access) 
  // of the target account of the request  
  public static final String SPONSOR = "SP";
  // the participant is the supervisor of the requestee/subject of the request
  public static final String SUPERVISOR = "SU";
  // the participant is the system administrator of the tenant of the request
  public static final String SYSADMIN = "SA";
   // the participant is a single person
  public static final String PERSON = "P";
  // the participant is the requester of the request
  public static final String REQUESTOR = "RR";  
  // the participant is the requestee of the request
  public static final String REQUESTEE = "RE";   
  // the participant is the domain administrator of requestee/subject 
  public static final String DOMAINADMIN = "DA";

  /**
   * Leaves id and dn null and type empty until the setters run.
   */
  public ActivityParticipant()
  {

  }
  
  /**
   * Creates an activity participant.
   * 
   * @param dn the distinguished name of the person who performs the particular role.
   * @param type the participant type of the activity participant that is to be created.
   */
  public ActivityParticipant(DistinguishedName dn, String type)
  {      
    // The type is stored as passed and is not checked against the codes above.
    super(dn, type);
  }
  
  /**
   * Creates an activity participant. 
   * 
   * @param dn the distinguished name of the person who performs the particular role.
   * @param id the id of the instance of the role whose distinguished name is dn and type is type.
   * @param type the participant type of the activity participant that is to be created.
   */
  public ActivityParticipant(DistinguishedName dn, String id, String type)
  {      
    super(dn, id, type);
  }  
  
  /**
   * 
   * @param id the id of the participant
   * @param type the participant type of the activity participant 
   * that is to be created.
   */
   public ActivityParticipant(String id, String type)
   {
     super(id, type);
   } 
}
