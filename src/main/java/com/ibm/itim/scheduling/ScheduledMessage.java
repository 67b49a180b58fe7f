package com.ibm.itim.scheduling;

import com.ibm.itim.messaging.MessageObject;

import java.io.Serializable;

/**
 * A description of what to schedule and when. Currently a thin wrapper around
 * a Schedulable and MessageObject pair.
 */
public class ScheduledMessage implements Serializable {

	
    /**
     * Both fields are held by reference. The constructor and setters store the given objects as
     * they are and accept null.
     */
    private Schedulable schedule;
    private MessageObject message;

    /***************************************************************************
     * A constructor for the ScheduledMessage.
     * 
     * @param _schedule the Schedulable which will manage the schedule of 
     * the MessageObject.
     * @param _message the MessageObject to schedule.
     * @ibm-friendly
     */
    
    public ScheduledMessage(Schedulable _schedule, MessageObject _message) {
        // The caller keeps access to these objects, so changes the caller makes later are visible
        // through this message.
        schedule = _schedule;
        message = _message;
    }

    /***************************************************************************
     * Gets the schedule.
     * 
     * @return Returns a Schedulable
     */
    public Schedulable getSchedule() {
        return schedule;
    }

    /***************************************************************************
     * Sets the schedule.
     * 
     * @param schedule The schedule to set
     */
    public void setSchedule(Schedulable schedule) {
        this.schedule = schedule;
    }

    /***************************************************************************
     * Gets the message.
     * @return Returns a MessageObject
     */
    public MessageObject getMessage() {
        return message;
    }

    /***************************************************************************
     * Sets the message.
     * 
     * @param message The message to set
     */
    public void setMessage(MessageObject message) {
        this.message = message;
    }
}
