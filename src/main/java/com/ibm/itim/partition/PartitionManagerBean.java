package com.ibm.itim.partition;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * The {@link PartitionManagerBean} is responsible for executing and managing the
 * partition process. For each partition handled by {@link IPartitionDataHandler IPartitionDataHandler}, the
 * partition manager will create a partition dispatch message and place it on the
 * partitioning queue. Once the message is processed by a partitioning MDB, the
 * {@link IPartitionDataHandler IPartitionDataHandler} is invoked with a collection
 * containing a partition of data.
 * </p>
 * 
 * <p>
 * This bean should be called during the transaction of the client in order to
 * guarantee successful execution of the partitioning process. The
 * {@link IPartitionDataProvider IPartitionDataProvider} instances are kept
 * in the in-memory {@link PartitionManagerState PartitionManagerState}, while the
 * {@link IPartitionDataHandler IPartitionDataHandler} instances are serialized
 * into the dispatch messages.
 * </p>
 * 
 * 
 */
public class PartitionManagerBean
implements SessionBean{

	/** The Trace Logger instance used to log debug statements from this class. */
	private static final PDLogger trace = JLogUtil.getTraceLogger(PartitionManagerBean.class);

	/** Defines the local home JNDI name for the message sender session bean. */
	private static final String MESSAGE_SENDER_JNDI = "java:comp/env/ejb/MessageSenderLocalHome";

	
	/** The {@link SessionContext SessionContext} instance associated with this bean.*/
	private SessionContext sessionCtx;
	
	/**
	 * Returns the EJB session context object for this component.
	 * 
	 * @return The EJB session context object for this component.
	 */
	public SessionContext getSessionContext() {
		return this.sessionCtx;
	}
	
	/**
	 * This method is used by the EJB container to set the EJB session context
	 * object for this component. 
	 * 
	 * @param ejbContext The EJB session context object for this component.
	 */
	public void setSessionContext(SessionContext ejbContext) {
		this.sessionCtx = ejbContext;
	}
	
	/**
	 * The bean keeps no per-call state in fields; all partitioning state lives in
	 * PartitionManagerState so any bean instance can handle any dispatch message.
	 */
	public void ejbCreate()
	throws CreateException {}
	
	public void ejbActivate() {}

	public void ejbPassivate() {}

	public void ejbRemove() {
	}

	/**
	 * Begins the process of partitioning data from a given data provider to be operated on
	 * in some manner. It is the purpose of this method to enqueue messages to a application server destination so that
	 * it may be asynchronously executed by the partition MDB. 
	 * 
	 * @param dp The {@link IPartitionDataProvider IPartitionDataProvider} instance that
	 * will be used to provide data for this partition.
	 * @param ipdh The {@link IPartitionDataHandler IPartitionDataHandler} instance to 
	 * execute asynchronously against the data passed into this operation.
	 * @param pps Defines the number of objects to buffer based on a logical figure (e.g., estimated 
	 * average object size) so that an optimized number of Strings may be placed into the data buffer.
	 * @return Gets a guaranteed unique identifier for the partitioning process started within the given transaction.
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager} encounters
	 * an exception that it cannot recover from.
	 */
	public long startPartitioning(IPartitionDataProvider dp,
			IPartitionDataHandler ipdh, int pps)
	throws PartitionFailureException {
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			Object argArray[] = {dp, ipdh, Integer.valueOf(pps)};
			trace.entry(Level.DEBUG_MAX, this, "startPartitioning",argArray);
		}
				
		boolean success = false;
		
		// The identifier is also the state map key; a duplicate would overwrite another
		// partitioning's entry in add.
		long partitionId = GUIDGenerator.gInstance().guid();
		PartitionManagerState pms = PartitionManagerState.getInstance();
		
		// Order matters: the state entry must exist before the first message is sent, because the
		// receiving bean looks it up by identifier and treats a missing entry as an immediate
		// failure.
		try {
			// create a partition state entry for the starting partition using
			// the partitionId as the indexed key.
			pms.add(partitionId, dp, pps);
		
			// send started event notification.
			this.sendEventNotification(ipdh, PartitionManagerState.EVENT_STARTED, null);
			
			// create a dispatch message and place it on the partition queue.
			PartitionDispatchMessage pdm = new PartitionDispatchMessage(partitionId, ipdh);
			sendMessage(pdm);
			
			// track the prior event so that it may be picked up when the futures 
			// partition is dispatched.
			success = true;
		}
		finally {
			// The prior event is set only after the send succeeded; on any exception the entry is
			// removed instead and the exception still propagates to the caller.
			if (success) {
				pms.setPriorEvent(partitionId, PartitionManagerState.EVENT_STARTED);
			}
			else {
				// need to send notification because the start failed.
				this.sendEventNotification(ipdh, PartitionManagerState.EVENT_IMMEDIATE_FAILURE, null);
				
				// close the provider and remove the state information
				// from the state map.
				this.performCleanup(partitionId, dp);				
			}
			
		}
		
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.exit(Level.DEBUG_MAX,this,"startPartitioning", Long.valueOf(partitionId));
		}
		
		return partitionId;
	}

	/**
	 * Handles the next partition of data from the underlying data source. After this method
	 * returns, the current transaction will be committed if the partition was processed
	 * normally and will be marked for roll back if processing the partition failed.
	 * 
	 * @param pdm Contains the data source, handler, and partition state information required
	 * to properly obtain the next partition of data from the data source and to send
	 * it to the handler for processing.
	 */
	public void handleNextPartition(PartitionDispatchMessage pdm) {
		
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.entry(Level.DEBUG_MAX,this,"handleNextPartition", pdm);
		}

		long partitionId = pdm.getId();
		IPartitionDataHandler handler = pdm.getHandler();

		PartitionManagerState pms = PartitionManagerState.getInstance();
		// If no entry exists these return EVENT_UNINITIALIZED, 0 and null, which the zero size and
		// null provider check below treats as lost state.
		short lastEventType = pms.getPriorEvent(partitionId);
		int partitionSize = pms.getPartitionSize(partitionId);
		IPartitionDataProvider provider = pms.getProvider(partitionId);
		
		IMarkablePartitionDataProvider markableProvider = null;
		if (provider instanceof IMarkablePartitionDataProvider) {
				markableProvider = (IMarkablePartitionDataProvider)provider;
		}
		
		if (trace.isLoggable(Level.DEBUG_MID)) {
			
			StringBuffer traceText = new StringBuffer("Handling PartitionDispatchMessage using the following state: ");
			
			traceText.append("partitionId: ");
			traceText.append(partitionId);
			
			traceText.append(", handler: ");
			traceText.append(handler);
			
			traceText.append(", partitionSize: ");
			traceText.append(partitionSize);
			
			traceText.append(", provider: ");
			traceText.append(provider);
			
			traceText.append(", markableProvider: ");
			traceText.append(markableProvider);
			
			traceText.append(", lastEventType: ");
			traceText.append(lastEventType);
			
			trace.text(Level.DEBUG_MID,this, "handleNextPartition", traceText.toString());
		}
		 
		// need some boolean flags for cleaning things up.
		boolean cleanUp = false;
		short eventType = 0;
		ITIMException lastException = null;
		try {
	
				// check if the prior event was a deferred failure. If it
				// was, then report the failure and cleanup this entry.
			    if (lastEventType == PartitionManagerState.EVENT_DEFERRED_FAILURE) {
			        eventType = PartitionManagerState.EVENT_IMMEDIATE_FAILURE;
			        cleanUp = true;
			    }
			    else if ((partitionSize == 0) || (provider == null)) {					
					eventType = PartitionManagerState.EVENT_IMMEDIATE_FAILURE;
					cleanUp = true;
				
					// log if the state information could not be found.
					Object msgParams[] = { Long.toString(partitionId) };
					SystemLog.getInstance().logError(this, "handleNextPartition", "com.ibm.itim.partition.STATE_INFO_NOT_FOUND", msgParams);
					lastException = new PartitionFailureException("com.ibm.itim.partition.STATE_INFO_NOT_FOUND", msgParams);				
				}
			    else {

					// if this is a markable provider and the message has been retried at
					// least once, then reset this provider to where it was when the message 
					// was first delivered for handling.
					if ((markableProvider != null) 		&&			
						pdm.getRetryCount() > 0) {
							markableProvider.reset();
					}					
										
					// Checked before each partition, so the handler can stop between transactions;
					// returning false stops all further dispatch.
					if (handler.shouldPartitioningContinue()) {
						// only dispatch this partition of data if partitioning should continue.
						boolean complete = this.executePartitionStep(partitionId, provider, markableProvider, 
								handler, partitionSize);
						// Not complete means another dispatch message was already enqueued, so the
						// state must be kept for it.
						if (complete)  {
							eventType = PartitionManagerState.EVENT_COMPLETED;
							cleanUp = true;
						}
					}
			
					else {
						eventType = PartitionManagerState.EVENT_STOPPED;

						// no other partitions will be dispatched if the handler returns false.
						cleanUp = true;
						
						Object msgParams[] = { Long.toString(partitionId) };
						SystemLog.getInstance().logWarning(this, "handleNextPartition", "com.ibm.itim.partition.STOPPED", msgParams);
					}
									
			    }
				}
		catch(PartitionRetryException pre) {
			
			// log the full stack trace
			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN,this,"handleNextPartition",pre);
			}
			
			// just log a constant message. If the situation demands a more readable
			// exception message, then the application should internationalize
			// its own exception and log it directly.
			if (markableProvider != null) {
				
				// reset partition manager bean internal state since are going to retry.
				eventType = 0; // no event notification is sent for this attempt.
				cleanUp = false;
			
				Object msgParams[] = { Long.toString(partitionId) };
				SystemLog.getInstance().logWarning(this, "handleNextPartition", "com.ibm.itim.partition.RETRY_EXCEPTION_MARKABLE", msgParams);
				SystemLog.getInstance().logError(this, "handleNextPartition", pre.getMessageId(), pre.getTokens());
				
				// mark the current transaction to roll back.
				this.sessionCtx.setRollbackOnly();
			}
			else {
				
				// Without a mark the partition cannot be re-read, so the failure is deferred: the
				// rollback redelivers this message, which then finds EVENT_DEFERRED_FAILURE and
				// reports it.
				eventType = PartitionManagerState.EVENT_DEFERRED_FAILURE; 
				lastException = pre;
				cleanUp = false;
				
				Object msgParams[] = { Long.toString(partitionId) };
				SystemLog.getInstance().logError(this, "handleNextPartition", "com.ibm.itim.partition.EXCEPTION_FAILURE", msgParams);
				SystemLog.getInstance().logError(this, "handleNextPartition", pre.getMessageId(), pre.getTokens());
							
				// mark the current transaction to roll back.
				this.sessionCtx.setRollbackOnly();
			}
		}
		catch(PartitionException se) {			
			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN,this,"handleNextPartition",se);
			}

			// Any other PartitionException is reported on redelivery through the deferred failure
			// path, even for a markable provider.
			eventType = PartitionManagerState.EVENT_DEFERRED_FAILURE; 
			lastException = se;
			cleanUp = false;
			
			// mark the current transaction to roll back.
			this.sessionCtx.setRollbackOnly();
			
			Object msgParams[] = { Long.toString(partitionId) };
			SystemLog.getInstance().logError(this, "handleNextPartition", "com.ibm.itim.partition.EXCEPTION_FAILURE",msgParams);
			SystemLog.getInstance().logError(this, "handleNextPartition", se.getMessageId(), se.getTokens());				
		}
		catch(RuntimeException re) {
			
			// log the full stack trace
			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN,this,"handleNextPartition",re);
			}
			
			if (markableProvider != null) {
			
				// the partition will be retried, so no event notification
				// is sent and the state is kept.
				eventType = 0;
				cleanUp = false;
				
				// mark the current transaction to roll back.
				this.sessionCtx.setRollbackOnly();
							
				Object msgParams[] = { Long.toString(partitionId) };
				SystemLog.getInstance().logWarning(this, "handleNextPartition", "com.ibm.itim.partition.RUNTIME_EXCEPTION_MARKABLE",msgParams);
			}
			else {
				
				eventType = PartitionManagerState.EVENT_DEFERRED_FAILURE; 
							
				// The runtime exception is wrapped so that partitioningFailed receives an
				// ITIMException carrying its message id and tokens.
				StandardExceptionParameters sep = new StandardExceptionParameters(re);
				lastException = new PartitionFailureException(sep.getMessageId(), sep.getTokens(), re);
				
				cleanUp = false;
				
				// mark the current transaction to roll back.
				this.sessionCtx.setRollbackOnly();
				
				Object msgParams[] = { Long.toString(partitionId) };
				SystemLog.getInstance().logError(this, "handleNextPartition", "com.ibm.itim.partition.RUNTIME_EXCEPTION",msgParams);
			}
		}		
		finally {
			try
			{
				// Event type 0 matches no case in sendEventNotification, so retry attempts and
				// ordinary partition steps send no notification.
				pms.setPriorEvent(partitionId, eventType);
				if (lastException != null) {
					pms.setPriorException(partitionId, lastException);
				}
				
				// make sure that the notification is sent prior to cleanup. 
				this.sendEventNotification(handler,eventType,pms.getPriorException(partitionId));
			}
			finally
			{
				// if the partitioning process should be cleaned up, then do so here
				if (cleanUp) {
					this.performCleanup(partitionId, provider);
				}
			}
		}
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.exit(Level.DEBUG_MAX,this,"handleNextPartition");
		}
	}

	/**
	 * Reads the next partition of data from the provider and passes it to the handler.

	 * @param partitionId The identifier of the partitioning process.
	 * @param dataProvider The data provider instance.
	 * @param markableDataProvider The data provider as a markable provider, or null if it is not markable.
	 * @param dataHandler The handler implementation instance.
	 * @param dataBatchSize The maximum number of objects in a partition.
	 * @return True when this partition dispatch step should be considered the last one. Otherwise, False.
	 * 
	 * @throws PartitionException Thrown if an exception occurs while processing the given paritition of data.
	 */
	private boolean executePartitionStep(long partitionId, IPartitionDataProvider dataProvider, IMarkablePartitionDataProvider markableDataProvider,
			IPartitionDataHandler dataHandler, int dataBatchSize) 
	throws PartitionException {
		if (trace.isLoggable(Level.DEBUG_MAX)) {			
			Object[] argArray = { Long.valueOf(partitionId), dataProvider, markableDataProvider, dataHandler, Integer.valueOf(dataBatchSize)};
			trace.entry(Level.DEBUG_MAX,this,"executePartitionStep",argArray);
		}
		
		// mark the data provider (if possible) prior to retrieving the 
		// next batch of data.
		if (markableDataProvider != null) {
			// The mark must precede the reads so that a later reset rewinds to the start of this
			// partition; e.g. with size 100 and 250 items, a failure on the second step rereads
			// items 101 to 200.
			markableDataProvider.mark();
		}
				
		// get the data available 
		int dataElementCount = 0;
		ArrayList dataPartition = new ArrayList(dataBatchSize);
		// hasNext is checked before the count, so for a batch size of 100 the loop stops after 100
		// items without calling next again.
		for (; 
		(dataProvider.hasNext() && (dataElementCount < dataBatchSize));
		dataElementCount++) {
			 dataPartition.add(dataProvider.next());
		}
		
		// An empty read sends no message and returns true, ending the partitioning; a final short
		// batch such as 50 of 100 still enqueues one more message, which then reads nothing.
		if (dataElementCount != 0) {			
			dataHandler.handlePartition(dataPartition);
			
			// now that the current partition is handled without an exception, then go ahead
			// and enqueue another message to handle the next partition in another transaction.
			PartitionDispatchMessage nextMessage = new PartitionDispatchMessage(partitionId, dataHandler);
			// The next message is sent within this transaction, so a rollback also withdraws it
			// and only the redelivered current message continues.
			sendMessage(nextMessage);
		}
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.exit(Level.DEBUG_MAX,this,"executePartitionStep",dataElementCount == 0);
		}
		
		return (dataElementCount == 0);
	}
	
	/**
	 * Each lookup, create and send failure is wrapped as a PartitionFailureException so callers
	 * deal with a single exception type.
	 */
	private void sendMessage(MessageObject message) 
	throws PartitionFailureException {
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.entry(Level.DEBUG_MAX,this,"sendMessage",message);
		}
		
		try {
			MessageSenderLocalHome mslh = (MessageSenderLocalHome) EJBFactory
					.getLocalHome(PartitionManagerBean.MESSAGE_SENDER_JNDI);
			MessageSenderLocal msl = mslh.create();
			msl.send(message);
		}
		catch (NamingException ne) {
			
			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN, this, "sendMessage",ne);
			}
			
			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			throw new PartitionFailureException(sep.getMessageId(),sep.getTokens(), ne);			
		}
		catch (CreateException ce) {

			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN, this, "sendMessage", ce);
			}

			StandardExceptionParameters sep = new StandardExceptionParameters(ce);
			throw new PartitionFailureException(sep.getMessageId(),sep.getTokens(), ce);
		}
		catch (MessagingException me) {

			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN, this, "sendMessage", me);
			}

			StandardExceptionParameters sep = new StandardExceptionParameters(me);
			throw new PartitionFailureException(sep.getMessageId(),sep.getTokens(), me);						
		}
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.exit(Level.DEBUG_MAX,this,"sendMessage");
		}				
	}
	
	private void performCleanup(long partitionId, IPartitionDataProvider provider) {
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.entry(Level.DEBUG_MAX,this,"performCleanup",Long.valueOf(partitionId),provider);
		}
	
		// A failure to close is logged and swallowed; the finally still removes the state entry so
		// the identifier never keeps a stale provider.
		try {
			// close provider connection if one is available.
			if (provider != null) {
				provider.close();
			}
		}
		catch (PartitionFailureException pfe) {
			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN, this, "performCleanup", pfe, "Unable to close provider");					
			}
			SystemLog.getInstance().logError(this, "handleNextPartition", pfe.getMessageId(), pfe.getTokens());
		}
		finally {

			// remove the state entry from the map now that the provider connection has been closed.
			PartitionManagerState pms = PartitionManagerState.getInstance();
			pms.remove(partitionId);	
		}
		
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.exit(Level.DEBUG_MAX,this,"performCleanup");
		}		
	}
	
	private void sendEventNotification(IPartitionDataHandler handler, short eventType, 
			ITIMException e) {
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			Object argArray[] = {handler, Short.valueOf(eventType), e};
			trace.entry(Level.DEBUG_MAX,this,"sendEventNotification",argArray);
		}
		
		try {
			// Only the four notification events call the handler; EVENT_NONE, EVENT_UNINITIALIZED
			// and EVENT_DEFERRED_FAILURE are ignored here.
			switch (eventType) {
				case PartitionManagerState.EVENT_STARTED:
					handler.partitioningStarted();
					break;
			
				case PartitionManagerState.EVENT_IMMEDIATE_FAILURE:
					handler.partitioningFailed(e);
					break;
					
				case PartitionManagerState.EVENT_STOPPED:
					handler.partitioningStopped();
					break;
					
				case PartitionManagerState.EVENT_COMPLETED:
					handler.partitioningCompleted();
					break;
												
				default:
			}
		}
		catch (PartitionFailureException pfe) {
		
			if (trace.isLoggable(Level.DEBUG_MAX)) {
				trace.exception(Level.DEBUG_MAX, this, "sendEventNotification", pfe, "Unable to send event notification.");					
			}
			
			SystemLog.getInstance().logError(this, "sendEventNotification", pfe.getMessageId(), pfe.getTokens());			
		}

		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.exit(Level.DEBUG_MAX,this,"sendEventNotification");
		}
	}	
}
