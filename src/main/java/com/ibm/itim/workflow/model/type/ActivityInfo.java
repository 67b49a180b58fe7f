/*
 * Abstract activity record that adds a definition id, a subprocess id and loop, loop-run, lock and
 * retry counters to Activity, all declared as abstract accessors so a subclass decides where the
 * values live. clone and toString are built on those accessors, and toString caches a Class object
 * in a static field.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.model.Activity;

/**
 * Base implementation of ActivityInfo.
 *
 *
 */
public abstract class ActivityInfo extends Activity implements WorkflowItem
{

	/** For activity contained in a micro flow. */
	public static final int TYPE_WORKFLOW = 0;

	/** For an activity that is not contained in a micro flow. */
	public static final int TYPE_STANDALONE = 1;

	/**
	 * Returns a shallow copy from Object.clone; if cloning is refused, the same instance comes
	 * back, so a caller cannot assume a distinct object.
	 */
	public Object clone()
	{
		ActivityInfo actInfo;
		try
		{
			actInfo = (ActivityInfo)super.clone();
			return actInfo;
		}
		catch (CloneNotSupportedException e)
		{
			return this;
		}
	}

	public abstract String getActivityDefId();

	public abstract void setActivityDefId(String activityDefId);

	public abstract long getSubProcessID();

	public abstract void setSubProcessID(long subProcessId);

	public abstract int getLoopCount();

	public abstract void setLoopCount(int loopCount);

	public abstract int incrementLoopCount();

	public abstract int getLoopRunCount();

	public abstract void setLoopRunCount(int loopRunCount);

	public abstract int decrementLoopRunCount();

	public abstract int getRetryCount();

	public abstract void setRetryCount(int retryCount);

	public abstract int incrementRetryCount();

	public abstract int incrementLockCount();

	public abstract int decrementLockCount();

	public abstract int getLockCount();

	public abstract void setLockCount(int lockCount);

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("[");
		// Resolves the ActivityInfo class once and caches it, so the label is ActivityInfo's name
		// even for a subclass, giving text like [com.ibm.itim.workflow.model.type.ActivityInfo:
		// activity text, loopCount=0, loopRunCount=0, lockCount=0, retries=0].
		result.append((activityInfoClass == null
				? activityInfoClass = classForName("com.ibm.itim.workflow.model.type.ActivityInfo")
				: activityInfoClass).getName());
		result.append(": ");
		result.append(super.toString());
		result.append(", loopCount=");
		result.append(getLoopCount());
		result.append(", loopRunCount=");
		result.append(getLoopRunCount());
		result.append(", lockCount=");
		result.append(getLockCount());
		result.append(", retries=");
		result.append(getRetryCount());
		result.append("]");
		return result.toString();
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy lookup in
	 * toString needs no throws clause.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class activityInfoClass;

}
