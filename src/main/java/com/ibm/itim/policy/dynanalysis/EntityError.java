/*
 * Holds the details of an analysis error tied to one entity: an integer entity kind from
 * ENTITY_TYPE, an integer error kind from ERROR_TYPE, and the entity's name and distinguished
 * name. All four are set through plain setters after construction. toString turns the two integer
 * kinds into readable labels for logs.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;

public class EntityError extends AnalysisError{
	
	/**
	 * Codes meant for setEntityType, each a distinct value from 0 to 5.
	 */
	static public interface ENTITY_TYPE
	{
		static public final int PERSON= 0;
		static public final int SERVICE=1;
		static public final int SERVICE_PROFILE=2;		
		static public final int ACCOUNT=3;
		static public final int ROLE = 4;
		static public final int POLICY = 5;
	};
	
	static public interface ERROR_TYPE
	{
		static public final int ENTITY_NOT_FOUND_ERROR = 0;
		static public final int DATA_INTEGRITY_ERROR = 1;
	}
	
	/**
	 * Both kinds start at -1, which matches no constant, so an error whose setters were never
	 * called prints null for both labels in toString.
	 */
	private int entityType=-1;
	private int entityErrorType = -1;
		
	// entity that this error occurred in, for instance, the person that the error 
	// occurred in.
	private String entityName = null;
	private DistinguishedName entityDN = null;
	
	public int getEntityType(){
		return entityType;
	}
	
	public void setEntityType(int entityType){
		this.entityType = entityType;
	}
	
	public int getEntityErrorType(){
		return entityErrorType;
	}

	public void setEntityErrorType(int entityErrorType){
		this.entityErrorType = entityErrorType;
	}
	
	/**
	 * Returns 0 whatever entityErrorType holds.
	 */
	public int getErrorType()
    {
        return 0;
    }
	
	
	/**
	 * Builds two newline-prefixed lines, one per kind; a code with no matching case leaves its
	 * label null, and StringBuffer.append writes that as the text null.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		
		String strEntityType = null;
		
		switch (this.entityType) {
		
			case ENTITY_TYPE.PERSON:
						strEntityType = "PERSON";
						break;
			case ENTITY_TYPE.SERVICE:
						strEntityType = "SERVICE";	
						break;
			case ENTITY_TYPE.ACCOUNT:
						strEntityType = "ACCOUNT";
						break;
			case ENTITY_TYPE.ROLE:
						strEntityType = "ROLE";
						break;
			case ENTITY_TYPE.POLICY:
						strEntityType = "POLICY";
						break;
						default:
		}
		
		buff.append("\nEntity type: ");
		buff.append(strEntityType);
		
		String strEntityErrorType = null;
		switch (this.entityErrorType)
        {
			
		    case ERROR_TYPE.ENTITY_NOT_FOUND_ERROR:
		    	strEntityErrorType = "ENTITY NOT FOUND ERROR";
		    break;
		    case ERROR_TYPE.DATA_INTEGRITY_ERROR:
		    	strEntityErrorType = "DATA INTEGRITY ERROR";
		    break;
			default:
        }
				
		buff.append("\nEntity error type: ");
		buff.append(strEntityErrorType);
			
		return buff.toString();
	}

    public DistinguishedName getEntityDN()
    {
        return entityDN;
    }

    public void setEntityDN(DistinguishedName entityDN)
    {
        this.entityDN = entityDN;
    }

    public String getEntityName()
    {
        return entityName;
    }

    public void setEntityName(String entityName)
    {
        this.entityName = entityName;
    }
}
