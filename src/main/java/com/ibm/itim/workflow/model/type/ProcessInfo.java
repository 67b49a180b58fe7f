package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.model.WorkflowProcess;

/**
 * ProcessInfo represents the information associated with a workflow process.
 *
 */

abstract public class ProcessInfo extends WorkflowProcess implements WorkflowItem {

    public abstract void setRootProcessID(long rootProcessID);
    public abstract long getRootProcessID();

    public abstract void setParentActivityId(long parentActivityId);
    public abstract long getParentActivityId();

    public abstract void setParentActivityIndex(int parentActivityIndex);
    public abstract int getParentActivityIndex();

    public abstract void setProcessDefID(String processDefID);
    public abstract String getProcessDefID();

    public String toString(){
        StringBuffer result = new StringBuffer();
        // The buffer is local, so this lock is never contended.
        synchronized (result) {
            result.append("[");
            // The Class object is looked up on first use and cached in a static field.
            result.append((processInfoClass == null ? processInfoClass = classForName("com.ibm.itim.workflow.model.type.ProcessInfo") : processInfoClass).getName());
            result.append(": ");
            result.append(super.toString());
            result.append(", parentActivityId=");
            result.append(getParentActivityId());
            result.append(", processDefinitionId=");
            result.append(getProcessDefID());
            result.append(", resourceName=");
            result.append(", resourceDN=");
        }
        return result.toString();
    }

    /**
     * Get the process requestee.
     *
     * @return the requestee; applicable ONLY when process is self-service and RUNNING; the requestee is always an internal reference to a person.
     */
    public abstract String getRequestee();

    /**
     * Set the process requestee.
     *
     * @param requestee Applicable ONLY when process is self-service and RUNNING; the requestee is always an internal reference to a person.
     */
    public abstract void setRequestee(String requestee);

    public abstract void setNotify(int notify);
    public abstract int getNotify();

    /**
     * This copies through Object.clone. CloneNotSupportedException is turned into
     * IllegalArgumentException.
     */
    public Object clone()
    {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException cnse){
            // This should NEVER occur
            throw new IllegalArgumentException();
        }
    }

    static Class processInfoClass;
    /**
     * The checked ClassNotFoundException is turned into NoClassDefFoundError, which keeps the
     * message.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
