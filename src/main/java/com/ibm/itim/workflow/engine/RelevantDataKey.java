/*
 * Keys cached relevant data by process id and data id; keys are equal when both parts are. dataId
 * must be non-null, since hashCode and equals call its methods.
 */
package com.ibm.itim.workflow.engine;

/**
 * Cache key of a relevant data item: the process id and the data id.
 */
public class RelevantDataKey 
{
    private long processId;
    private String dataId;

    RelevantDataKey (long processId, String dataId)
    {
        this.processId = processId;
        this.dataId = dataId;
    }

    public int hashCode()
    {
        // For example, process 5 and data "a" give 5 * 31 + 97 = 252.
        return new Long(processId).hashCode() * 31 + dataId.hashCode();
    }

    public long getProcessId()
    {
        return processId;
    }

    public String getDataId()
    {
        return dataId;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof RelevantDataKey) 
        {
            RelevantDataKey src = (RelevantDataKey) obj;
            return src.processId == processId && src.dataId.equals(dataId);
        }
        return false;
    }

    public String toString()
    {
    	return "[Relevant Data Key: " + processId + "." + dataId + "]";
    }
}
