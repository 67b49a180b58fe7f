/*
 * Reads a synchronization point's process, activity, wait count and enabled flag, and lets callers
 * update them.
 */
package com.ibm.itim.workflow.model.type;

public interface SynchPointInfo {
    long getProcessId();

    String getActivityDefId();

    int getActivityIndex();

    int getWaitCount();

    void decrementWaitCount( int count );

    boolean getEnabled();

    void setEnabled( boolean newVal );
}
