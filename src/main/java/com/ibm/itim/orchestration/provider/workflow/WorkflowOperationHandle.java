/*
 * Wraps the process ID returned by workflow process creation so callers receive it as an
 * OperationHandle; getHandle and getProcessID return the same value, which setProcessID replaces.
 */
package com.ibm.itim.orchestration.provider.workflow;

import com.ibm.itim.orchestration.OperationHandle;

import java.io.Serializable;

public class WorkflowOperationHandle implements OperationHandle, Serializable
{

   private long processID = 0L;

   public WorkflowOperationHandle( long pID )
   {
      processID = pID;
   }

   /**
    * @return Returns the processID.
    */
   public long getProcessID()
   {
      return processID;
   }
   /**
    * @param pID The processID to set.
    */
   public void setProcessID( long pID )
   {
      processID = pID;
   }
   /* (non-Javadoc)
    * @see com.ibm.itim.orchestration.OperationHandle#getHandle()
    */
   public long getHandle()
   {
      return processID;
   }

}
