/*
 * Turns batches of pending request records for one provider into prioritized pending messages and
 * sends them, while tracking how far it has got so that partitioning can restart after a failure.
 * The framework calls partitioningStarted once, then handlePartition for each batch, and then one
 * of the completed, stopped or failed callbacks. After each sent batch the handler stores the last
 * request ID and the last two request times. createDataProvider passes that position to a
 * PendingRequestDataProvider so that reading resumes after it. On failure, partitioningFailed
 * starts a new handler and provider that carry this position, up to three restarts in the chain.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.partition.PartitionManagerLocal;
import com.ibm.itim.partition.PartitionManagerLocalHome;
import com.ibm.itim.partition.PartitionRetryException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class PendingRequestDataHandler implements IPartitionDataHandler {

	private static final long serialVersionUID = 3689065157988790327L;
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PendingRequestDataHandler.class);
	private static final String CLASS_NAME = PendingRequestDataHandler.class.getName();

	/**
	 * typeNum holds the request type's int value, and each provider or restart handler rebuilds
	 * the type from it with RequestRecord.Type.getType.
	 */
	String providerId;
	int typeNum;
	int batchSize;
	long startTime;
	/**
	 * Counts records for this handler instance only, because a restart handler begins again at
	 * zero.
	 */
	long numPartitioned = 0;


	String lastRequestId = null;
	/**
	 * Index 0 is the most recent request time and index 1 is the one before it. Both stay null
	 * until the first batch is sent.
	 */
	Date[] lastRequestTimes = new Date[2];

	/**
	 * A fresh handler starts at 0, and each restart handler is given its parent's count plus one.
	 */
	private int restartCount;
	/**
	 * Restarts run while the count is 0, 1 or 2, so the original run is followed by at most three
	 * restarts.
	 */
	private static final int MAX_RESTART_ATTEMPTS = 3;

	/**
	 * No arg constructor, hidden so it cannot be used.
	 */
	@SuppressWarnings("unused")
	protected PendingRequestDataHandler() {

	}

	/**
	 * Constructs a partition data handler
	 * @param providerId The ID of the provider to partition
	 * @param type The type of request records to partition
	 * @param batchSize The number of request records to partition in one batch
	 */
	public PendingRequestDataHandler(String providerId, RequestRecord.Type type, int batchSize) {
		this.providerId = providerId;
		this.typeNum = type.getValue();
		this.batchSize = batchSize;
	}

	/**
	 * Determines whether partitioning should continue, based on
	 * whether the service is in a failed state.
	 *
	 * @return False if partitioning should stop, otherwise true
	 */
	public boolean shouldPartitioningContinue() throws PartitionException {

		boolean isFailed;

		ServiceLockDAO sDao = new ServiceLockDAO();

		try {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "shouldPatitioningContinue" ,
					"Checking to see if restart partitioning should continue for: {0}", providerId);
			// Any failure to find or load the service lock becomes a PartitionFailureException,
			// which stops partitioning instead of retrying it.
			ServiceLock sLock = sDao.load(providerId);
			isFailed = sLock.isFailed();

			if(isFailed) {
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "shouldPatitioningContinue" ,
						"Service is in a failed state restart partitioning should not continue for: {0}", providerId);
			} else {
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "shouldPatitioningContinue" ,
						"Service is not in a failed state restart partitioning should continue for: {0}", providerId);
			}

		} catch (ServiceLockNotFoundException e) {
			throw new PartitionFailureException(e.getMessage(), e.getTokens(), e);
		} catch (RemoteServicesException e) {
			throw new PartitionFailureException(e.getMessage(), e.getTokens(), e);
		}
		// A failed service stops partitioning, and any other lock state lets it go on.
		return !isFailed;
	}

	/**
	 * Called for each partition of item to be partitioned.
	 *
	 * @param data The set of items to be processed.
	 *
	 * @throws PartitionRetryException Thrown if a transient problem is
	 *                               encountered during partion handling.  The
	 *                               partitioner will retry this parition later.
	 * @throws PartitionFailureException Thrown if the partitioner should
	 *                                   stop partitioning.
	 */
	public void handlePartition(Collection data) throws PartitionException {

		MessageSenderLocalHome msgHome;
		MessageSenderLocal msgSender;
		PendingMessage pMsg = null;
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "handlePartition" ,
				"Handling restart partion for {0} number of requests {1}", providerId, new Integer(data.size()));

		try {

			// Every message is built before any is sent, so a bad cast on one record throws before
			// anything goes out for the batch.
			List<PendingMessage> messages = new LinkedList<PendingMessage>();
			Iterator dataIt = data.iterator();
			while(dataIt.hasNext()){
				RequestRecord record;
				record = (RequestRecord) dataIt.next();

				pMsg = new PendingMessage(providerId, record.getId());
				pMsg.setPriority(IPendingMessagePriorities.EXECUTE_PENDING_REQUEST_PRIORITY);
				messages.add(pMsg);
			}
			// The tally is raised before the send, so it also counts a batch whose send then
			// throws.
			numPartitioned += messages.size();

			// The sender home is looked up and a sender is created on every call. Naming, create
			// and messaging errors all become retry exceptions.
			msgHome = (MessageSenderLocalHome) EJBFactory.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");
			msgSender = msgHome.create();
			msgSender.send(messages);

			// The resume position moves forward only once the batch has been sent.
			for (Object sent : data) {
				RequestRecord sentRecord = (RequestRecord) sent;
				// Records are applied in iteration order. For a batch with times t1, t2 and t3,
				// the array ends as [t3, t2] and the ID becomes that of the third record. In a
				// one-record batch, index 1 keeps the previous batch's last time.
				this.updateLastRequestData(sentRecord.getId(), sentRecord.getRequestTime());
			}

		}  catch (CreateException e) {
			// A retry exception asks the partitioner to try this batch again later rather than
			// ending partitioning.
			StandardExceptionParameters p = new StandardExceptionParameters(e);
			throw new PartitionRetryException(p.getMessage(), p.getTokens(), e);
		} catch (NamingException e) {
			StandardExceptionParameters p = new StandardExceptionParameters(e);
			throw new PartitionRetryException(p.getMessage(), p.getTokens(), e);
		} catch (MessagingException e) {
			StandardExceptionParameters p = new StandardExceptionParameters(e);
			throw new PartitionRetryException(p.getMessage(), p.getTokens(), e);
		}
	}

	/**
	 * Called once when partitioning starts.
	 */
	public void partitioningStarted() throws PartitionFailureException {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "partitioningStarted" ,
				"Started restart partioning for {0}", providerId);

		// The completed, stopped and failed logs measure elapsed time from this value.
		this.startTime = System.currentTimeMillis();

	}

	/**
	 * Called upon successful completion of partitioning.
	 */
	public void partitioningCompleted() throws PartitionFailureException {
		// Integer division truncates elapsed time to whole seconds, so 2500 ms is logged as 2.
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "partitioningCompleted" ,
				"Completed restart partioning for {0}, {1} entries partitioned in {2}(s)", 
				new Object[]{providerId, new Long(this.numPartitioned), new Long((System.currentTimeMillis() - this.startTime) / 1000)});
	}

	/**
	 * Called if partitioning aborts without error.
	 */
	public void partitioningStopped() throws PartitionFailureException {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "partitioningStopped" ,
				"Stopped restart partioning for {0}, {1} entries partitioned in {2}(s)", 
				new Object[]{providerId, new Long(this.numPartitioned), new Long((System.currentTimeMillis() - this.startTime) / 1000)});
	}

	/**
	 * Called if partitioning aborts with an error. This method restarts
	 * partitioning from the last handled request, up to a limited number
	 * of attempts.
	 *
	 * @param itime
	 */
	public void partitioningFailed(ITIMException itime)
	throws PartitionFailureException {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "partitioningFailed" ,
				"Failed restart partioning for {0}, {1} entries partitioned in {2}(s)", 
				new Object[]{providerId, new Long(this.numPartitioned), new Long((System.currentTimeMillis() - this.startTime) / 1000)});

		// Once the count reaches the limit, the failure is only logged and no further restart is
		// started.
		if(this.getRestartCount() < PendingRequestDataHandler.MAX_RESTART_ATTEMPTS)
		{
			try {

				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "partitioningFailed" ,
						"Restarting partitioning after failure.  Restart data provider={0}, type={1}, batchSize={2}, restartCount={3}, lastRequestId={4}, lastRequestTime1={5}, lastRequestTime2={6}", 
						new Object[]{providerId, new Integer(typeNum), new Integer(batchSize), new Integer(this.getRestartCount() + 1), 
						this.getLastRequestId(), this.getLastRequestTimes()[0], this.getLastRequestTimes()[1]});

				// The restart handler keeps the same provider, type and batch size but gets its
				// own counters and start time.
				PendingRequestDataHandler restartHandler = new PendingRequestDataHandler(providerId, RequestRecord.Type.getType(typeNum), batchSize);
				restartHandler.setRestartCount(this.getRestartCount() + 1);
				restartHandler.setLastRequestId(this.getLastRequestId());
				// setLastRequestTimes copies both elements, so the new handler does not share this
				// handler's array.
				restartHandler.setLastRequestTimes(this.getLastRequestTimes());


				PartitionManagerLocalHome partMgrHome = (PartitionManagerLocalHome) EJBFactory.getLocalHome("java:comp/env/ejb/PartitionManagerLocalHome");
				PartitionManagerLocal partMgrLocal = partMgrHome.create();
				// The new provider resumes from the inherited position. If no batch was ever sent,
				// lastRequestId is null and reading starts from the beginning.
				partMgrLocal.startPartitioning(restartHandler.createDataProvider(), restartHandler, batchSize);
			}  catch (NamingException e) {
				StandardExceptionParameters p = new StandardExceptionParameters(e);

				throw new PartitionFailureException(p.getMessage(), p.getTokens(), e);
			} catch (CreateException e) {
				StandardExceptionParameters p = new StandardExceptionParameters(e);

				throw new PartitionFailureException(p.getMessage(), p.getTokens(), e);
			} catch (RemoteServicesException e) {
				throw new PartitionFailureException(e.getMessage(), e.getTokens(), e);
			}
			
		}

	}

	private void setRestartCount(int restartCount)
	{
		this.restartCount = restartCount;
	}

	private int getRestartCount()
	{
		return this.restartCount;
	}

	private void updateLastRequestData(String lastRequestId, Date lastRequestTime)
	{
		this.lastRequestId = lastRequestId;
		// Shifts the previous latest time into index 1 before storing the new one, which keeps the
		// two newest times in order.
		lastRequestTimes[1] = lastRequestTimes[0];
		lastRequestTimes[0] = lastRequestTime;
	}

	private void setLastRequestId(String lastRequestId)
	{
		this.lastRequestId = lastRequestId;
	}

	private String getLastRequestId()
	{
		return this.lastRequestId;
	}

	private void setLastRequestTimes(Date[] lastRequestTimes)
	{
		// Reads indexes 0 and 1, so the source array needs at least two elements.
		this.lastRequestTimes[0] = lastRequestTimes[0];
		this.lastRequestTimes[1] = lastRequestTimes[1];
	}

	private Date[] getLastRequestTimes()
	{
		return this.lastRequestTimes;
	}

	/**
	 * Creates a data provider instance for this handler.
	 */
	public IPartitionDataProvider createDataProvider() throws RemoteServicesException {

		PendingRequestDataProvider dataProvider = new PendingRequestDataProvider(providerId, RequestRecord.Type.getType(typeNum), batchSize);

		// Without a last ID the provider starts its query from the earliest matching requests.
		if(this.lastRequestId != null)
		{
			dataProvider.setLastRequestData(lastRequestId, lastRequestTimes);
		}

		return dataProvider;
	}
}
