package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * A workflow participant identified by any mix of dn, id and type. Type codes live in the
 * subclasses; HUMAN is the only one defined here.
 */
public class Participant implements Serializable
{
  // Id of the participant
  private String id = null;
  private DistinguishedName dn = null;

  // Type of the participant
  private String type = "";

  // The types supported in constants are described in the subclasses in the associated files. 
  public static final String HUMAN = "U";

  /**
   * Constructor.
   */
  public Participant()
  {

  }
  
  /**
   * Constructor.
   * 
   * @param dn the distinguished name of the person who performs the particular role.
   * @param type the participant type of the activity participant that is to be created.
   */
  public Participant(DistinguishedName dn, String type)
  {      
    // With this constructor id stays null.
    this.dn = dn;
    this.type = type;
  }
  
 /**
   * Constructor.
   * 
   * @param dn the distinguished name of the person who performs the particular role.
   * @param id the id of the instance of the role whose distinguished name is dn and type is type.
   * @param type the participant type of the activity participant that is to be created.
   */
  public Participant(DistinguishedName dn, String id, String type)
  {      
    this.dn = dn;
    this.id = id;
    this.type = type;
  }  
  
  /**
   * @param id the id of the participant
   * @param type the participant type of the activity participant 
   * that is to be created.
   */
  public Participant(String id, String type)
  {   
    // With this constructor dn stays null.
    this.id = id;  
    this.type = type;
  } 
  
  /**
    * Gets the distinguished name of the participant
    */
  public DistinguishedName getDistinguishedName()
  {
    return dn;
  }

  public void setDistinguishedName(DistinguishedName dn)
  {
    this.dn = dn;
  }

  /**
   * Gets the participant's id.
   */
  public String getId()
  {
    return id;
  }

  /**
   * Sets the participant id.
   */
  public void setId(String id)
  {
    this.id = id;
  }

  /**
   * Gets the type of participant. 
   */
  public String getType()
  {
    return type;
  }

  /**
   * Sets the type of participant.
   */
  public void setType(String type)
  {
    this.type = type;
  }
  
  /**
   * @return the participant in String format
   */
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("[");
    result.append(Participant.class.getName());
    result.append(": ");
    result.append("distinguishedName=");
    // A null dn prints as "null" instead of calling getAsString.
    result.append( (dn==null ? "null" : dn.getAsString()) );
    result.append(", id=");
    result.append(id);
    result.append(", type=");
    result.append(type);
    result.append("]");
    return result.toString();
  }  

 /**
   * @return true if the objects have identical content
   */  
  public boolean equals(Object compObj) {
    // Equal when dn, id and type each match, with two nulls counting as a match. The class is not
    // compared, so an ActivityParticipant and a ProcessParticipant with the same fields are equal.
    boolean dnEqual, idEqual, typeEqual;
    if (!(compObj instanceof Participant)) {
      return false;
    }
    Participant compPart = (Participant) compObj;

    // Compare Distinguished Name
    dnEqual = ((dn != null) && (dn.equals(compPart.dn)) ||
               ((dn == null) && (compPart.dn == null)));

    // Compare id
    idEqual = ((id != null) && (id.equals(compPart.id)) ||
               ((id == null) && (compPart.id == null)));

    // Compare type
    typeEqual = ((type != null) && (type.equals(compPart.type)) ||
                 ((type == null) && (compPart.type  == null)));

    return dnEqual && idEqual && typeEqual;
  }

  /**
   * @return a hash code consistent with equals
   */
  public int hashCode() {
    int result = 17;
    result = 31 * result + (id == null ? 0 : id.hashCode());
    result = 31 * result + (type == null ? 0 : type.hashCode());
    return result;
  }
  
}
