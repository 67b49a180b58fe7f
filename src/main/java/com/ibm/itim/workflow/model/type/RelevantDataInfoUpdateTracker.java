package com.ibm.itim.workflow.model.type;

import java.util.TreeSet;

/**
 * Update tracker for the RelevantDataInfoVO object.
 * 
 *
 */
public class RelevantDataInfoUpdateTracker extends VOUpdateTracker implements Cloneable
{
	/**
	 * Identifies the ID field of the object being tracked.
	 */
	public static final int ID = 0;

	/**
	 * Identifies the NAME field of the object being tracked.
	 */
	public static final int NAME = 1;

	/**
	 * Identifies the VALUE field of the object being tracked.
	 */
	public static final int VALUE = 2;

	/**
	 * Identifies the PROCESS_ID field of the object being tracked.
	 */
	public static final int PROCESS_ID = 10;

	/**
	 * Identifies the TYPE field of the object being tracked.
	 */
	public static final int TYPE = 11;

	/**
	 * Identifies the COLLECTION_TYPE field of the object being tracked.
	 */
	public static final int COLLECTION_TYPE = 12;

	/**
	 * Identifies the CONTEXT field of the object being tracked.
	 */
	public static final int CONTEXT = 13;

	/**
	 * Identifies the DESCRIPTION field of the object being tracked.
	 */
	public static final int DESCRIPTION = 14;

	/**
	 * Creates a copy of this instance with its own set of updated fields.
	 */
	@Override
	public Object clone()
	{
		// The updated-field set is copied into a new TreeSet so changes to the copy do not affect
		// this tracker.
		RelevantDataInfoUpdateTracker copy = new RelevantDataInfoUpdateTracker();

		copy.updatedFields = new TreeSet<>(this.updatedFields);

		return copy;
	}
}
