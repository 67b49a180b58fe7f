package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Base of the handlers of a policy analysis: keeps the analysis id and counts the analysis
 * units (workers) of the analysis done in the analysis table, so the analysis is marked
 * complete once partitioning is over and every worker has finished.
 */
public abstract class AbstractPolicyAnalysisHandler implements IPolicyAnalysisHandler {
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AbstractPolicyAnalysisHandlerEntryExit$__TRC;

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AbstractPolicyAnalysisHandler.class);

	/**
	 * The id of the analysis session; null when the handler takes part in none.
	 */
	protected String analysisId = null;

	/**
	 * The analysis found nothing to act upon: no worker follows, so it is complete (status 4).
	 */
	public Object handleInsignificantChanges() {
		if (analysisId == null)
			return null;
		// Failures are logged, not thrown, so the caller goes on either way.
		try {
			new PolicyAnalysisDAO(analysisId).updateStatus(IPolicyAnalysisStatus.COMPLETED);
		} catch (PolicyAnalysisException e) {
			StandardExceptionParameters.logException(this, "handleInsignificantChanges", e);
			traceLogger.exception(Level.DEBUG_MIN, this, "handleInsignificantChanges", e);
		}
		return null;
	}

	/**
	 * Counts the worker done after its actions were handled.
	 */
	public void onActionsHandled() {
		onWorkerCompleted("onActionsHandled");
	}

	/**
	 * No more workers will be created: sets the analysis status to 9 (partitioning
	 * complete).
	 */
	public void onPartitioningComplete() {
		if (analysisId == null)
			return;
		try {
			PolicyAnalysisDAO dao = new PolicyAnalysisDAO(analysisId);
			// Status is set before the worker total is recomputed. The same recompute follows each
			// finished worker, so whichever of the two comes last sees that partitioning is over
			// and how many workers have finished.
			dao.updateStatus(IPolicyAnalysisStatus.PARTITIONING_COMPLETE);
			dao.updateWorkerTotal();
		} catch (PolicyAnalysisException e) {
			StandardExceptionParameters.logException(this, "onPartitioningComplete", e);
			traceLogger.exception(Level.DEBUG_MIN, this, "onPartitioningComplete", e);
		}
	}

	private void onWorkerCompleted(String methodName) {
		if (analysisId == null)
			return;
		try {
			PolicyAnalysisDAO dao = new PolicyAnalysisDAO(analysisId);
			// Each finished worker adds one to the count before the total is recomputed.
			dao.incrementCompletedWorkersCount();
			dao.updateWorkerTotal();
		} catch (PolicyAnalysisException e) {
			StandardExceptionParameters.logException(this, methodName, e);
			traceLogger.exception(Level.DEBUG_MIN, this, methodName, e);
		}
	}

	/**
	 * Subclasses return their own copy. This declaration drops CloneNotSupportedException, so
	 * callers need not catch it.
	 */
	public abstract Object clone();
}
