package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.partition.IPartitionDataHandler;

import java.io.Serializable;
import java.util.Set;

/**
 * Serializable callback for one analysis run; clone lets each unit of work get its own copy.
 */
public interface IPolicyAnalysisHandler extends Serializable {

	/**
	 * Ties the handler to one analysis run.
	 */
	public void setAnalysisId (String id);

	/**
	 * Called to handle a set of actions that are the result of a cycle 
	 * of the analysis engine on a set of accounts accounts. In other words generate a set of
	 * work flows given a set of account actions.
	 * @param actions The actions that need to be handed.
	 */
	public Object handleActions (Set actions);
	
	/**
	 * Called to handle insignificant changes that need to be reported to the caller.
	 */
	public Object handleInsignificantChanges ();
	/**
	 * May wrap or replace the given handler for partitioning; the returned one is used in its
	 * place.
	 */
	public IPartitionDataHandler createPartitionDataHandler (IPartitionDataHandler pIDataHandler);
	
	/**
	 * Lifecycle hooks called as the analysis reaches each step.
	 */
	public void onActionsHandled ();
	public void onAnalysisUnitCreate ();
	public void onAnalysisUnitCreateFail ();
	public void onPartitioningComplete ();
	
	public Object clone ();
	/**
	 * Returning false lets the handler ask for the analysis to stop.
	 */
	public boolean shouldContinue ();
	/**
	 * Clears recorded compliance issues for the given entries.
	 */
	public void removeComplianceIssues (DistinguishedName[] dns);
}
