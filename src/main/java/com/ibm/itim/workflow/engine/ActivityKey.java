/*
 * Wraps one activity ID as a hash key. Two keys are equal exactly when their IDs match, and the
 * hash is that of the boxed long, so ID 5 hashes to 5.
 */
package com.ibm.itim.workflow.engine;

public class ActivityKey 
{
    private long activityId;

    ActivityKey (long activityId)
    {
        this.activityId = activityId;
    }

    public int hashCode()
    {
    	// Delegate to the Long wrapper object for hash code generation:
        Long l = new Long(this.activityId);
        return l.hashCode();
    }

    public long getActivityId()
    {
        return activityId;
    }

    public boolean equals(Object obj)
    {
        // Any object that is not an ActivityKey, null included, compares unequal.
        if (obj instanceof ActivityKey) 
        {
             ActivityKey src = (ActivityKey) obj;
            if (src.activityId == activityId)
                return true;
        }

        return false;
    }
    
    public String toString()
    {
    	return "[Activity Key: " + activityId + "]";
    }
   
}
