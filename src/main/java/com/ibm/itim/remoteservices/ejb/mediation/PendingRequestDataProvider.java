package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IMarkablePartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads pending request records in batches, ordered so that each batch continues after the last
 * record returned. It supports mark and reset so the framework can move back to a saved position.
 */
public class PendingRequestDataProvider implements IMarkablePartitionDataProvider {

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PendingRequestDataProvider.class);
	private static final String CLASS_NAME = PendingRequestDataProvider.class.getName();

	String providerId;
	RequestRecord.Type requestType;

	String lastRequestId = null;
	Date[] markedLastRequestTimes = new Date[2];
	String markedLastRequestId = null;
	Date[] lastRequestTimes = new Date[2];
	int batchSize = 0;
	List buffer = new LinkedList();

	/**
	 * Creates a data provider to be used by the partition framework. 
	 * @param providerId The ID of the provider to partition
	 * @param type The type of request records to partition
	 * @param batchSize The number of request records to read in one batch
	 */
	public PendingRequestDataProvider(String providerId, RequestRecord.Type type, int batchSize) {
		this.providerId = providerId;
		this.requestType = type;
		this.batchSize = batchSize;
	}

	/**
	 * Set data that allows the data provider to pick up
	 * where a previous partitioning left off, to support restart partitioning
	 */
	public void setLastRequestData(String lastRequestId, Date[] lastRequestTimes) {
		this.lastRequestId = lastRequestId;
		this.lastRequestTimes[0] = lastRequestTimes[0];
		this.lastRequestTimes[1] = lastRequestTimes[1];
	}

	/**
	 * Returns true unless all items have been returned from this iterator.
	 *
	 * @return True if there are more items, otherwise false.
	 *
	 * @throws PartitionException
	 *             Thrown if there is a problem accessing the data.
	 */
	public boolean hasNext() throws PartitionException {

		// Refills only when the buffer is empty. An empty result after the refill is what ends the
		// iteration.
		if(buffer.size() == 0)
		{
			fillBuffer();
		}

		return buffer.size() > 0;
	}

	/**
	 * Returns the next item to be processed.
	 *
	 * @return The next request to be processed
	 *
	 * @throws PartitionException
	 *             Thrown if there is a problem accessing the data.
	 *
	 */
	public Object next() throws PartitionException {

		if(buffer.size() == 0)
		{
			fillBuffer();
		}

		// If fillBuffer returns no records, this call throws on the empty list. Callers are
		// expected to check hasNext first.
		RequestRecord record = (RequestRecord)buffer.remove(0);

		// Update our lastRequestTimes tracking record
		lastRequestTimes[1] = lastRequestTimes[0];
		lastRequestTimes[0] = record.getRequestTime();
		lastRequestId = record.getId();

		return record;
	}

	/**
	 * Indicates that all items have been returned and this data provider
	 * will release any resources it holds. Once this method has been
	 * called, the framework will not call hasNext or next again.
	 *
	 * @throws PartitionFailureException
	 *             If there was a problem during cleanup.
	 */
	public void close() throws PartitionFailureException {

		this.buffer.clear();
		// After close, hasNext and next would fail on the null buffer. The framework does not call
		// them after close.
		this.buffer = null;

	}

	/*
	 * Loads the next batch of request records, continuing after the
	 * last request that was returned.
	 */
	private void fillBuffer() throws PartitionFailureException {

		RequestRecordDAO dao;

		try {

			dao = RequestRecordDAOFactory.getRequestRecordDAO();

			// No record has been returned yet, so the first batch is read from the start.
			if(lastRequestTimes[0] == null)
			{
				this.buffer = dao.findRequestsIDOnly(providerId, requestType, batchSize);
			}
			else if(lastRequestTimes[1] != null && lastRequestTimes[0].equals(lastRequestTimes[1]) == false)
			{
				this.buffer = dao.findRequestsIDOnly(providerId, requestType, lastRequestTimes[1], batchSize);

				if(this.buffer.size() > 0)
				{
					RequestRecord firstEntry = (RequestRecord)this.buffer.get(0);

					if(firstEntry != null && lastRequestId.equals(firstEntry.getId()))
					{
						this.buffer.remove(0);
					}
				}
			}
			else
			{
				// The last two times are equal, or only one is known. Records at that same time
				// are read after the last ID, and if none remain the search moves on from that
				// time.
				this.buffer = dao.findRequestsIDOnly(providerId, requestType, lastRequestTimes[0], lastRequestId, batchSize);

				if(this.buffer.size() == 0)
				{
					this.buffer = dao.findRequestsIDOnly(providerId, requestType, lastRequestTimes[0], batchSize);
				}
			}


			if(traceLogger.isLoggable(Level.DEBUG_MID))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM, HH:mm:ss");
				RequestRecord firstRecord = null;
				RequestRecord lastRecord = null;

				if(this.buffer.size() > 0)
				{
					firstRecord = (RequestRecord)((LinkedList)this.buffer).getFirst();
				}
				
				if(this.buffer.size() > 1)
				{
					lastRecord = (RequestRecord)((LinkedList)this.buffer).getLast();
				}

				// Any slot left null is logged as null. This happens when the buffer has fewer
				// than two records, so the last-record slots stay empty.
				Object[] params = new Object[5];

				params[0] = new Integer(this.buffer.size());
				if(firstRecord != null)
				{
					params[1] = firstRecord.getId();
					params[2] = sdf.format(firstRecord.getRequestTime());
				}

				if(lastRecord != null)
				{
					params[3] = lastRecord.getId();
					params[4] = sdf.format(lastRecord.getRequestTime());
				}
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "fillBuffer", "String bufferFilled size: {0}, [{1}:{2}]-[{3}:{4}]", params );
			}

		} catch (RemoteServicesException e) {
			throw new PartitionFailureException(e.getMessage(), e.getTokens(), e);
		}
	}

	/**
	 * The framework will call this method to remember a position in the data
	 * stream.
	 */
	public void mark() throws PartitionFailureException {
		// Stores copies of the values, so later calls to next do not change the marked position.
		this.markedLastRequestId = this.lastRequestId;
		this.markedLastRequestTimes[0] = this.lastRequestTimes[0];
		this.markedLastRequestTimes[1] = this.lastRequestTimes[1];
	}

	/**
	 * Called when the framework needs to go back to a specific position in the
	 * data stream.
	 */
	public void reset() throws PartitionFailureException {
		// The resume position is restored and buffered records are dropped, so the next call
		// refills from the marked position.
		this.buffer.clear();
		this.lastRequestId = this.markedLastRequestId;
		this.lastRequestTimes[0] = this.markedLastRequestTimes[0];
		this.lastRequestTimes[1] = this.markedLastRequestTimes[1];
	}

}
