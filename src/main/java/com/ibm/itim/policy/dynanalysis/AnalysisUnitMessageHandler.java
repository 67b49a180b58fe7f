/*
 * Processes one analysis unit: handle picks a processor by the unit's reason code, collects the
 * resulting set of person/account actions, traces them and passes them to the unit's
 * IPolicyAnalysisHandler to carry out. The handler's shouldContinue gates both the analysis and
 * the hand-off, and onActionsHandled is called from a finally block at the end. Each of the three
 * methods brackets its work with entry and exit calls on AnalysisUnitMessageHandlerEntryExit,
 * using join point static parts built once in the static initializer.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 
 * AnalysisUnitMessageHandler handles a single AnalysisUnit:
 * 
 * 	analyze and calculate the change for affected entities
 * apply the change by following the rules associated with change
 * notify the analysis handler once the actions are handled
 * 
 */

class AnalysisUnitMessageHandler implements Serializable {

	/**
	 * handle casts this to a concrete subtype chosen by getReason(), so the reason code and the
	 * runtime type must agree or a ClassCastException is thrown.
	 */
	private AnalysisUnit analysisUnit = null;

    // trace logger used by AnalysisUnitMessageHandlerEntryExit
    public static PDLogger interFieldTraceLogger;

    // join points for the entry/exit tracing
    private static final JoinPoint.StaticPart HANDLE_JP;
    private static final JoinPoint.StaticPart TEST_POLICY_OUTPUT_JP;
    private static final JoinPoint.StaticPart FULFIL_POLICY_JP;

