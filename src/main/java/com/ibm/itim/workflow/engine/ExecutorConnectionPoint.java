/*
 * Reports the end of an asynchronous adapter request to the workflow engine for one pending
 * activity, identified by the process and activity ids given at construction. complete() maps the
 * request status to a process result code, obtains a ProcessManager bean through EJBFactory, calls
 * completePendingActivity, and removes the bean afterwards. Entry and exit of complete() are
 * traced by ExecutorConnectionPointEntryExit through the static join point and logger field set up
 * in the static block.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.ConnectionPoint;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * ExecutorConnectionPoint is used to integrate adapters and the workflow
 * engine. This connection point sends a completion notification to the Workflow
 * Engine after an adapter completes an asynchronous operation.
 * 
 */
public class ExecutorConnectionPoint implements ConnectionPoint {
	/**
	 * Logger used by the tracing aspect and set during this class's static initialization; it is
	 * separate from traceLogger below.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$__TRC;

	private static final JoinPoint.StaticPart ajc$tjp_0;

	// Join point of complete() and the trace logger used by the tracing aspect
	static {
		// The factory records the source file name and class for the join point created next.
		Factory factory = new Factory("ExecutorConnectionPoint.java",
				ExecutorConnectionPoint.class);
		// Static description of the execution of complete(RequestStatus), shared by every call and
		// passed to both entry and exit tracing.
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-complete-com.ibm.itim.workflow.engine.ExecutorConnectionPoint-com.ibm.itim.remoteservices.provider.RequestStatus:-requestStatus:--void-"),
				64);
		// Fills the aspect's logger field declared above, after the join point exists.
		ExecutorConnectionPointEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC();
	}

	private static final String CLASS_NAME = ExecutorConnectionPoint.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(ExecutorConnectionPoint.class);

	/**
	 * Together with activityId, tells completePendingActivity which pending activity this
	 * notification finishes; both are set only in the constructor.
	 */
	private long processId;

	private long activityId;

	/**
	 * Constructor with arguments
	 * 
	 * @param processId
	 * @param activityId
	 */
	public ExecutorConnectionPoint(long processId, long activityId) {
		this.processId = processId;
		this.activityId = activityId;
	}

	/**
	 * Complete the asynchronous activity.
	 * 
	 * @param requestStatus
	 *            the status of the provisioning request
	 */
	public void complete(RequestStatus requestStatus) {
		final String methodName = "complete";
		// Builds a per-call join point with this object as both caller and target and
		// requestStatus as the only argument, so the entry trace lists the status object.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, requestStatus);
		ExecutorConnectionPointEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$1$cd102c33(point);

		// Guarding the text call avoids building the message string when DEBUG_MAX is off.
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, methodName, "ActivityId: "
					+ activityId + ", status: " + requestStatus.getStatus());
		}
		ProcessManager processMgr = null;
		try {
			// The home is looked up by this name and cast to ProcessManagerHome; a lookup failure
			// raises NamingException, which is handled below.
			ProcessManagerHome lv_ProcessMgrHome = (ProcessManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.ProcessManagerHome",
					ProcessManagerHome.class);
			// A fresh bean is created for each call and removed in the finally block whatever
			// happens.
			processMgr = lv_ProcessMgrHome.create();

			// Interpret and record result
			ProcessResult processResult = null;
			// For example, UNSUCCESSFUL becomes code SF with the reason message as description,
			// while SUCCESSFUL becomes SS with no description; for any other status, processResult
			// stays null and null is passed on.
			if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL) {
				processResult = new ProcessResult("SS");
			} else if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING) {
				processResult = new ProcessResult("SW");
				processResult.setDescription(requestStatus.getReasonMessage());
			} else if (requestStatus.getStatus() == RequestStatus.UNSUCCESSFUL) {
				processResult = new ProcessResult("SF");
				processResult.setDescription(requestStatus.getReasonMessage());
			}
			processMgr.completePendingActivity(processId, activityId,
										processResult);
		} catch (RemoteException e) {
			// Failures are logged as errors, not rethrown: the callers have already finished the
			// request and expect no exception. The exit advice below still runs in that case.
			traceLogger
					.exception(
							Level.ERROR,
							this,
							methodName,
							e,
							"RemoteException processing asynchronous response: activityId = '"
									+ activityId + "', result.getStatus() = '"
									+ requestStatus.getStatus()
									+ "', processResult.summary = '"
									+ requestStatus.getReasonMessage()
									+ "', message: " + e.getMessage());
		} catch (CreateException e) {
			traceLogger
					.exception(
							Level.ERROR,
							this,
							methodName,
							e,
							"CreateException processing asynchronous response: activityId = '"
									+ activityId + "', result.getStatus() = '"
									+ requestStatus.getStatus()
									+ "', processResult.summary = '"
									+ requestStatus.getReasonMessage()
									+ "', message: " + e.getMessage());
		} catch (NamingException e) {
			traceLogger
					.exception(
							Level.ERROR,
							this,
							methodName,
							e,
							"NamingException processing asynchronous response: activityId = '"
									+ activityId + "', result.getStatus() = '"
									+ requestStatus.getStatus()
									+ "', processResult.summary = '"
									+ requestStatus.getReasonMessage()
									+ "', message: " + e.getMessage());
		} finally {
			// Removal runs even after an exception; errors from remove() are swallowed so they
			// cannot replace the original outcome.
			try {
				if (processMgr != null)
					processMgr.remove();
			} catch (Exception re) {
			}
		}
		// Sits after the finally block, so it is reached on normal return and after a caught
		// checked exception, but not when an unchecked exception escapes from the try block.
		if (ExecutorConnectionPointEntryExit.ajc$if_149()) {
			ExecutorConnectionPointEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$11$96b80ff(ajc$tjp_0);
		}
	}
}
