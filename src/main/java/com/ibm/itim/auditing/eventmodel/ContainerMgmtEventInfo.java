/*
 * Builds audit records for container management: each fill method stores the container itself as
 * the entity (name, DN, and a type such as the ORGANIZATION or LOCATION constants) and its parent
 * as the event's container, with category ContainerManagement and result SUCCESS. Values go into
 * the shared EventInfo map, so reusing one object overwrites every field these methods set.
 */
package com.ibm.itim.auditing.eventmodel;

public class ContainerMgmtEventInfo extends EventInfo {

	/**
	 * The event type for container management event
	 */
	public static final String EVENT_TYPE = "ContainerManagement";

	
	/**
	 * The organization container type
	 */
	public static final String ORGANIZATION = "Organization";
	/**
	 * The organizationl unit container type
	 */
	public static final String ORGANIZATIONAL_UNIT = "OrganizationalUnit";
	
	/**
	 * The location container type
	 */
	public static final String LOCATION = "Location";
	
	/**
	 * The admin domain container type
	 */
	public static final String ADMIN_DOMAIN = "AdminDomain";
	
	
	/** 
	 * The business partner container type 
	 */
	public static final String BUSINESS_PARTNER = "BusinessPartner";
	
	
    public ContainerMgmtEventInfo() {
		super();
	}


	/**
	 * The parent arguments fill the container fields, so a top-level container passed with null
	 * parents records a null container name and DN.
	 */
	public void addContainerEventInfo(		
		String containerName,
		String containerDN,
		String containerType,
		String initiatorName,
		String initiatorDN,
		String parentName,
		String parentDN)
	{
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(containerName);
		setEntityDN(containerDN);
		setEntityType(containerType);
		setAction(ADD);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(parentName);
		setContainerDN(parentDN);
		setResultSummary(SUCCESS);
	}

	public void modifyContainerEventInfo(
		String containerName,
		String containerDN,
		String containerType,
		String initiatorName,
		String initiatorDN,
		String parentName,
		String parentDN)
	{
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(containerName);
		setEntityDN(containerDN);
		setEntityType(containerType);
		setAction(MODIFY);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(parentName);
		setContainerDN(parentDN);
		setResultSummary(EventInfo.SUCCESS);
	}

	/**
	 * Same fields as add and modify; only the action value DELETE differs, so providers tell the
	 * three apart by getAction.
	 */
	public void deleteContainerEventInfo(
		String containerName,
		String containerDN,
		String containerType,
		String initiatorName,
		String initiatorDN,
		String parentName,
		String parentDN)
	{
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(containerName);
		setEntityDN(containerDN);
		setEntityType(containerType);
		setAction(DELETE);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(parentName);
		setContainerDN(parentDN);
		setResultSummary(EventInfo.SUCCESS);
	}
}
