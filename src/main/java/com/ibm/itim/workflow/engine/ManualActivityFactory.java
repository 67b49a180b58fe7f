/*
 * Maps a manual activity type string to a new instance of the matching ManualActivity
 * implementation, and traces the call on entry and exit. The static initializer builds the join
 * point description and installs the trace logger before any call can run. Each call always
 * reaches the entry advice, but the exit is logged only when the flag set at entry shows DEBUG_MAX
 * is on.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressWarnings("all")
public class ManualActivityFactory {
	/**
	 * Trace logger read and written by ManualActivityFactoryEntryExit; it stays null until the
	 * static initializer installs it.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$__TRC;
	private static final JoinPoint.StaticPart getManualActivityPoint;
	static {
	    try {
	        Factory factory = new Factory("ManualActivityFactory.java",
	                Class.forName("com.ibm.itim.workflow.engine.ManualActivityFactory"));
	        getManualActivityPoint = factory
	                .makeSJP(
	                "method-execution",
	                factory
	                    .makeMethodSig(
	                    "19-getManualActivity-com.ibm.itim.workflow.engine.ManualActivityFactory-java.lang.String:-type:--com.ibm.itim.workflow.engine.ManualActivity-"),
	                26);
	        // Must succeed before getManualActivity runs, because the entry advice calls methods
	        // on this logger.
	        ManualActivityFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC();
	    } catch (Throwable t) {
	        // Passes the original throwable on without wrapping it.
	        throw rethrow(t);
	    }
	}
	
	public static final ManualActivity getManualActivity(String type) {
	    // The target and this are null because the method is static, and the type argument is
	    // captured for entry logging.
	    JoinPoint jp = Factory.makeJP(getManualActivityPoint, null, null, type);
	    ManualActivityFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$1$cd102c33(jp);
	    ManualActivity mActivity = null;
		// Matching is exact and case-sensitive: null or any other string, such as "approval",
		// throws IllegalStateException, and in that case no exit is logged.
		if("APPROVAL".equals(type)){
			mActivity = new ManualActivityApproval();
		}else if("RFI".equals(type)){
			mActivity = new ManualActivityRFI();
		}else if("WORKORDER".equals(type)){
			mActivity = new ManualActivityWorkOrder();
		}else if("COMPLIANCE_ALERT".equals(type)){
			mActivity = new ManualActivityCA();
		}else {
			throw new IllegalStateException("Manual Activity Factory was passed an invalid type of: " + type);
		}
		
	    ManualActivity result = mActivity;
	    // Reads the flag that the entry advice set a moment earlier.
	    if (ManualActivityFactoryEntryExit.ajc$if_120())
	        ManualActivityFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$2$c29bdfb4(result,
	            getManualActivityPoint);
	    return result;
	}
	
	public ManualActivityFactory() {
	}
	
	// Rethrows any throwable without declaring it as checked.
	private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable t)
	        throws T {
	    throw (T) t;
	}
}
