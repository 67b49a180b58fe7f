/*
 * Stores every activity attribute in one OptimisticVOHelper, keyed by the integer field constants,
 * with the field categories and names passed in when the helper is created. Getters cast the
 * helper's value and map a missing number to 0; setters box the value and hand it to the helper.
 * The counter methods read a value, adjust it by one and write it back. The helper is also the
 * basis for clone, equals, hashCode and toString, so it is the only state that matters for
 * identity and copying.
 */
package com.ibm.itim.workflow.model.type;

import java.util.Date;

/**
 * An Optimistic Class (OC) implementation of ActivityInfo.
 *
 */
public class ActivityInfoOC extends ActivityInfo implements ActivityInfoOCFields, OptimisticVO
{
	/** For activity contained in a micro flow. */
	public static final int TYPE_WORKFLOW = 0;

	/** For an activity that is not contained in a micro flow. */
	public static final int TYPE_STANDALONE = 1;

	/**
	 * The helper field initializer has already run when this body starts, so the helper exists.
	 * These calls seed id, process ids and counters with 0, text fields with empty strings and
	 * state with I; priority, index, times, last-modified and the two type fields stay unset, so
	 * their getters return 0 or null.
	 */
	public ActivityInfoOC()
	{
		helper.setValueNoMod(ID, new Long(0));
		helper.setValueNoMod(DETAIL, "");
		helper.setValueNoMod(RESULT, "");
		helper.setValueNoMod(LOCK_COUNT, new Integer(0));
		helper.setValueNoMod(LOOP_COUNT, new Integer(0));
		helper.setValueNoMod(LOOP_RUNCOUNT, new Integer(0));
		helper.setValueNoMod(RETRIES, new Integer(0));
		helper.setValueNoMod(PROCESS_ID, new Long(0));
		helper.setValueNoMod(SUBPROCESS_ID, new Long(0));
		helper.setValueNoMod(DESIGN_ID, "");
		helper.setValueNoMod(STATE, "I");
		helper.setValueNoMod(NAME, "");
		helper.setValueNoMod(DESCRIPTION, "");
	}

	public Object clone()
	{
		// super.clone copies the reference to the same helper; replacing it with
		// helper.clone(actInfo) gives the copy a helper tied to the copy instead of sharing this
		// object's one.
		ActivityInfoOC actInfo = (ActivityInfoOC)super.clone();
		actInfo.helper = (OptimisticVOHelper)helper.clone(actInfo);
		return actInfo;
	}

	public String getActivitySubType()
	{
		return (String)helper.getValue(ACTIVITY_SUBTYPE);
	}

	public String getActivityType()
	{
		return (String)helper.getValue(ACTIVITY_TYPE);
	}

	public String getDesignId()
	{
		return (String)helper.getValue(DESIGN_ID);
	}

	public int getIndex()
	{
		// INDEX is not seeded by the constructor, so this returns 0 until setIndex is called.
		Integer index = (Integer)helper.getValue(INDEX);
		return index != null ? index.intValue() : 0;
	}

	public long getProcessId()
	{
		Long processId = (Long)helper.getValue(PROCESS_ID);
		return processId != null ? processId.longValue() : 0;
	}

	public long getSubProcessId()
	{
		Long processId = (Long)helper.getValue(SUBPROCESS_ID);
		return processId != null ? processId.longValue() : 0;
	}

	public String getDescription()
	{
		return (String)helper.getValue(DESCRIPTION);
	}

	public long getId()
	{
		Long actID = (Long)helper.getValue(ID);
		return actID != null ? actID.longValue() : 0;
	}

	public java.util.Date getLastModified()
	{
		return (Date)helper.getValue(LAST_MODIFIED);
	}

	public String getName()
	{
		return (String)helper.getValue(NAME);
	}

	public short getPriority()
	{
		Short priority = (Short)helper.getValue(PRIORITY);
		return priority != null ? priority.shortValue() : 0;
	}

	public String getResult()
	{
		return (String)helper.getValue(RESULT);
	}

	public String getResultDetail()
	{
		return (String)helper.getValue(DETAIL);
	}

	public String getState()
	{
		return (String)helper.getValue(STATE);
	}

	public java.util.Date getTimeCompleted()
	{
		return (Date)helper.getValue(TIME_COMPLETED);
	}

	public java.util.Date getTimeStarted()
	{
		return (Date)helper.getValue(TIME_STARTED);
	}

	/**
	 * Reads the same DESIGN_ID slot as getDesignId; setActivityDefId and setDesignId likewise
	 * write one slot.
	 */
	public String getActivityDefId()
	{
		return (String)helper.getValue(DESIGN_ID);
	}

	public void setActivityDefId(String activityDefId)
	{
		helper.setValue(DESIGN_ID, activityDefId);
	}

	/**
	 * Same SUBPROCESS_ID slot as getSubProcessId, and both setter spellings write it too.
	 */
	public long getSubProcessID()
	{
		Long processId = (Long)helper.getValue(SUBPROCESS_ID);
		return processId != null ? processId.longValue() : 0;
	}

	public void setSubProcessID(long subProcessId)
	{
		helper.setValue(SUBPROCESS_ID, new Long(subProcessId));
	}

	public int getLoopCount()
	{
		Integer loopCount = (Integer)helper.getValue(LOOP_COUNT);
		return loopCount != null ? loopCount.intValue() : 0;
	}

	public void setLoopCount(int loopCount)
	{
		helper.getValue(LOOP_COUNT);
		helper.setValue(LOOP_COUNT, new Integer(loopCount));
	}

