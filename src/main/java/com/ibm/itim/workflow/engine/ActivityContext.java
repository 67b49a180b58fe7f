package com.ibm.itim.workflow.engine;

/**
 * This is an abstract context for activity related operations.  It holds either an activity ID
 * or an activity design ID.  If an activity ID is set, then an activity design ID should not be
 * set and vice versa.  One of them should be set, however.
 */
public class ActivityContext extends WorkflowContext
{
	/// The activity ID is allowed to be zero if the activity design ID is specified.
	private long activityId;

	/// The activity design will be null if the activity ID is non-zero.
	private String actDefId;

	/// This is an index that is set by the caller.  It is only used if the activity design ID is non-null.
	private int index;

	/**
	 * Built from a concrete activity ID; the design ID is left null and the index 0, so callers
	 * pick the ID because it is non-zero.
	 */
	public ActivityContext(int actionId, long processId, long activityId)
	{
		super(actionId, processId);
		this.activityId = activityId;
		actDefId = null;
		index = 0;
	}

	/**
	 * Built from a design ID plus index; the activity ID is forced to 0 so callers know to use the
	 * design ID instead.
	 */
	public ActivityContext(int actionId, long processId, String actDefId, int index)
	{
		super(actionId, processId);
		// This makes it easier to know which value can be used:
		//   activity ID:  if it's non-zero, use it
		//   activity definition ID:  if it's non-null, use it
		this.activityId = 0;
		this.actDefId = actDefId;
		this.index = index;
	}

	/**
	 * @return The activity ID in the context.
	 */
	public long getActivityId() { return activityId; }

	/**
	 * @return The activity definition ID of the process in the context.
	 */
	public String getActivityDefId() { return actDefId; }

	/**
	 * @return An index (or 0) of the activity in the context.
	 */
	public int getIndex() { return index; }

	/**
	 * @see com.ibm.itim.workflow.engine.WorkflowContext#toString()
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("[");
		result.append(ActivityContext.class.getName());
		result.append(": ");
		result.append(super.toString());
		result.append(", activityId=");
		result.append(activityId);
		result.append(", activityDefinitionId=");
		result.append(actDefId);
		result.append(", index=");
		result.append(index);
		result.append("]");
		return result.toString();
	}
}
