/*
 * Partition data handler that splits each partition of persons into chunks of at most
 * ENFORCEMENT_CHUNK_SIZE and builds one EnforcePolicy message per chunk for its process and
 * activity. For each message created, handlePartition increments the activity lock on an
 * ExecutionContext built from the same ids, so the lock count matches the number of messages that
 * will later complete with a STATUS_WAIT_UNLOCK result. All messages of one partition are then
 * handed to the MessageSender EJB in a single send. The lifecycle callbacks only trace, and
 * partitioning is never asked to stop. Send failures become wrapped runtime exceptions, except
 * RemoveException, which is only traced.
 */
package com.ibm.itim.migration.enforcement;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflowextensions.ExtensionRuntimeException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 *
 * Partitioning data handler to send policy enforcement messages
 * for the provided users.
 *
 */

public class ImportDataHandler implements IPartitionDataHandler
{
	private static final long serialVersionUID = -316952357366347970L;

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ImportDataHandler.class);

	// Number of users handled by one enforcement message
	protected static final int ENFORCEMENT_CHUNK_SIZE = 25;

	// Process where these messages will be sent to
	private long processId;

	// Activity these messages will complete
	private long activityId;

	//Private default constructor
	@SuppressWarnings("unused")
	private ImportDataHandler()
	{
		// Both ids stay zero, and EnforcePolicy messages carrying zero ids never send a
		// completion.
		processId = 0;
		activityId = 0;
	}


	/**
	 * Import Data Handler constructor
	 * @param processId 	Process ID workflow messages should be directed to
	 * @param activityId	Activity ID workflow messages should complete
	 */
	public ImportDataHandler(long processId, long activityId)
	{
		this.processId = processId;
		this.activityId = activityId;
	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataHandler#shouldPartitioningContinue()
	 */
	public boolean shouldPartitioningContinue() throws PartitionException
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			traceLogger.entry(Level.DEBUG_MAX, this, "shouldPartitioningContinue");
			traceLogger.exit(Level.DEBUG_MAX, this, "shouldPartitioningContinue", true);
		}

		// Unconditional, so this handler never stops partitioning on its own.
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataHandler#handlePartition(java.util.Collection)
	 */
	public void handlePartition(Collection data) throws PartitionException
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.entry(Level.DEBUG_MAX, this, "handlePartition", data);

		// The context uses the same ids as the messages, so the lock increments below apply to the
		// activity those messages complete.
		ExecutionContext ctx = new ExecutionContext(processId, activityId);

		Iterator dataIt;
		int messageCount;
		ArrayList outgoingMessages;
		ArrayList userList;

		// Create list to hold outgoing messages
		outgoingMessages = new ArrayList(10);

		messageCount = 0;
		dataIt = data.iterator();

		// Each pass consumes up to 25 persons; for example, 60 persons give chunks of 25, 25 and
		// 10, which means 3 messages and 3 lock increments, while empty data gives no messages and
		// an empty send.
		while (dataIt.hasNext())
		{
			// A fresh list per chunk keeps messages from sharing or overwriting each other's
			// users.
			userList = new ArrayList(ENFORCEMENT_CHUNK_SIZE);

			// Add in a limited number of users per chunk
			for (int count = 0; count < ENFORCEMENT_CHUNK_SIZE && dataIt.hasNext(); count++)
			{
				userList.add(dataIt.next());
			}

			EnforcePolicy enforcePolicyMsg = new EnforcePolicy(processId, activityId, userList);

			outgoingMessages.add(enforcePolicyMsg);
			messageCount++;
			// One increment per message, all done before any message is sent.
			ctx.incrementActivityLock();
		}

		// Every message of this partition goes out in one send call, after the loop has finished.
		sendMessages(outgoingMessages);

		if (traceLogger.isLoggable(Level.DEBUG_MID))
		{
			StringBuffer sb = new StringBuffer("handlePartition received: ");
			// data.size() is the number of persons consumed, since the iterator drained the whole
			// collection.
			sb.append(data.size());
			sb.append(" persons, and created: ");
			sb.append(messageCount);
			sb.append(" messages.");

			traceLogger.text(Level.DEBUG_MID, this, "handlePartition", sb.toString());
		}

		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.exit(Level.DEBUG_MAX, this, "handlePartition");
	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataHandler#partitioningStarted()
	 */
	public void partitioningStarted() throws PartitionFailureException
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			traceLogger.entry(Level.DEBUG_MAX, this, "partitionStarted");
			traceLogger.exit(Level.DEBUG_MAX, this, "partitionStarted");
		}

	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataHandler#partitioningCompleted()
	 */
	public void partitioningCompleted() throws PartitionFailureException
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			traceLogger.entry(Level.DEBUG_MAX, this, "partitionCompleted");
			traceLogger.exit(Level.DEBUG_MAX, this, "partitionCompleted");
		}

	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataHandler#partitioningStopped()
	 */
	public void partitioningStopped() throws PartitionFailureException
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			traceLogger.entry(Level.DEBUG_MAX, this, "partitionStopped");
			traceLogger.exit(Level.DEBUG_MAX, this, "partitionStopped");
		}

	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataHandler#partitioningFailed(com.ibm.itim.exception.ITIMException)
	 */
	public void partitioningFailed(ITIMException itime) throws PartitionFailureException
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			traceLogger.entry(Level.DEBUG_MAX, this, "partitionFailed", itime);
			traceLogger.exit(Level.DEBUG_MAX, this, "partitionFailed");
		}

	}


	/**
	 * Send collection of workflow extension messages
	 * @param msgs
	 */
	private void sendMessages(Collection msgs)
	{
		try
		{
			// The sender EJB is looked up through JNDI on every call, and a naming failure is
			// wrapped below.
			MessageSenderLocalHome senderHome = (MessageSenderLocalHome) EJBFactory
					.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");

			try
			{
				MessageSenderLocal sender = senderHome.create();

				sender.send(msgs);

				// Released after sending; a RemoveException at this point is only traced, because
				// the messages have already been handed off.
				sender.remove();
			}
			catch (CreateException e)
			{
				if (traceLogger.isLoggable(Level.DEBUG_MIN))
					traceLogger.exception(Level.DEBUG_MIN, this, "sendMessages", e);
				throw ExtensionRuntimeException.wrapException(e);
			}
			catch (RemoveException e)
			{
				if (traceLogger.isLoggable(Level.DEBUG_MIN))
					traceLogger.exception(Level.DEBUG_MIN, this, "sendMessages", e);

			}
		}
		catch (MessagingException e)
		{
			if (traceLogger.isLoggable(Level.DEBUG_MIN))
				traceLogger.exception(Level.DEBUG_MIN, this, "sendMessages", e);
			// Messaging failures during send are wrapped as runtime exceptions, so handlePartition
			// propagates them to the partitioning caller.
			throw ExtensionRuntimeException.wrapException(e);
		}
		catch (NamingException e)
		{
			if (traceLogger.isLoggable(Level.DEBUG_MIN))
				traceLogger.exception(Level.DEBUG_MIN, this, "sendMessages", e);
			throw ExtensionRuntimeException.wrapException(e);
		}
	}
}
