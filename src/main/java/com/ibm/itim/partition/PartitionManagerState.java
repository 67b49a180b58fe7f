package com.ibm.itim.partition;

import com.ibm.itim.exception.ITIMException;

import java.util.HashMap;

/**
 * A singleton entity used by the {@link PartitionManagerBean PartitionManagerBean}
 * to track the state of a partitioning. Instead of tracking state internally within
 * the bean object, each bean method that is exposed via one of the interfaces has
 * the opportunity to pickup various bits of state information from this singleton.
 * By routing all method calls to this singleton, the bean can properly handle
 * asynchronous partition dispatch messages and keep the state of a partition
 * for purposes of complying with the contract of the {@link IPartitionDataHandler}.
 *  
 */

public class PartitionManagerState {
	
	/** Uninitialized. This will only track the priorEvent when prior to initialization. */
	public static final short EVENT_UNINITIALIZED = -1;
	
	/** No event. No notification is sent for this event type. **/
	public static final short EVENT_NONE = 0;
	
	/** Immediate failure detected. There was a failure in dispatching a command.**/
	public static final short EVENT_IMMEDIATE_FAILURE = 1;

	/** Deferred failure detected. There was a failure in dispatching a command.**/
	public static final short EVENT_DEFERRED_FAILURE = 2;
	
	/** 
	 * Dispatching started. This indicates that the partition manager bean has
	 * enqueued the first dispatch successfully and is ready to dispatch partitions if the
	 * instance of the {@link IPartitionDataHandler IPartitionDataHandler} returns true
	 * to the {@link IPartitionDataHandler#shouldPartitioningContinue shouldPartitioningContinue}
	 * method.
	 */
	public static final short EVENT_STARTED = 3;
	
	/**
	 * Dispatching completed. This indicates that the underlying provider has no further data
	 * and that the partitioning may not continue.
	 */
	public static final short EVENT_COMPLETED = 4;
	
	/**
	 * Dispatching stopped. The object has stopped dispatching partitions because the
	 * {@link IPartitionDataHandler IPartitionDataHandler} returned false to the
	 * {@link IPartitionDataHandler#shouldPartitioningContinue shouldPartitioningContinue}
	 * method.
	 */
	public static final short EVENT_STOPPED = 5;
	
	/**
	 * The singleton instance instance for the state map.
	 */
	private static PartitionManagerState instance = null;

	/**
	 * The state map that will contain the partition state entries for the
	 * current server instance. There is no guarantee that other instances
	 * on the cluster are tracking the same set of partition state entries
	 * in the same state.
	 */
	private HashMap partitionEntryMap = new HashMap();

	/**
	 * Private constructor to help ensure single instance per JVM.
	 */
	private PartitionManagerState() {
	}
	
	/**
	 * @return The singleton instance, created on first use.
	 */
	public static synchronized PartitionManagerState getInstance() {
		
		// Synchronized on the class, so only one instance is ever created per class loader even
		// with concurrent first calls.
		if (PartitionManagerState.instance == null) {
			PartitionManagerState.instance = new PartitionManagerState();
		}
		
		return PartitionManagerState.instance;
	}
	
	/**
	 * 
	 * @param id The partitioning identifier.
	 * @return The provider of the partitioning, or null if no entry exists.
	 */
	public synchronized IPartitionDataProvider getProvider(long id) {

		IPartitionDataProvider provider = null;
		PartitionStateEntry entry = (PartitionStateEntry) this.partitionEntryMap
				.get(Long.valueOf(id));

		if (entry != null) {
			provider = entry.getProvider();
		}

		return provider;
	}
	
	/**
	 * 
	 * @param id The partitioning identifier.
	 * @return The partition size, or 0 if no entry exists.
	 */
	public synchronized int getPartitionSize(long id) {
		
		// 0 is the "no entry" marker, which handleNextPartition relies on to detect lost state.
		int size = 0;
		PartitionStateEntry entry = (PartitionStateEntry) this.partitionEntryMap
				.get(Long.valueOf(id));

		if (entry != null) {
			size = entry.getPartitionSize();
		}

		return size;
	}
	
	/**
	 * 
	 * @param id The partitioning identifier.
	 * @param provider The provider of the partitioning.
	 * @param partitionSize The maximum number of objects in a partition.
	 */
	public synchronized void add(long id, IPartitionDataProvider provider,
			int partitionSize) {

		// An existing entry with the same identifier is replaced, dropping its provider without
		// closing it.
		final Long longId = Long.valueOf(id);

		// add the entry with an uninitialized prior event.
		this.partitionEntryMap.put(longId, new PartitionStateEntry(id,
				provider, partitionSize, PartitionManagerState.EVENT_UNINITIALIZED, null));

	}
	
	/**
	 * @param id The partitioning identifier.
	 * @return The prior event, or EVENT_UNINITIALIZED if no entry exists.
	 */
	public synchronized short getPriorEvent(long id) {
		
		// Returned for an unknown identifier too, so callers cannot tell "not started" from "no
		// entry" by this value alone.
		short event = PartitionManagerState.EVENT_UNINITIALIZED ;
		PartitionStateEntry entry = (PartitionStateEntry) this.partitionEntryMap
				.get(Long.valueOf(id));

		if (entry != null) {
			event = entry.getPriorEvent();
		}

		return event;
	}
	
	/**
	 * @param id The partitioning identifier.
	 * @return The prior exception, or null if none is recorded.
	 */
	public synchronized ITIMException getPriorException(long id) {
		
		ITIMException itime = null;
		PartitionStateEntry entry = (PartitionStateEntry) this.partitionEntryMap
				.get(Long.valueOf(id));

		if (entry != null) {
			itime = entry.getPriorException();
		}

		return itime;
	}
	
	/**
	 * 
	 * @param id The partitioning identifier.
	 * @param value The event to record.
	 */
	public synchronized void setPriorEvent(long id, short value) {
		
		PartitionStateEntry entry = (PartitionStateEntry) this.partitionEntryMap
				.get(Long.valueOf(id));

		// Updates to an identifier already removed by cleanup are silently ignored.
		if (entry != null) {
			entry.setPriorEvent(value);
		}
	}

	/**
	 * 
	 * @param id The partitioning identifier.
	 * @param itime The exception to record.
	 */
	public synchronized void setPriorException(long id, ITIMException itime) {
		
		PartitionStateEntry entry = (PartitionStateEntry) this.partitionEntryMap
				.get(Long.valueOf(id));

		if (entry != null) {
			entry.setPriorException(itime);
		}
	}
	
	public synchronized void remove(long id) {
		final Long longId = Long.valueOf(id);

		// Removing an unknown identifier has no effect, so cleanup may run more than once safely.
		this.partitionEntryMap.remove(longId);
	}
	
}
