package com.ibm.itim.workflow.engine;

import com.ibm.itim.scheduling.ScheduleManager;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.SchedulerLocal;
import com.ibm.itim.scheduling.SchedulerLocalHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Write operation that submits or removes scheduled messages.
 *
 * @see ScheduledMessage
 */
public class ScheduleWriteOperation extends WriteOperation {

	/** Identifier associated with the scheduled message */
	long _refId;

	/** An optional String part to the identifier associated the scheduled message */
	String _refId2 = null;

	/**
	 * Value returned by getId. It is the decimal refId for single-message operations (refId 42
	 * gives "42") and "MULTI" for removal by process.
	 */
	final String _id;


	/**
	 * Constructs a write instruction for a scheduled message.
	 * @param operation identifies the expected operation.
	 * @param scheduledMessage an optional object to be submitted to the scheduler.
	 * @param refId Id value associated with the scheduled message
	 */
	public ScheduleWriteOperation(final int operation,
			final ScheduledMessage scheduledMessage, final long refId) {
		super(operation, scheduledMessage);
		_refId = refId;
		_id = _refId + "";
		// All three constructors use priority 90.
		setPriority(SCHEDULE);
	}


	/**
	 * Constructs a write instruction for a scheduled message.
	 * @param operation identifies the expected operation.
	 * @param scheduledMessage an optional object to be submitted to the scheduler.
	 * @param refId long identifier associated with the scheduled message
	 * @param refId2 String identifier associated with the scheduled message
	 */
	public ScheduleWriteOperation(final int operation,
			final ScheduledMessage scheduledMessage, final long refId,
			final String refId2) {
		super(operation, scheduledMessage);
		_refId = refId;
		_refId2 = refId2;
		_id = _refId + "";
		setPriority(SCHEDULE);
	}


	/**
	 * Constructs a write instruction without a scheduled message.
	 * @param operation identifies the expected operation.
	 * @param refId Identifier of the process whose scheduled messages are removed
	 */
	public ScheduleWriteOperation(final int operation, final long refId) {
		super(operation, null);
		_refId = refId;
		// No message is carried. This form is for removing every scheduled message of the process.
		_id = "MULTI";
		setPriority(SCHEDULE);
	}


	@Override
	public void execute() {
		switch (getOperation()) {
		case INSERT:
			try {
				final SchedulerLocalHome home = (SchedulerLocalHome) EJBFactory
				.getLocalHome("java:comp/env/ejb/SchedulerLocalHome");
				final SchedulerLocal scheduler = home.create();
				// _refId2 is null when the three-argument constructor was used.
				scheduler.submit(getScheduledMessage(), _refId, _refId2);
				// Releases the scheduler bean. A failure to release is ignored because the submit
				// has already happened.
				try {
					scheduler.remove();
				} catch (final RemoveException ignore) {
					// ignored
				}
			} catch (final NamingException e) {
				// Checked lookup, creation and scheduling failures are rethrown unchecked as
				// RemoteServiceFailure, with no context.
				throw RemoteServiceFailure.wrapException(null, e);
			} catch (final CreateException e) {
				throw RemoteServiceFailure.wrapException(null, e);
			} catch (final SchedulingException e) {
				throw RemoteServiceFailure.wrapException(null, e);
			}
			break;

		case DELETE:
			// Uses only _refId, so any constructor with operation 2 removes all messages of that
			// process.
			ScheduleManager.removeByProcess(_refId);
			break;

		// Unsupported codes are rejected only when execute runs, not at construction.
		default:
			// Only adding or removing of scheduled messages is allowed
			throw new IllegalArgumentException("Unknown Operation specified in WriteOperation");
		}
	}


	@Override
	public String getId() {
		return _id;
	}


	/**
	 * Returns the dataObj associated with this operation as a ScheduledMessage.
	 *
	 * @return ScheduledMessage that is to be submitted
	 */
	public ScheduledMessage getScheduledMessage() {
		// Null for the constructor without a message. Throws ClassCastException if the data object
		// is not a ScheduledMessage.
		return (ScheduledMessage) getDataObj();
	}

}
