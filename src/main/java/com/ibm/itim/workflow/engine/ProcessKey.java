/*
 * Wraps a process id as a cache key: two keys are equal exactly when their ids are equal.
 */
package com.ibm.itim.workflow.engine;

/**
 * Cache key of a process.
 */
public class ProcessKey 
{
    private long processId;

    ProcessKey (long processId)
    {
        this.processId = processId;
    }

    public int hashCode()
    {
        // The boxed Long's hash folds the high and low 32 bits, e.g. id 5 hashes to 5.
        return new Long(this.processId).hashCode();
    }

    public long getProcessId()
    {
        return processId;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof ProcessKey) && ((ProcessKey) obj).processId == processId;
    }

    public String toString()
    {
    	return "[Process Key: " + processId + "]";
    }
}
