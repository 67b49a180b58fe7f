package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.policy.dynanalysis.AbstractPolicyAnalysisHandler;
import com.ibm.itim.policy.dynanalysis.AccountAnalysisError;
import com.ibm.itim.policy.dynanalysis.AccountEnforcementAction;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisHandler;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisStatus;
import com.ibm.itim.policy.dynanalysis.PersonAccountActions;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stages the account actions found during a preview analysis and keeps the worker count and
 * analysis status up to date. Every callback reads analysisId, so it must be set before any of
 * them is called.
 */
class PPPreviewAccountActionsHandler extends AbstractPolicyAnalysisHandler implements IPolicyAnalysisHandler
{
	private static final String CLASS_NAME = PPPreviewAccountActionsHandler.class.getName();
	private static final PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Set the unique identifer for this analysis.
	 * 
	 * @param analysisId
	 *            String
	 */
	public void setAnalysisId(String analysisId)
	{
		this.analysisId = analysisId;
	}

	/**
	 * Handle the set of Person Account Actions object.
	 * 
	 * @param personAccountActions
	 *            Set
	 * @return Object
	 */
	public Object handleActions(Set personAccountActions)
	{
		// A single staging DAO is used for the whole set, so every action in this batch is staged
		// under the same analysis ID.
		PolicyAnalysisStagingDAO dao = new PolicyAnalysisStagingDAO(analysisId);

		// Counts single actions, every entry of each ordered list, disallowed actions and errors.
		// The total is added to the evaluated count only once, after the whole loop.
		int totalAccountAction = 0;

		Iterator itr = personAccountActions.iterator();
		try
		{
			while (itr.hasNext())
			{
				PersonAccountActions actions = (PersonAccountActions) itr.next();

				// get all single account actions
				Set singleAccountActions = actions.getSingleAccountActions();
				if (singleAccountActions != null)
				{
					totalAccountAction += singleAccountActions.size();
					Iterator itr1 = singleAccountActions.iterator();

					while (itr1.hasNext())
					{
						AccountEnforcementAction aAction = (AccountEnforcementAction) itr1.next();
						dao.stageSingleAccountAction(aAction);
					}
				}

				// check ordered account actions
				Set orderedAccountActions = actions.getOrderedAccountActions();
				// Each ordered list is staged as a group. Its position in the set's iteration
				// order is passed as the order index, so the index depends on the set's iterator.
				if (orderedAccountActions != null)
				{
					Iterator itr2 = orderedAccountActions.iterator();
					int order = 0;
					while (itr2.hasNext())
					{
						List orderedActions = (List) itr2.next();
						dao.stageOrderedProvisionAccountActions(orderedActions,order++);
						totalAccountAction += orderedActions.size();
					}
				}

				// ordered disallowed actions are staged one by one
				Set orderedDisallowed = actions.getOrderedDisallowedAccountActions();
				// Disallowed lists are staged one action at a time with no order index, so their
				// sequence is not kept. The order variable here is never read.
				if (orderedDisallowed != null)
				{
					Iterator itr2 = orderedDisallowed.iterator();
					int order = 0;
					while (itr2.hasNext())
					{
						List orderedActions = (List) itr2.next();

						for (int i = 0; i < orderedActions.size(); i++)
						{
							dao.stageSingleAccountAction((AccountEnforcementAction) orderedActions.get(i));
						}

						totalAccountAction += orderedActions.size();
					}
				}

				Set accountErrors = actions.getAccountErrors();
				if (accountErrors != null)
				{
					totalAccountAction += accountErrors.size();
					Iterator itr3 = accountErrors.iterator();
					while (itr3.hasNext())
					{
						AccountAnalysisError error = (AccountAnalysisError)itr3.next();
						dao.stageAccountAnalysisError(error);
					}
				}

			}

			// If staging fails partway through, the exception skips this call, so the actions
			// already staged are not counted. The error is logged and swallowed, and the method
			// always returns null.
			dao.addAccountsEvaluated(totalAccountAction);
		}
		catch (PolicySimulationException e)
		{
			StandardExceptionParameters.logException(this,"handleActions", e);
			trace.exception(Level.DEBUG_MIN,this,"handleActions", e);
		}
		
		return null;
	}

	/**
	 * Handle the creation of the unit of work
	 */
	public void onAnalysisUnitCreate()
	{
		try
		{
			// Counts this unit as started. A failure is logged but does not stop the unit.
			PolicyAnalysisDAO dao = new PolicyAnalysisDAO(this.analysisId);
			dao.incrementStartedWorkersCount();
		}
		catch (PolicyAnalysisException e)
		{
			StandardExceptionParameters.logException(this,"onAnalysisUnitCreate", e);
			trace.exception(Level.DEBUG_MIN,this,"onAnalysisUnitCreate", e);
		}
	}


	/**
	 * Called when the analysis unit could not be created.
	 */
	public void onAnalysisUnitCreateFail()
	{
		// Nothing is done here.
	}

	/**
	 * Called when none of the accounts in change event log classes impacted by this policy have any change.
	 */
	public Object handleInsignificantChanges()
	{
		return super.handleInsignificantChanges();
	}

	/**
	 * Called after the actions have been handled.
	 */
	public void onActionsHandled()
	{
		super.onActionsHandled();
	}

	/**
	 * Called once per work unit to get the PartitionDataHandler
	 * 
	 * @param pdh
	 */
	public IPartitionDataHandler createPartitionDataHandler(IPartitionDataHandler pdh)
	{
		return new SimulationPartitionWrapper(this.analysisId, pdh);
	}

	/**
	 * Called after work units should no longer be created and added to queue.
	 * 
	 * Updates the analysis status to 9.
	 * 
	 */
	public void onPartitioningComplete()
	{
		// Sets status 9 once no more work units will be queued. If the update fails it is only
		// logged.
		try
		{
			PolicyAnalysisDAO dao = new PolicyAnalysisDAO(this.analysisId);
			dao.updateStatus(IPolicyAnalysisStatus.PARTITIONING_COMPLETE);
		}
		catch (PolicyAnalysisException e)
		{
			StandardExceptionParameters.logException(this,"onPartitioningComplete", e);
			trace.exception(Level.DEBUG_MIN,this,"onPartitioningComplete", e);
		}
	}

	public void removeComplianceIssues(DistinguishedName[] accounts)
	{
		// do nothing
	}

	/**
	 * Called during handler creation.
	 * 
	 * Processing stops when the analysis is in state 5, 6 or 7.
	 * 
	 */
	public boolean shouldContinue()
	{
		// If reading the state fails, currentState stays -1 and the method returns true, so
		// processing continues.
		PolicyAnalysisDAO dao = new PolicyAnalysisDAO(this.analysisId);
		int currentState = -1;
		try
		{
			currentState = dao.getState().getState();
		}
		catch (PolicyAnalysisException e)
		{
			trace.exception(Level.DEBUG_MIN,CLASS_NAME,"shouldContinue",e);
			messageLogger.logError(CLASS_NAME,"shouldContinue",e.getMessageId());
		}
		
		if (currentState == IPolicyAnalysisStatus.INTERRUPTED || currentState == IPolicyAnalysisStatus.ABORTED || currentState == IPolicyAnalysisStatus.ERROR)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * The copy shares only analysisId. A fresh handler is built rather than using Object.clone.
	 */
	public Object clone()
	{
		PPPreviewAccountActionsHandler klon = new PPPreviewAccountActionsHandler();
		klon.setAnalysisId(analysisId);
		return klon;
	}
}