	/**
	 * Read and write are separate helper calls; with a stored 2 this writes and returns 3, and a
	 * missing value counts as 0, giving 1.
	 */
	public int incrementLoopCount()
	{
		int loopCount = getLoopCount();
		loopCount++;
		helper.setValue(LOOP_COUNT, new Integer(loopCount));
		return loopCount;
	}

	public int getLoopRunCount()
	{
		Integer loopRunCount = (Integer)helper.getValue(LOOP_RUNCOUNT);
		return loopRunCount != null ? loopRunCount.intValue() : 0;
	}

	public void setLoopRunCount(int loopRunCount)
	{
		helper.setValue(LOOP_RUNCOUNT, new Integer(loopRunCount));
	}

	/**
	 * There is no lower bound: from 0 this stores and returns -1.
	 */
	public int decrementLoopRunCount()
	{
		int loopRunCount = getLoopRunCount();
		loopRunCount--;
		helper.setValue(LOOP_RUNCOUNT, new Integer(loopRunCount));
		return loopRunCount;
	}

	public int getRetryCount()
	{
		Integer retryCount = (Integer)helper.getValue(RETRIES);
		return retryCount != null ? retryCount.intValue() : 0;
	}

	public void setRetryCount(int retries)
	{
		helper.setValue(RETRIES, new Integer(retries));
	}

	public int incrementRetryCount()
	{
		int retryCount = getRetryCount();
		retryCount++;
		helper.setValue(RETRIES, new Integer(retryCount));
		return retryCount;
	}

	public int incrementLockCount()
	{
		int lockCount = getLockCount();
		lockCount++;
		helper.setValue(LOCK_COUNT, new Integer(lockCount));
		return lockCount;
	}

	/**
	 * As with the loop-run decrement, a lock count of 0 becomes -1.
	 */
	public int decrementLockCount()
	{
		int lockCount = getLockCount();
		lockCount--;
		helper.setValue(LOCK_COUNT, new Integer(lockCount));
		return lockCount;
	}

	public int getLockCount()
	{
		Integer lockCount = (Integer)helper.getValue(LOCK_COUNT);
		return lockCount != null ? lockCount.intValue() : 0;
	}

	public void setLockCount(int count)
	{
		helper.setValue(LOCK_COUNT, new Integer(count));
	}

	/**
	 * Prints the class name and the helper's text, not super.toString or the counter lines
	 * ActivityInfo prints, e.g. [com.ibm.itim.workflow.model.type.ActivityInfoOC: helper text].
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		synchronized (result)
		{
			result.append("[");
			result.append((activityInfoOCClass == null
					? activityInfoOCClass = classForName("com.ibm.itim.workflow.model.type.ActivityInfoOC")
					: activityInfoOCClass).getName());
			result.append(": ");
			result.append(helper.toString());
			result.append("]");
		}
		return result.toString();
	}

	public void setId(long id)
	{
		helper.setValue(ID, new Long(id));
	}

	public void setPriority(short priority)
	{
		helper.setValue(PRIORITY, new Short(priority));
	}

	public void setName(String name)
	{
		helper.setValue(NAME, name);
	}

	public void setDescription(String description)
	{
		helper.setValue(DESCRIPTION, description);
	}

	public void setState(String state)
	{
		helper.setValue(STATE, state);
	}

	public void setTimeStarted(java.util.Date timeStarted)
	{
		helper.setValue(TIME_STARTED, timeStarted);
	}

	public void setTimeCompleted(java.util.Date timeCompleted)
	{
		helper.setValue(TIME_COMPLETED, timeCompleted);
	}

	public void setResult(String result)
	{
		helper.setValue(RESULT, result);
	}

	public void setResultDetail(String detail)
	{
		helper.setValue(DETAIL, detail);
	}

	public void setLastModified(java.util.Date lastModified)
	{
		helper.setValue(LAST_MODIFIED, lastModified);
	}

	public void setDesignId(String id)
	{
		helper.setValue(DESIGN_ID, id);
	}

	public void setProcessId(long processId)
	{
		helper.setValue(PROCESS_ID, new Long(processId));
	}

	public void setSubProcessId(long subProcessId)
	{
		helper.setValue(SUBPROCESS_ID, new Long(subProcessId));
	}

	public void setIndex(int index)
	{
		helper.setValue(INDEX, new Integer(index));
	}

	public void setActivityType(String activityType)
	{
		helper.setValue(ACTIVITY_TYPE, activityType);
	}

	public void setActivitySubType(String activitySubType)
	{
		helper.setValue(ACTIVITY_SUBTYPE, activitySubType);
	}

	/**
	 * Returns the helper field itself, the same object that equals compares against.
	 */
	public OptimisticVOHelper getVOHelper()
	{
		return helper;
	}

	/**
	 * Equality is decided entirely by the helpers. hashCode is derived from the helper as well.
	 */
	public boolean equals(Object compObj)
	{
		if (!(compObj instanceof ActivityInfoOC))
		{
			return false;
		}
		ActivityInfoOC activityInfo = (ActivityInfoOC)compObj;
		return helper.equals(activityInfo.getVOHelper());
	}

	public int hashCode()
	{
		return helper.hashCode();
	}

	/**
	 * Declared after the constructor but initialized before its body runs. FIELD_CATEGORIES and
	 * FIELD_NAMES are indexed by the same constants, so STATE, which is 5, has category CRITICAL
	 * and the name STATE.
	 */
	private OptimisticVOHelper helper =
		new OptimisticVOHelper(this, FIELD_CATEGORIES, FIELD_NAMES);

	/**
	 * Same wrapping as ActivityInfo.classForName; a missing class surfaces as
	 * NoClassDefFoundError.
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

	/**
	 * Cached separately from ActivityInfo's class field and set on the first toString call.
	 */
	static Class activityInfoOCClass;

}
