package com.ibm.itim.scheduling;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the scheduler. Messages can be tracked by the returned id, by a long reference, or
 * by a string reference, and each has its own cancel, exists and update methods.
 */
public interface SchedulerLocal extends EJBLocalObject {

	/**
	 * Submit the message to the scheduler for later processing.
	 * 
	 * @param msg
	 *            scheduled message object to be submitted
	 * @return a unique id for future reference for this scheduled message.
	 * @throws SchedulingException
	 */
	long submit(ScheduledMessage msg) throws SchedulingException;

	/**
	 * Submit the message to the scheduler for later processing. This method
	 * will return a long type of message reference and return to the caller.
	 * 
	 * @param msg
	 *            ScheduledMessage
	 * @param millisecond
	 *            long
	 * @return long
	 * @throws SchedulingException
	 */
	long submit(ScheduledMessage msg, long millisecond) throws SchedulingException;

	/**
	 * Submit the message to the scheduler for later processing, with a string
	 * reference for the message.
	 * 
	 * @param msg
	 *            ScheduledMessage
	 * @param millisecond
	 *            long
	 * @param reference
	 *            String
	 * @return long
	 * @throws SchedulingException
	 */
	long submit(ScheduledMessage msg, long millisecond, String reference) throws SchedulingException;

	/**
	 * Cancel the sent message corresponding to the given id.
	 * 
	 * @param schedId
	 *            unique identifier of the scheduled message.
	 * @return scheduled message that is removed
	 * @throws SchedulingException
	 */
	ScheduledMessage cancel(long schedId) throws SchedulingException;

	/**
	 * cancel the scheduled message by long reference
	 * 
	 * @param reference
	 *            long
	 * @throws SchedulingException
	 */
	void cancelByRef(long reference) throws SchedulingException;

	/**
	 * cancel the scheduled message by string reference.
	 * 
	 * @param reference
	 *            String
	 * @throws SchedulingException
	 */
	void cancelByRef2(String reference) throws SchedulingException;

	/**
	 * exists the scheduled message by long reference
	 * 
	 * @param reference
	 *            long
	 * @return boolean
	 * @throws SchedulingException
	 */
	boolean existsByRef(long reference) throws SchedulingException;
	
	/**
	 * exists the scheduled message by string reference
	 * 
	 * @param reference
	 *            String
	 * @return boolean
	 * @throws SchedulingException
	 */
	boolean existsByRef2(String reference) throws SchedulingException;

	/**
	 * update the scheduled message by long reference
	 * 
	 * @param reference
	 *            long
	 * @param msg
	 *            ScheduledMessage
	 * @throws SchedulingException
	 */
	void update(long reference, ScheduledMessage msg) throws SchedulingException;

	/**
	 * Update the schedule time for a scheduled message. Strings are being used
	 * as reference to the actual scheduled messages
	 * 
	 * @param string
	 *            reference to all messages with the same schedule
	 * @param date
	 *            the new scheduled time
	 */
	void updateScheduledTime(String string, Date date) throws SchedulingException;

	/**
	 * update the schedule scheduled message by long reference
	 * 
	 * @param reference
	 *            long
	 * @param msg
	 *            ScheduledMessage
	 * @throws SchedulingException
	 */
	void updateSchedule(long reference, ScheduledMessage msg) throws SchedulingException;

	/**
	 * retrieve all the schedule by message reference.
	 * 
	 * @param reference
	 *            long
	 * @return Collection
	 * @throws SchedulingException
	 */
	Collection getAllMsgByRef(long reference) throws SchedulingException;
}
