package com.ibm.itim.workflow.engine;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;
import com.ibm.itim.workflow.definition.ProcessDefinitionGraph;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.definition.graph.GraphTransition;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * Navigation logic of the workflow engine: choosing the next activities,
 * handling loops, and synchronizing and joining parallel branches.
 */
public final class WorkflowEngine
{
	private static final String CLASS_NAME;

	private static final PDLogger TRACE;

	private static final PDLogger profilingTraceLogger;

	/**
	 * Dispatches one navigation step: an END activity completes the process, a runnable LOOP
	 * activity starts or continues its loop, and all other activities follow their outgoing
	 * transitions. The synch-and-join path is taken only when the process graph or a sub-graph
	 * contains synch and joins.
	 */
	private static final void navigateActivity(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "navigateActivity()");
		event.start();

		try
		{
			if (ctx.getActivityDesignId().equalsIgnoreCase("END"))
			{
				completeProcess(ctx);
			}
	        else if (ctx.getActivityDef().getImplementationType().equalsIgnoreCase("LOOP") && WorkflowState.isRunnableState(ctx.getActivity().getState()))
	        {
	        	navigateLoop(ctx);
	        }
	        else if (! ((ProcessDefinitionGraph)ctx.getProcessDef()).graphOrSubGraphContainsSynchAndJoins())
	        {
				navigateNonLoop(ctx);
	        }
	        else
	        {
	        	navigateNonLoopSynchAndJoins(ctx);
	        }
		}
		finally
		{
			// The profiling event is ended in finally so its timing is recorded even when
			// navigation throws.
			event.end();
			if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
			{
				profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "navigateActivity", event.toString());
			}
		}
	}

	/**
	 * Every transition whose condition holds is followed. An empty result throws
	 * NoValidTransitionException, so a process can never stall silently on an activity with no
	 * valid way out.
	 */
	private static final void navigateNonLoop(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		ArrayList nextacts = (ArrayList)getNextActivities(ctx, ctx.getActivityDesignId(), ctx.getActivityIndex());
        if ( nextacts.size() < 1 )
        {
            throw new NoValidTransitionException(ctx);
        }

        for (Iterator iterator = nextacts.iterator(); iterator.hasNext(); )
        {
        	String toAct = (String)iterator.next();

            // complete this workflow
            if ( isEndNode(toAct) )
            {
            	executeEnd(ctx);
    			// Reaching END completes the whole process, so any transitions after it in the
    			// list are not started.
    			break;
            }

            // loop back
            if ( isEndingLoop(ctx, toAct) )
            {
            	navigateLoopEnd(ctx, toAct);
            }
            else
            {
    			// start the next activity.
    		    ActivityDefinition actdef = ctx.getProcessDef().getActivity(toAct);
    			sendStartActivityMessage(ctx, actdef, ctx.getActivityIndex());
            }
        }
	}

	/**
	 * Fills nextActivities with the target nodes of the followed transitions and returns the
	 * summed costs of the transitions not followed, one slot per entry in synchAndJoins. The
	 * result is null when every transition was followed.
	 */
	private static final int[] getNextActivitiesSynchAndJoin(
			ExecutionContext ctx,
			int activityIndex,
			GraphActivity gActivity,
			GraphActivity[] synchAndJoins,
			boolean isOrSplit,
			ArrayList nextActivities)
	        throws ScriptEvaluationException
	{
        int[] notFollowedTrasitionCosts = null;
        boolean orTransitionFound = false;
        ArrayList gTrans = gActivity.getPostTransitions();
        for (int transitionIndex = 0; transitionIndex < gTrans.size(); transitionIndex++)
        {
            GraphTransition currTransition = (GraphTransition) gTrans.get(transitionIndex);
            // For an XOR split, only the first transition whose condition holds is followed. Every
            // later transition counts as not followed, even if its condition would also be true.
            if( (!orTransitionFound) && (evaluateTransitionCondition(ctx, currTransition.getCondition(), activityIndex)) )
            {
                nextActivities.add(currTransition.getToNode());
                if( isOrSplit )
                {
                	orTransitionFound = true;
                }
            }
            else
            {
                if ( notFollowedTrasitionCosts == null )
                {
                    // The array is allocated lazily, which is why callers must treat a null result
                    // as "no costs".
                    notFollowedTrasitionCosts = new int[ synchAndJoins.length ];
                }

                // accumulate the cost of not following this transition
                notFollowedTrasitionCosts = currTransition.addCost( synchAndJoins, notFollowedTrasitionCosts );
            }
        }

		return notFollowedTrasitionCosts;
	}

	/**
	 * Like navigateNonLoop, but the costs of branches not taken are forwarded to the graph's synch
	 * and joins. This lets a join detect that a skipped branch will never arrive, instead of
	 * waiting for it.
	 */
	private static final void navigateNonLoopSynchAndJoins(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		int activityIndex = ctx.getActivityIndex();
	    ProcessDefinitionGraph pGraph = (ProcessDefinitionGraph) ctx.getProcessDef();
	    GraphActivity gActivity = pGraph.getGraphActivity(ctx.getActivityDef());

	    boolean isOrSplit = "XOR".equalsIgnoreCase(
	    		gActivity.getSplitType());

	    // find out which non contiguous non-joins are about to run
	    // also collect the costs associated with the non traversed transitions
	    // as these are to be passed on to the joins for skip detection
	    ArrayList nextActivities = new ArrayList();

	    GraphActivity[] synchAndJoins = gActivity.getGraph().getSynchAndJoins();
	    int[] notFollowedTransitionCosts =
	        getNextActivitiesSynchAndJoin(ctx, activityIndex, gActivity,
	    			synchAndJoins,
	    			isOrSplit, nextActivities);

	    // trace what we're going to do after we've done the navigate
	    if ( TRACE.isLoggable(Level.DEBUG_MID) )
	    {
	    	traceSynchAndJoinNavigation(gActivity,
					nextActivities,
					synchAndJoins,
					notFollowedTransitionCosts);
		}

	    // navigate to next activities
	    if ( nextActivities.size() > 0 )
	    {
	    	for (Iterator actIt = nextActivities.iterator(); actIt.hasNext(); )
	    	{
	    		GraphActivity toAct = (GraphActivity)actIt.next();
	            // complete this workflow
	            if ( isEndNode(toAct.getId()) )
	            {
	            	// An END node that needs synchronization is started as an activity, so it
	            	// waits for the parallel branches before completing.
	            	if ( toAct.requiresSyncAndJoin() )
	            	{
	                    sendStartActivityMessageSynchAndJoin(ctx, toAct,
	                            activityIndex);
	            	}
	            	else
	            	{
	            		executeEnd(ctx);
	            	}
	            }
	            else
	            {
		            // loop back?
		            if ( isEndingLoop(ctx, toAct.getActivityDefinition().getId()) )
		            {
		            	navigateLoopEnd(ctx, toAct.getActivityDefinition().getId());
		            }
		            else
		            {
		    			sendStartActivityMessageSynchAndJoin(ctx, toAct, activityIndex);
		            }
	            }
	    	}

	        // message to propagate the non traversed transition costs to the
	        // synch and joins of the graph
	    	sendExecuteSynchAndJoins(ctx, synchAndJoins, activityIndex,
	    			notFollowedTransitionCosts);
	    }
	    else
	    {
	        throw new NoValidTransitionException(ctx);
	    }
	}

	private static final void traceSynchAndJoinNavigation(
		GraphActivity gActivity,
		ArrayList nextActivities,
		GraphActivity[] synchAndJoins,
		int[] notFollowedTransitionCosts)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "Navigating from \"" );
		sb.append( gActivity.getId() );
		sb.append( "\" ");
		sb.append( "navigating to ");
		sb.append( "{");
		for ( int j = 0; j < nextActivities.size(); j++ )
		{
			sb.append( "\"" );
			sb.append( ((GraphActivity)nextActivities.get(j)).getId() );
			sb.append( "\"" );

			//If more follow
			if ( j < nextActivities.size() - 1 )
			{
				sb.append(", ");
			}
		}
		sb.append( "} " );

		sb.append( " Non-traversed transition costs: " );
		if ( notFollowedTransitionCosts != null )
		{
			sb.append("{");
			// The costs array was sized from synchAndJoins, so both arrays share the same index.
			for ( int i = 0;	i < notFollowedTransitionCosts.length; i++ )
			{
				sb.append(synchAndJoins[i].getId());
				sb.append("=");
				sb.append(notFollowedTransitionCosts[i]);
				//If more follow
				if ( i < notFollowedTransitionCosts.length - 1 )
				{
					sb.append(", ");
				}
			}
			sb.append("}");
		}
		else
		{
			sb.append("None");
		}

		TRACE.text(Level.DEBUG_MID, CLASS_NAME, "navigateNonLoopSynchAndJoins", sb.toString());
	}

	private static final boolean isEndNode(String actDefId)
	{
		boolean result = actDefId.equalsIgnoreCase("END");

		return result;
	}

	private static final void executeEnd(ExecutionContext ctx)
	{
	    // complete this workflow
		completeProcess(ctx);
	}

	/**
	 * Handles control reaching the end of a loop body. For an ASYNC loop it records that one
	 * iteration finished. For other loop types it re-navigates the loop activity, which evaluates
	 * the next iteration.
	 */
	private static final void navigateLoopEnd(ExecutionContext ctx, String toActDef)
		throws ScriptEvaluationException
	{
		// create ec for loop activity
		ExecutionContext loopCtx = new ExecutionContext(ctx.getProcessId());
		try
		{
			// The index passed here is 0 because the loop activity's own index is not known.
			loopCtx.setActivity(toActDef, 0); //Index is unknown hence zero.
		}
		catch (MissingEntity e)
		{
			throw AssertionFailure.wrapException(ctx, e);
		}
		// The lock is taken before the run count is decremented, so concurrent iterations that
		// finish at the same time do not lose updates.
		loopCtx.lockActivity();

		// Loopback only needed when loop type is async
		boolean isAsync = loopCtx.getActivityDef().getProcess().equalsIgnoreCase("ASYNC");
		if (isAsync)
		{
			//We hit a loop end. Decrement the loop run count.
			ActivityInfo loopInfo = loopCtx.getActivity();
			loopInfo.decrementLoopRunCount();

			//Flush the result to the data store.
			loopCtx.updateActivity(loopInfo);
			// The decrement is flushed and the activity is re-read so the check below sees counts
			// written by other iterations.
			loopCtx.getDataMediator().flushChanges();

			//Re-read the activity to pick up any changes since we wrote out our loop update changes.
			loopInfo = loopCtx.getActivity();
			int index = loopInfo.getLoopCount();
			int looprun = loopInfo.getLoopRunCount();

			//When no iteration is still running and the loop condition evaluates to false,
			//the loop activity is completed.
			if (looprun <= 0 && evaluateLoopCondition(loopCtx, index) == false)
			{
				completeActivity(loopCtx, null);
			}
		}
		else
		{
			sendNavigateMessage(loopCtx);
		}
	}

	private static final boolean evaluateTransitionCondition(
		ExecutionContext ctx,
		String script,
		int index)
        throws ScriptEvaluationException
	{
		// A null or empty condition counts as true, so unconditional transitions are always
		// followed.
		boolean result = script == null ||
						 script.length() == 0 ||
						 ctx.evaluateCondition(script, index);

		return result;
	}

	private static final void navigateLoop(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		//Get the activity definition.
		ActivityDefinitionLoop alias = (ActivityDefinitionLoop)ctx.getActivityDef();

		//Check for async process type
		boolean isAsync = alias.getProcess().equalsIgnoreCase(
								"ASYNC");

		//Loop start activity.
		ActivityDefinition toact = ctx.getProcessDef().getActivity(getLoopBegin(ctx));

		//Handle the "REPEAT_UNTIL" loop type
		if (alias.getLoopType().equalsIgnoreCase("REPEAT_UNTIL"))
		{
			// REPEAT_UNTIL always runs its body once: iteration 1 starts unconditionally, and
			// async navigation then continues from loop count 2 with a run count of 1.
			if (isAsync)
			{
				//Start the first iteration, then continue the async loop navigation.
				sendStartActivityMessageBeginLoop(ctx, toact, 1);
				navigateAsyncUntilLoop(ctx, toact, 2, 1);
			}
			else
			{
				navigateSyncUntilLoop(ctx, toact);
			}
		}
		//Handle the "WHILE" loop type.
		else if (alias.getLoopType().equalsIgnoreCase("WHILE"))
		{
			if (isAsync)
			{
				// A WHILE loop evaluates its condition before the first iteration, so it starts at
				// count 1 with nothing yet running.
				navigateAsyncWhileLoop(ctx, toact, 1, 0);
			}
			else
			{
				navigateSyncWhileLoop(ctx, toact);
			}
		}
	}

	/**
	 * Re-reads the persisted loop count and run count, then resumes async navigation from them.
	 */
	private static final void continueAsyncLoop(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		//Set the current loop count and run count on the activity info.
		ActivityInfo actinfo = ctx.getActivity();
		actinfo.setLoopCount(actinfo.getLoopCount());
		actinfo.setLoopRunCount(actinfo.getLoopRunCount());

		//Write the loop counts back out to the data store.
		ctx.getDataMediator().flushChanges();

		//Get the index and run count.
		actinfo = ctx.getActivity();
		int loopcount = actinfo.getLoopCount();
		int loopRunCount = actinfo.getLoopRunCount();

		//Loop start activity.
		ActivityDefinition toact = ctx.getProcessDef().getActivity(getLoopBegin(ctx));

		ActivityDefinitionLoop alias = (ActivityDefinitionLoop)ctx.getActivityDef();

		//Check if the loop type is REPEAT_UNTIL.
		if (alias.getLoopType().equalsIgnoreCase("REPEAT_UNTIL"))
		{
			navigateAsyncUntilLoop(ctx, toact, loopcount, loopRunCount);
		}
		else if (alias.getLoopType().equalsIgnoreCase("WHILE"))
		{
			navigateAsyncWhileLoop(ctx, toact, loopcount, loopRunCount);
		}
	}

	private static final void navigateSyncUntilLoop(ExecutionContext ctx, ActivityDefinition toact)
		throws ScriptEvaluationException
	{
		// loopcount stores the last started iteration. It is incremented to number the iteration
		// about to start; for example, a stored 0 gives iteration 1, which starts without checking
		// the condition.
		ActivityInfo actinfo = ctx.getActivity();
		int loopcount = actinfo.getLoopCount();
		++loopcount;

		//If not first loop evaluate the until condition:
		if ((loopcount == 1) || (evaluateLoopCondition(ctx, loopcount)))
		{
			sendStartActivityMessageBeginLoop(ctx, toact, loopcount);

			//Update index in activity info.
			actinfo.setLoopCount(loopcount);
			ctx.updateActivity(actinfo);
		}
		else
		{
			//The loop is finished.
			completeActivity(ctx, null);
		}
	}
}
