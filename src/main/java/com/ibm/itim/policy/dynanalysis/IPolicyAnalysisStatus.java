package com.ibm.itim.policy.dynanalysis;

/**
 * Status codes for one analysis run; 0 to 3 are progress steps, and 4 to 7 and 10 are end or idle
 * states.
 */
public interface IPolicyAnalysisStatus {
	//The analysis is starting up. It has not yet started gathering data.
	public static final int STARTING = 0;
	//The analysis is initializing.
	public static final int INITIALIZING = 1;
	//The analysis is partitioning the gathered data.
	public static final int PARTITIONING = 2;
	//The analysis is analyzing the data in order to identify new actions.
	public static final int ANALYZING = 3;
	//The analysis is finished.
	public static final int COMPLETED = 4;
	//The analysis was interrupted.
	public static final int INTERRUPTED = 5;
	//The analysis was aborted by an exception.
	public static final int ABORTED = 6;
	//The analysis has encountered some error.
	public static final int ERROR = 7;
	/**
	 * PENDING and PARTITIONING_COMPLETE were added after the others, so the numbers no longer
	 * follow run order.
	 */
	public static final int PENDING = 8;
	/**
	 * Set once partitioning ends, before analysis of the partitions begins.
	 */
	public static final int PARTITIONING_COMPLETE = 9;
	//The analysis has finished partitioning and is now idling, waiting for new changes to handle.
	public static final int INCOMPLETE = 10;
}
