package com.ibm.itim.scheduling;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBObject;

/**
 * Simple interface for scheduling messages.
 * 
 */
public interface Scheduler extends EJBObject
{
    /**
     * Schedule an event. This should announce a topic and message if the
     * scheduled event becomes due.
     * 
     * @param message Describes what MessageObject is to be sent and what Schedule the message
     * should follow.
     * @return long A reference to the scheduled event for possible cancellation
     */
    long submit( ScheduledMessage message ) throws SchedulingException, RemoteException;

    /**
     * Schedule an event. This should announce a topic and message if the
     * scheduled event becomes due.
     * 
     * @param message Describes what MessageObject is to be sent and what Schedule the message
     * should follow.
     * @param startScheduleTime when the message should be sent: prior to schedule kicking in.
     * The startScheduleTime must be a valid schedule time: the times 
     * submitted are cumulatively validated against the schedule.
     * @return long A reference to the scheduled event for possible cancellation
     */
    long submit( ScheduledMessage message, long startScheduleTime ) throws SchedulingException, RemoteException;

    /**
     * Schedule an event plus associate an external reference with it.
     * 
     * @param message Describes what MessageObject is to be sent and what Schedule the message
     * should follow.
     * @param startScheduleTime when the message should be sent: prior to schedule kicking in.
     * The startScheduleTime must be a valid schedule time: the times 
     * submitted are cumulatively validated against the schedule.
     * @param scheduleReference a string based scheduleReference number
     * @return long A reference to the scheduled event for possible cancellation
     */
    long submit( ScheduledMessage message, long startScheduleTime, String scheduleReference ) throws SchedulingException, RemoteException;
    

    /**
     * Remove the scheduled event described by scheduleReference.
     * 
     * @param scheduleReference long
     * @return ScheduledMessage the cancelled scheduled message
     */
    ScheduledMessage cancel( long scheduleReference ) throws SchedulingException, RemoteException;

    /**
     * Cancel the event with this external reference. 
     * 
     * @param ref
     */
    void cancelByRef( long ref ) throws SchedulingException, RemoteException;

    /**
     * Cancel the event with this external reference. 
     * 
     * @param ref
     */
    void cancelByRef2( String ref ) throws SchedulingException, RemoteException;
    
    /**
     * Discover if the event is waiting to be scheduled.
     * 
     * @param schedulereference long
     *
     */
    boolean existsByRef( long schedulereference ) throws SchedulingException, RemoteException;

    /**
     * Discover if the event is waiting to be scheduled.
     * 
     * @param schedulereference String
     *
     */
    boolean existsByRef2( String schedulereference ) throws SchedulingException, RemoteException;
            
    /**
     * Update schedule
     * 
     * @param scheduleReference long
     * @param message ScheduledMessage
     */
    void update( long scheduleReference, ScheduledMessage message ) throws SchedulingException, RemoteException;


    /**
     * Update the time the message is to be sent.
     * 
     * @param scheduleReference long
     * @param message ScheduledMessage
     */
    void updateSchedule( long scheduleReference, ScheduledMessage message ) throws SchedulingException, RemoteException;

    /**
     * Return a collection of messages
     * 
     * @param ref
     * @return the messages with this reference
     */
    Collection getAllMsgByRef( long ref ) throws SchedulingException, RemoteException;

    /**
     * Update all of the messages with this string reference time.
     *
     * @param stringRef
     * @param nextExecuteOn
     */
	void updateScheduledTime( String stringRef, Date nextExecuteOn ) throws SchedulingException, RemoteException;

}
