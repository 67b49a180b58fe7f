/*
 * Clears the per-session policy loader caches held by ProvisioningPolicyLoaderCache. The
 * no-argument clearCache goes through every known session id and reads its analysis state through
 * a PolicyAnalysisDAO. It clears a session's cache only when that session has no state or has
 * reached an end state. The one-argument form clears a single session without any check. Both
 * methods are synchronized on the instance, so they never run at once on the same object.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.PolicyCacheMaintenanceInterface;
import com.ibm.itim.policy.ProvisioningPolicyLoaderCache;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;
import java.util.Set;

/**
 * This class is responsible for cache maintenance of the policy analysis caching.
 */
public class PolicyCacheMaintenanceImpl implements PolicyCacheMaintenanceInterface {

    /**
     * Cached Class used only to choose the trace logger when clearCache fails. It is filled in on
     * the first failure.
     */
    static Class classAbstractPolicyAnalysisHandler;

    public synchronized void clearCache() {
        try {
            Set sessionIds = ProvisioningPolicyLoaderCache.getAllSessionIds();

            Iterator it = sessionIds.iterator();

            while (it.hasNext()) {
                String sessionId = (String) it.next();
                // A new DAO is made for each session, and its state decides whether the cache may
                // be dropped, so an analysis still running keeps its cache.
                PolicyAnalysisDAO dao = new PolicyAnalysisDAO(sessionId);
                PolicyAnalysisState analysisState = dao.getState();
                // Only caches of sessions without state or in a finished state are cleared
                if (analysisState == null
                                || analysisState.getState() == IPolicyAnalysisStatus.ABORTED
                                || analysisState.getState() == IPolicyAnalysisStatus.COMPLETED
                                || analysisState.getState() == IPolicyAnalysisStatus.ERROR
                                || analysisState.getState() == IPolicyAnalysisStatus.INTERRUPTED) {
                    ProvisioningPolicyLoaderCache domLoaderPolCache = ProvisioningPolicyLoaderCache.getInstance(sessionId);
                    domLoaderPolCache.clear();
                }
            }
        } catch (PolicyAnalysisException e) {
			// A PolicyAnalysisException ends the whole loop, so sessions after the failing one
			// stay uncleared. The error is logged twice: once as a standard exception and once to
			// trace at DEBUG_MIN.
			PDLogger trace = JLogUtil.getTraceLogger(classAbstractPolicyAnalysisHandler == null ? classAbstractPolicyAnalysisHandler = classForName("com.ibm.itim.policy.dynanalysis.AbstractPolicyAnalysisHandler") : classAbstractPolicyAnalysisHandler);
            StandardExceptionParameters.logException(this, "clearCache", e);
            trace.exception(Level.DEBUG_MIN, this, "clearCache", e);
        }
    }

    public synchronized void clearCache(String fident) {
        // No state check here: the cache for fident is cleared even while its analysis is running.
        ProvisioningPolicyLoaderCache domLoaderPolCache = ProvisioningPolicyLoaderCache.getInstance(fident);
        domLoaderPolCache.clear();

    }

	/**
	 * Turns a missing class into NoClassDefFoundError carrying the original message.
	 */
	private static Class classForName(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException enfe) {
			throw new NoClassDefFoundError(enfe.getMessage());
		}
	}
    
}
