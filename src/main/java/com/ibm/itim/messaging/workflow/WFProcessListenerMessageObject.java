package com.ibm.itim.messaging.workflow;

import com.ibm.itim.messaging.MessageObject;

/**
* Objects of this class represent property blocks in WFProcessListner messages, 
* and provides access to the encapsulated data.
*/
public class WFProcessListenerMessageObject extends MessageObject {
	/**
	* The value of event trigger
	*/
	private int eventTrigger;
	
	/**
	* The value of the status
	*/
	private int status; 
	
	/**
	* The value of processID
	*/
	private int processID;

	
	/**
	* Constructs a new <code>WFProcessListenerMessageObject</code> with an event trigger of 0.
	*/
	public WFProcessListenerMessageObject()
	{
	    // Explicit zero matches the Java default for an int field; status and processID keep their
	    // default of 0 as well.
	    eventTrigger = 0;
	}
	
	/**
	 * Returns the event trigger, which is 0 until setEventTrigger is called. No range is checked
	 * on any of these ints.
	 */
	public int getEventTrigger()
	{
	    return eventTrigger;
	}
	
	/**
	* Method to set the event trigger.
	* 
	* @param iEvTrig event Trigger.
	*/
	public void setEventTrigger(int iEvTrig)
	{
	    eventTrigger = iEvTrig;
	}
	/**
	* Method to get the status.
	* 
	* @return int with the value of status.
	*/

	public int getStatus() 
	{
	    return status;
	}
	/**
	* Method to set the status.
	* 
	* @param iStatus status.
	*/

	public void setStatus(int iStatus) 
	{
	    status = iStatus;
	}
	/**
	* Method to get the ID
	* 
	* @return int with the value of id. 
	*/
	public int getProcessID() 
	{
	    return processID;
	}
	
	/**
	* Method to set the ID
	* 
	* @param iProcessID process ID.
	*/
	public void setProcessID(int iProcessID) 
	{
	    processID = iProcessID;
	}
}
