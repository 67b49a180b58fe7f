package com.ibm.itim.orchestration.workflow;

import com.ibm.itim.orchestration.AbstractOrchestrationContext;
import com.ibm.itim.workflow.model.type.ICallback;

/**
 * Context for operations started from a running workflow. The process and activity IDs identify
 * the parent, whose pending activity is completed once the child is submitted.
 */
public class WorkflowOrchestrationContext extends AbstractOrchestrationContext
{

   /**
    * Zero means no parent is set.
    */
   private long processID = 0L;
   private long activityID = 0L;
   private boolean isBackground = false;
   private ICallback callback = null;

   /**
    * Creates an instance of WorkflowOrchestrationContext
    */
   public WorkflowOrchestrationContext( long processID, long activityID )
   {
      // No description or comment; the third argument, which the executor reads as the schedule
      // date, is always null here.
      super( null, null, null );
      this.processID = processID;
      this.activityID = activityID;
   }

   /**
    * creates an instance of WorkflowOrchestrationContext
    */
   public WorkflowOrchestrationContext( long processID, long activityID, String description, String comment )
   {
      super( description, comment, null );
      this.processID = processID;
      this.activityID = activityID;
   }

   /**
    * Creates an instance of WorkflowOrchestrationContext
    */
   public WorkflowOrchestrationContext( long processID, long activityID, boolean isBackground, ICallback callback )
   {
      super( null, null, null );
      this.processID = processID;
      this.activityID = activityID;
      // The background flag and the callback are passed unchanged to process creation.
      this.isBackground = isBackground;
      this.callback = callback;
   }

   /**
    * Creates an instance of WorkflowOrchestrationContext
    */
   public WorkflowOrchestrationContext( long processID, long activityID, String description, String comment, boolean isBackground, ICallback callback )
   {
      super( description, comment, null );
      this.processID = processID;
      this.activityID = activityID;
      this.isBackground = isBackground;
      this.callback = callback;
   }

   /**
    * @return Returns the processID.
    */
   public long getProcessID()
   {
      return processID;
   }
   /**
    * @param processID The processID to set.
    */
   public void setProcessID( long processID )
   {
      this.processID = processID;
   }
   /**
    * @return Returns the activityID.
    */
   public long getActivityID()
   {
      return activityID;
   }
   /**
    * @param actID The activityID to set.
    */
   public void setActivityID( long actID )
   {
      activityID = actID;
   }

   /**
    * @return Returns the isBackground.
    */
   public boolean isBackground()
   {
      return isBackground;
   }
   /**
    * @param background The isBackground to set.
    */
   public void setIsBackground( boolean background )
   {
      isBackground = background;
   }
   
   /**
    * @return Returns the callback.
    */
   public ICallback getCallback()
   {
      return callback;
   }
   /**
    * @param callback The callback to set.
    */
   public void setCallback( ICallback callback )
   {
      this.callback = callback;
   }
   

}