    static {
        // Each static part pairs a method-execution kind with a signature string, from which the
        // tracer reads the declaring type and method name.
        Factory factory = new Factory("AnalysisUnitMessageHandler.java", AnalysisUnitMessageHandler.class);
        HANDLE_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-handle-com.ibm.itim.policy.dynanalysis.AnalysisUnitMessageHandler----void-"),
                64);
        TEST_POLICY_OUTPUT_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-testPolicyOutput-com.ibm.itim.policy.dynanalysis.AnalysisUnitMessageHandler-java.util.Set:-enforcementActions:--void-"),
                101);
        FULFIL_POLICY_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-fulfilPolicy-com.ibm.itim.policy.dynanalysis.AnalysisUnitMessageHandler-java.util.Set:-analysisResult:--void-"),
                120);
        // Runs last in class initialisation so interFieldTraceLogger is set before any before()
        // call, which dereferences it.
        AnalysisUnitMessageHandlerEntryExit.initInterFieldTraceLogger();
    }

    private static final String CLASS_NAME = AnalysisUnitMessageHandler.class
            .getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AnalysisUnitMessageHandler.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();
	
	public AnalysisUnitMessageHandler(AnalysisUnit analysisUnit) {
		this.analysisUnit = analysisUnit;
	}
    
	/**
	 * Handles the received AnalysisUnit 
	*/ 
	public void handle(){
		// before() also refreshes the shared isLoggable flag from the trace logger, and that flag
		// decides whether the afterReturning call at the end runs.
		JoinPoint joinPoint = Factory.makeJP(HANDLE_JP, this, this);
		AnalysisUnitMessageHandlerEntryExit.aspectOf().before(joinPoint);
		try{
        // When the handler reports it should stop, no analysis or actions run, but the finally
        // block still notifies it.
        if(analysisUnit.getAnalysisHandler().shouldContinue()){
        	Set analysisResult = new HashSet();
			// Reason 0 replaces the empty set with the processor's result; reason 1 merges into
			// it; any other reason logs a warning and leaves the set empty, so an empty result is
			// still traced and passed to fulfilPolicy.
			if ( analysisUnit.getReason() == 0  ){
	               PolicyChangeAnalysisUnit pcUnit = (PolicyChangeAnalysisUnit)analysisUnit;
	               PolicyChangeAnalysisUnitProcessor pcUnitProcessor = new PolicyChangeAnalysisUnitProcessor(pcUnit);
	               analysisResult = pcUnitProcessor.analyze();
			}else if ( analysisUnit.getReason() == 1 ){
				ServiceEnforcementChangeAnalysisUnit scUnit = (ServiceEnforcementChangeAnalysisUnit)analysisUnit;
				// Existing compliance issues for the unit's accounts are removed before the
				// processor computes the new actions.
				if ( scUnit.getServiceEnforcementChange().deleteComplianceIssue()) {
					IPolicyAnalysisHandler analysisHandler = analysisUnit.getAnalysisHandler();
                    DistinguishedName[] accountDNs = scUnit.getAccounts();
					analysisHandler.removeComplianceIssues(accountDNs);
				}
				ServiceEnforcementChangeAnalysisUnitProcesor scUnitProcessor = new ServiceEnforcementChangeAnalysisUnitProcesor(scUnit);
				analysisResult.addAll(scUnitProcessor.execute());
			}else{
	          	 String sessionId = analysisUnit.getAnalysisId();
				 traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "handle", 
               		"com.ibm.itim.policy.dynanalysis.UNSUPPORTED_ANALYSIS_REASON ("
					+analysisUnit.getReason()+") "+sessionId) ;
				 messageLogger.logWarning(CLASS_NAME, "handle","com.ibm.itim.policy.dynanalysis.UNSUPPORTED_ANALYSIS_REASON");
	         }
			// trace the calculated actions
	         testPolicyOutput(analysisResult);
	         
	         //perform enforcement actions
	         fulfilPolicy(analysisResult);
      
        }
		}finally{
			// Runs on every path, including when shouldContinue is false or the analysis throws,
			// so the handler is notified once per handle call.
			IPolicyAnalysisHandler analysisHandler = analysisUnit.getAnalysisHandler();
			analysisHandler.onActionsHandled();
		}
		// Not reached when an exception escapes the try, so no exit trace is written then; the
		// flag read here was set by the most recent before() call, which may be that of a nested
		// method.
		if (AnalysisUnitMessageHandlerEntryExit.isAdviceEnabled2789()) {
			AnalysisUnitMessageHandlerEntryExit.aspectOf().afterReturning(HANDLE_JP);
		}
	}
    
    /**
     * Writes each action set to the trace at DEBUG_MAX, numbered from 1 in iteration order; the
     * counter also advances past null entries, so for elements a, null, b the lines read 1:a and
     * 3:b.
     */
    private void testPolicyOutput(Set enforcementActions){
            JoinPoint joinPoint = Factory.makeJP(TEST_POLICY_OUTPUT_JP, this, this, enforcementActions);
            AnalysisUnitMessageHandlerEntryExit.aspectOf().before(joinPoint);
            
            if (enforcementActions != null && !enforcementActions.isEmpty() ){
			Iterator iter = enforcementActions.iterator();
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {            	
                    int i=1;
					while(iter.hasNext()){
						PersonAccountActions personAcctActions = (PersonAccountActions)iter.next(); 
						if (personAcctActions != null){                            
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testPolicyOutput",
                                                      "\n"+i+":"+personAcctActions.toString());
						}
						i++;
					}
            }
		}else{
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "handle",
				"No account actions were calculated.");
		}
            
            if (AnalysisUnitMessageHandlerEntryExit.isAdviceEnabled2789()) {
                AnalysisUnitMessageHandlerEntryExit.aspectOf().afterReturning(TEST_POLICY_OUTPUT_JP);
            }
    }
	
	
	
    private void fulfilPolicy(Set analysisResult){
        JoinPoint joinPoint = Factory.makeJP(FULFIL_POLICY_JP, this, this, analysisResult);
        AnalysisUnitMessageHandlerEntryExit.aspectOf().before(joinPoint);

    	String sessionId = analysisUnit.getAnalysisId();
    	IPolicyAnalysisHandler analysisHandler = analysisUnit.getAnalysisHandler();
     
         
        // shouldContinue is checked again here, so a stop requested while the analysis ran skips
        // handleActions.
        if (analysisHandler.shouldContinue()){
            // The id is set first so handleActions runs with this unit's analysis id on the
            // handler.
            analysisHandler.setAnalysisId(sessionId);
            analysisHandler.handleActions(analysisResult);
        }

        if (AnalysisUnitMessageHandlerEntryExit.isAdviceEnabled2789()) {
            AnalysisUnitMessageHandlerEntryExit.aspectOf().afterReturning(FULFIL_POLICY_JP);
        }
    }
    
    
}
