package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisContext;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Contains information about the current state of a policy analysis thread.
 *
 */
public class PPPreviewAnalysisContext implements IPolicyAnalysisContext {

	/**
	 * Trace logger shared by all instances.
	 */
	private static final PDLogger trace = JLogUtil.getTraceLogger(PPPreviewAnalysisContext.class.getName());
	
	private String sessionID = "";
	
	/**
	 * Create a PPPreviewAnalysisContext object.  This will maintain the sessionID
	 * associated with the policy preview session that is currently owning the worker thread.
	 * 
	 * @param sessionId The sessionID associated with this policy preview session.
	 */
	public PPPreviewAnalysisContext(final String sessionId) {
		sessionID = sessionId;
	}
	
	/**
	 * This function returns an integer that represents the type of policy analysis request
	 * that this context has been associated with.
	 * 
	 * @return the integer that indicates a policy preview request
	 * @see com.ibm.itim.policy.dynanalysis.IPolicyAnalysisContext
	 */
	public int getContext() {
		// Always 0, which this class uses to mean a policy preview request.
		return 0;
	}
	
	/**
	 * This function performs an OnStartup procedure that is called when the thread
	 * starts running. It increments the started workers count of the session.
	 */
	public void onStartThread() {
		// A failure to count the worker is logged and swallowed, so the thread still runs.
		try {
			PolicyAnalysisDAO dao = new PolicyAnalysisDAO(sessionID);
			dao.incrementStartedWorkersCount();
		} catch (PolicyAnalysisException e) {
			trace.exception(Level.DEBUG_MIN, this, "onStartThread", e);
			StandardExceptionParameters.logException(this, "onStartThread", e);
		}
	}

}
