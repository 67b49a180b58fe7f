package com.ibm.itim.workflow.engine;

/**
 * This class describes the natural key of an activity.  An activity can be
 * uniquely identified within a set of running process by the tuple:
 *		{process ID, activity definition ID, index of loop}
 *
 * The activity definitions are fully scoped within their respective process definitions.
 * Therefore, no two process instances will ever have the same process ID.  Therefore, it must
 * be used in the natural key.  The activity definition ID is also used, which is how the process
 * designer will describe the process as it appears on the screen.  If the activity appears in
 * a loop, its index is also added to the natural key to represent which loop iteration it was
 * executed in.
 */
public class ActivityNaturalKey
{
	private long processId;

	private String actDefId;

	private int index;

	private int hash = 0;

	ActivityNaturalKey(long processId, String actDefId, int index)
	{
		this.processId = processId;
		this.actDefId = actDefId;
		this.index = index;
	}

	/**
	 * Hash is cached, with 0 meaning not yet computed, so a key whose hash really is 0 is
	 * recomputed on each call. A null design ID hashes as 1. Example: h=1 gives (1<<5)-1 = 31,
	 * plus the process ID hash.
	 */
	public int hashCode()
	{
		if (hash == 0)
		{
			Long lObj = new Long(processId);
			int processIdHash = lObj.hashCode();
			int h = 1;
			if(actDefId != null)
			    h = actDefId.hashCode();
			h = (h << 5) - 1;
			h += processIdHash;
			h = (h << 5) - 1;
			h += index;
			hash = h;
		}

		return hash;
	}

	public long getProcessId()
	{
		return processId;
	}

	public String getDesignId()
	{
		return actDefId;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Design IDs compare null-safely: two null design IDs are equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof ActivityNaturalKey) 
		{
			 ActivityNaturalKey src = (ActivityNaturalKey) obj;
			if (src.processId == processId  &&
				src.index     == index      &&
				(src.actDefId == null ? actDefId == null : src.actDefId.equals (actDefId)))
				return true;
		}

		return false;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("[");
		result.append(ActivityNaturalKey.class.getName());
		result.append(": processId=");
		result.append(processId);
		result.append(", definitionId=");
		result.append(actDefId);
		result.append(", index=");
		result.append(index);
		result.append("]");
		return result.toString();
	}

}
