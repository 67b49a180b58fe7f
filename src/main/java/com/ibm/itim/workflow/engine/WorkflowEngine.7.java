package com.ibm.itim.workflow.engine;

import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Transition;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public final class WorkflowEngine {

  // logger
  private static final String CLASS_NAME;
  private static final PDLogger TRACE;
                 
  private static final PDLogger profilingTraceLogger;
  
  
  private static int LOOP_BLOCK_SIZE;

  
  /**
   * Implements the loop navigation algorithm for SYNC_WHILE loop
   * @param ctx    the current execution context
   * @param toact  the loop start node
   */
  private static final void navigateSyncWhileLoop(ExecutionContext ctx, ActivityDefinition toact) throws ScriptEvaluationException {
    
    ActivityInfo actinfo = ctx.getActivity();
    int loopcount = actinfo.getLoopCount();
    
    // The count is raised before the condition is evaluated, so the condition sees the index of
    // the iteration about to start, beginning at 1 when the stored count is 0.
    loopcount++;

    if (TRACE.isLoggable(Level.DEBUG_MAX))
      TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "navigateSyncWhileLoop", "Enter navigateSyncWhileLoop. Loopcount=" + loopcount);

    // Evaluate the loop condition. If it evaluates to true, then jump
    // back to the start of the loop (i.e. the node in question).
    // Otherwise complete the activity and go on
    if (evaluateLoopCondition(ctx, loopcount)) {
      // The start message is sent before the new count is stored; the count is stored only when
      // the loop continues, so a completed activity keeps its last count.
      sendStartActivityMessageBeginLoop(ctx, toact, loopcount);
      // Update the activity with the new loop count
      actinfo.setLoopCount(loopcount);
      ctx.updateActivity(actinfo);
    } else {
      // A false condition ends the loop and completes this activity directly.
      completeActivity(ctx, null);
    }
  } // navigateSyncWhileLoop
  
  /**
   * Implements the loop navigation algorithm for ASYNC_UNTIL loop
   * @param ctx    the current execution context
   * @param toact  the loop start node
   */
  private static final void navigateAsyncUntilLoop(ExecutionContext ctx, ActivityDefinition toact, int loopcount, int loopRunCount) throws ScriptEvaluationException {
    // Resumes from the saved loop index and runs at most LOOP_BLOCK_SIZE iterations per call, so
    // one call cannot flood the message queue; the rest are picked up by a later continue request.
    int index = loopcount;
    boolean loopCondition;
    int loopBlocksCompleted = 0;
    
    // The condition is evaluated once more after each sent block, so when the cap stops the loop,
    // loopCondition still holds the next index's result. Example: LOOP_BLOCK_SIZE 10, condition
    // true throughout, loopcount 0 gives indexes 0 to 9 sent, index 10, loopCondition true.
    for (loopCondition = evaluateLoopCondition(ctx, index); (loopCondition && loopBlocksCompleted<LOOP_BLOCK_SIZE); index++, loopBlocksCompleted++, loopCondition = evaluateLoopCondition(ctx, index)) {
      sendStartActivityMessageBeginLoop(ctx, toact, index);
    } // for

    // Calculate delta loop run count, add to previous loop run count, save
    loopRunCount+=loopBlocksCompleted;

    // The saved loop count is the next index to evaluate, not the last one sent, so a resumed call
    // continues without repeating an index.
    ActivityInfo actinfo = ctx.getActivity();

    // Update the activity with the new loop count
    actinfo.setLoopCount(index);
    actinfo.setLoopRunCount(loopRunCount);
    ctx.updateActivity(actinfo);

    // If we exited the loop with a positive loop condition, try to restart immediately
    if(loopCondition) {
      // Only reached when the block cap, not the condition, ended the loop; the activity stays
      // open and no completion is issued here.
      postContinueAsyncLoop(ctx);
    }
  } // navigateAsyncUntilLoop
  
  /**
   * Implements the loop navigation algorithm for ASYNC_WHILE loop
   * @param ctx    the current execution context
   * @param toact  the loop start node
   */
  private static final void navigateAsyncWhileLoop(ExecutionContext ctx, ActivityDefinition toact, int loopcount, int loopRunCount) throws ScriptEvaluationException {

    // Unlike the UNTIL form, a condition that is false on the first evaluation sends nothing and
    // skips the activity update.
    int index = loopcount;
    boolean loopCondition;
    int loopBlocksCompleted = 0;

    // Evaluate the loop condition. If it evaluates to true, then jump
    // back to the start of the loop (i.e. the node in question).
    for (loopCondition = evaluateLoopCondition(ctx, index); (loopCondition && loopBlocksCompleted<LOOP_BLOCK_SIZE); index++, loopBlocksCompleted++, loopCondition = evaluateLoopCondition(ctx, index)) {
      sendStartActivityMessageBeginLoop(ctx, toact, index);
    } // for

    // Special handling for the case where we did not iterate through the loop
    // at all.
    if(loopBlocksCompleted>0) {

      // Calculate delta loop run count, add to previous loop run count, save
      loopRunCount+=loopBlocksCompleted;
      ActivityInfo actinfo = ctx.getActivity();
      // Update the activity with the new loop count
      actinfo.setLoopCount(index);
      actinfo.setLoopRunCount(loopRunCount);
      ctx.updateActivity(actinfo);

      // If we exited the loop with a positive loop condition, try to restart immediately
      if(loopCondition) {
        postContinueAsyncLoop(ctx);
      }
    }
    else {

      // If the loop never ran, complete the activity,
      // else just trace the unexpected loop exit
      if(loopRunCount==0) {
        // Completes only when no iteration was ever sent; otherwise completion is left to the
        // iterations already started.
        completeActivity(ctx, null);
      }
      else {
        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
          TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "navigateAsyncWhileLoop", "Unexpected loop exit id="+ctx.getActivityId());
        }
      }
    } // loop run code
  } // navigateAsyncWhileLoop
  
  /**
   * Returns the name of the activity to which there is a transition of type
   * LOOP_BEGIN from the current activity. Examines all the transitions leaving
   * this node and looks for the one of type LOOP_BEGIN
   * @param ctx  the current execution context
   * @return the name of the loop start node
   * @throws NoValidTransitionException thrown if there is no LOOP_BEGIN transition from the activity
   */
  private static final String getLoopBegin(ExecutionContext ctx) throws NoValidTransitionException {

    /**
     * Iterate over all transitions from this activity to find the type LOOP_BEGIN
     */
    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "getLoopBegin()");
    event.start();
    try {
      // Only the first LOOP_BEGIN leaving the current activity is used; the type match ignores
      // case.
      for (Iterator ialltran = ctx.getProcessDef().getPostTransitions(ctx.getActivityDesignId()).iterator(); ialltran.hasNext(); ) {

        Transition thetran = (Transition) ialltran.next();

        if (thetran.getTransitionType().equalsIgnoreCase("LOOP_BEGIN")) {
          return thetran.getToActivity();
        } // if
      } // for

      // Not finding a LOOP_BEGIN transition implies an ill-formed workflow
      throw new NoValidTransitionException(ctx);
    } finally {
      event.end();
      
      if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getLoopBegin", event.toString());
      
    }
  } // getLoopBegin


  
  /**
   * Tests whether a transition to another node is the same as the starting loop
   * node. This is equivalent to looking for a transition of type LOOP_END which
   * corresponds to the input arguments
   * @param ctx   the current execution context
   * @param toAct the destination of a transition from ctx
   * @return true if the transition is a loop ending transition
   */
  private static final boolean isEndingLoop(ExecutionContext ctx, String toAct) {
    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "isEndingLoop()");
    event.start();
    try {
      // Scans every transition in the process, not just those leaving this activity, and matches
      // both ends ignoring case; returns false when no LOOP_END matches.
      for (Iterator ialltran = ctx.getProcessDef().getTransitions().iterator(); ialltran.hasNext(); ) {
        Transition tran = (Transition) ialltran.next();

        if (tran.getFromActivity().equalsIgnoreCase(ctx.getActivityDesignId()) && tran.getToActivity().equalsIgnoreCase(toAct)) {
          if (tran.getTransitionType().equalsIgnoreCase("LOOP_END")) {
            return true;
          } // if
        } // if
      } // for

      return false;
    } finally {
      event.end();
      
      if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        profilingTraceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "isEndingLoop", event.toString());
    }
  } // isEndingLoop
  
  
  /**
   * Returns the list of all possible activities which follow a given from node.
   * This depends on the type of split either OR/XOR. If OR then every outgoing
   * transitions is examined and the next nodes included If XOR then we stop at
   * the first valid transition
   * @param ctx               the current execution context
   * @param fromActivityDefID the ID of the activity to transition from
   * @param index             the loop index used when evaluating transition conditions
   * @return a list of activity definitionIDs
   */
  private static final Collection getNextActivities(ExecutionContext ctx, java.lang.String fromActivityDefID, int index) throws ScriptEvaluationException {

    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "getNextActivities()");
    event.start();
    try {

      Iterator ialltran = ctx.getProcessDef().getTransitions().iterator();
      ArrayList retval = new ArrayList();
      // Get the split type of the from node
      String splitType = ctx.getProcessDef().getActivity(fromActivityDefID).getSplitType();

      // For every transition leaving activity{FromID}
      for (; ialltran.hasNext(); ) {

        Transition tran = (Transition) ialltran.next();

        // Source node activity{FromID}
        // Skip all loop activities (paths are doubly linked in the DAG)
        if (tran.getFromActivity().equalsIgnoreCase(fromActivityDefID) && (!tran.getTransitionType().equalsIgnoreCase("LOOP_BEGIN"))) {

          String script = tran.getCondition();

          // Evaluate any distribution condition, else just use this node
          if ((script == null) || (script.length() == 0) || ctx.evaluateCondition(script, index)) {

            if (TRACE.isLoggable(Level.DEBUG_MAX))
              TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "getNextActivities", "Navigate[" + splitType + "] to activity: " + tran.getToActivity() + ". " + fromActivityDefID);

            retval.add(tran.getToActivity());

            // If this is an XOR split type, immediately stop and return this node as a result
            if (splitType.equals("XOR")) {
              // For XOR the first passing transition in process-definition order wins; an empty
              // list means no transition passed.
              return retval;
            } // if
          } // if
          else {
            if (TRACE.isLoggable(Level.DEBUG_MAX))
              TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "getNextActivities", "Skip activity: " + tran.getToActivity() + ". " + fromActivityDefID);
          } // else
        } // if
      } // for

      // OR split type, or XOR without a valid transition: result already built up
      return retval;
    } finally {
      event.end();

      if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getNextActivities", event.toString());
      
    }
  } // getNextActivities
  
  private static final void scheduleActivityTimeout(ExecutionContext ctx, ProcessResult result, boolean hasSubprocesses) {
    try {
      String actType = ctx.getActivityType();
      // A timeout is scheduled only for activities of type "A" that started no subprocesses.
      if (actType.equals("A") && hasSubprocesses == false) {
    	    ActivityContext actCtx = new ActivityContext(5, ctx.getProcessId(), ctx.getActivityId());
        actCtx.setPriority(9);
        Date date = new Date();


        long recurrence = ctx.getActivityDef().getLimit();
        // a limit of -1 means no activity timeout
        if(recurrence == -1L){
        	if(TRACE.isLoggable(Level.DEBUG_MAX))
        			TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "scheduleActivityTimeout", "not setting an activity timeout for activity: " + ctx.getActivityId());
            // No timeout here... 
        	}else{
        		// An unset or shorter limit is raised to 5 minutes
        		if (recurrence == 0){
        			recurrence = 300000L;
        		} else if (recurrence < 300000L){
        			recurrence = 300000L;
        		}
        		date.setTime(date.getTime() + recurrence);
        	
        		// The activity id is passed as the message key, and the message fires at the
        		// computed absolute time.
        		WorkflowMessageManager.sendScheduledMessage(ctx, date, actCtx, Long.toString(ctx.getActivityId()));	
        	
        }	
      }
    } catch (SchedulingException e) {
      // A scheduling failure is only traced, so the activity continues without a timeout.
      TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "scheduleActivityTimeout", e);
    }
  }
}
