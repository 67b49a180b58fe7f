package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This class defines the initial process context.<br>
 */
public class InitialProcessContext implements Serializable {
	
	/**
	 * Stays null unless set; it is passed as-is into the process data when the process is created.
	 */
	private Date scheduledTime = null; 
	/**
	 * Null in single tenant mode, since only the multiple tenant constructors and the setter
	 * assign it.
	 */
	private DistinguishedName tenantDN;
	private String type = null;
	private String description = null;
	private String comment = null;
	/**
	 * Defaults to -1 when no notification instruction is set; this value is forwarded unchanged as
	 * the notify setting.
	 */
	private int instruction = -1;
	/**
	 * Expected to hold RelevantDataItem objects; a null list is treated as an empty process
	 * context when the process is created.
	 */
	private List processContext = null;
	
	/**
     * Constructor used in a single tenant mode.
     * 
     * @param type Process definition type.
     */
	public InitialProcessContext(String type) {
		this.type = type;
	}
	
	/**
	 * Constructor used in a multiple tenant mode.
	 * 
	 * @param type Process definition type.
	 */
	public InitialProcessContext(DistinguishedName tenantDN, String type) {
		this.tenantDN = tenantDN;
		this.type = type;
	}
	
	/**
	 * Constructor used in a single tenant mode.
	 *
	 * @param type Process definition type.
	 * @param processContext <code>List</code> of <code>RelevantDataItem</code>.
	 */
	public InitialProcessContext(String type, List processContext) {
		this.type = type;
		// The list is stored by reference, so later changes to it by the caller are seen here.
		this.processContext = processContext;
	}
	
	/**
	 * Constructor used in a multiple tenant mode.
	 *
	 * @param type Process definition type.
	 * @param processContext <code>List</code> of <code>RelevantDataItem</code>.
	 */
	public InitialProcessContext(DistinguishedName tenantDN, String type, List processContext) {
		this.tenantDN = tenantDN;
		this.type = type;
		this.processContext = processContext;
	}
	
	/** 
	 * Sets the scheduled time for the process.
	 * 
	 * @param scheduledTime the scheduled time for the process 
	 */ 
	public void setScheduledTime(Date scheduledTime) {
		this.scheduledTime = scheduledTime; 
	} 
	
	/** 
	 * Returns the scheduled time for the process.
	 *
	 * @return the scheduled time for the process. 
	 */ 
	public Date getScheduledTime() { 
		return scheduledTime; 
	}

	public DistinguishedName getTenantDN() {
		return tenantDN;
	}

	public void setTenantDN(DistinguishedName tenantDN) {
		this.tenantDN = tenantDN;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setNotificationInstruction(int instruction) {
		this.instruction = instruction;
	}
	
	public int getNotificationInstruction() {
		return instruction;
	}
	
    /**
     * Returns a <code>List</code> of <code>RelevantDataItem</code>.
     * 
     * @return <code>List</code> of <code>RelevantDataItem</code>.
     */
	public List getProcessContext() {
		return processContext;
	}
	
	public void setProcessContext(List processContext) {
		this.processContext = processContext;
	}
}
