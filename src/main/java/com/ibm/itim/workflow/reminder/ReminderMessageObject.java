package com.ibm.itim.workflow.reminder;

import com.ibm.itim.messaging.MessageObject;

/**
 * A reminder message object. A message object is an object representing a message.
 * 
 * 
 */
public class ReminderMessageObject extends MessageObject {
	
	//The destination for this reminder message.
	private static final ReminderMessageDestination DESTINATION = new ReminderMessageDestination();

    /**
     * Creates a new reminder message object
     */
    public ReminderMessageObject() {
    	// All reminder messages share a single destination and therefore a single mail queue.
    	super(DESTINATION);
    }

	/**
	 * Creates a new reminder message object with the given tenant DN and reminder info.
	 * @param tenantDN The tenant DN associated with the reminder.
	 * @param reminderInfo The reminder info object that contains information about the reminder.
	 */
	public ReminderMessageObject(String tenantDN, ReminderInfo reminderInfo){
		super(DESTINATION);
		this._tenantDN = tenantDN;
		// The copy keeps the message's own ReminderInfo separate from later setter calls on the
		// caller's object. It still shares the template and persons collection, and a null
		// reminderInfo throws a NullPointerException.
		this._reminderInfo = new ReminderInfo(reminderInfo);
	}

	/**
	 * Obtains the reminder info associated with this message.
	 * @return The reminder info associated with this message.
	 */
	public ReminderInfo getReminderInfo(){
		// This is null when the no-argument constructor is used.
		return _reminderInfo;
	}
	

	/**
	 * Obtains the tenant dn associated with this message.
	 * @return The tenant DN associated with this message.
	 */
	public String getTenantDN(){
	    return _tenantDN;
	}

	/**
	 * The reminder info object that describes all its properties
	 */
	private ReminderInfo _reminderInfo = null;
	
	/**
	 * The tenant DN associated with this message.
	 */
	private String _tenantDN = null;

}
