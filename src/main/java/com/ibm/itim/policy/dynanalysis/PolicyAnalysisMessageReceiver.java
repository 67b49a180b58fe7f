/*
 * Dispatches incoming messaging objects by runtime type. A PolicyAnalysisMessage is turned into a
 * PolicyAnalysisMessageHandler built from its event, context, session id and handler and then
 * executed, while an AnalysisUnitMessage has its analysis unit handled by an
 * AnalysisUnitMessageHandler, and any other message is ignored. Entry and exit of onMessage are
 * traced through PolicyAnalysisMessageReceiverEntryExit with a static join point and trace logger
 * that the static initialiser sets up.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The message receiver that received messages when an analysis is triggered. 
 * 
 * 
 */
class PolicyAnalysisMessageReceiver implements MessageReceiver {

	public PolicyAnalysisMessageReceiver() {
	}

	/**
	 * On message.
	 * 
	 * @param recMessage
	 *            the message
	 * 
	 * @throws RemoteException
	 *             the remote exception
	 */
	public void onMessage(MessageObject recMessage) throws RemoteException {
		// Captures this object and the received message so the entry trace can log the call's
		// argument.
		JoinPoint joinPoint = Factory.makeJP(onMessageJoinPoint, this, this,
				recMessage);
		PolicyAnalysisMessageReceiverEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$1$cd102c33(joinPoint);

		if (recMessage instanceof PolicyAnalysisMessage) {
			PolicyAnalysisMessage message = (PolicyAnalysisMessage) recMessage;
			PolicyAnalysisMessageHandler handler = new PolicyAnalysisMessageHandler(
					message.getEvent(), message.getContext(),
					message.getAnalysisSessionId(), message.getHandler());
			try {
				handler.execute();
			} catch (PolicyAnalysisException e) {
				// The exception is logged to both the trace and the system log and not rethrown,
				// so onMessage returns normally and the exit trace still runs.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "onMessage",
						e);
				messageLogger.logError(CLASS_NAME, "onMessage", e
						.getMessageId());
			}
		} else if (recMessage instanceof AnalysisUnitMessage) {
			final AnalysisUnitMessage message = (AnalysisUnitMessage) recMessage;
			AnalysisUnitMessageHandler handler = new AnalysisUnitMessageHandler(
					message.getAnalysisUnit());
			// Anything thrown from handle leaves onMessage before the exit trace below.
			handler.handle();
		}

		// Exit is traced only when the entry advice found DEBUG_MAX tracing enabled.
		if (PolicyAnalysisMessageReceiverEntryExit.ajc$if_2529()) {
			PolicyAnalysisMessageReceiverEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$11$96b80ff(onMessageJoinPoint);
		}
	}

	/**
	 * Trace logger introduced by PolicyAnalysisMessageReceiverEntryExit
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$__TRC;

	/**
	 * Join point of onMessage for entry and exit tracing
	 */
	private static final JoinPoint.StaticPart onMessageJoinPoint;

	static {
		Factory factory = new Factory("PolicyAnalysisMessageReceiver.java",
				PolicyAnalysisMessageReceiver.class);
		// Describes onMessage's modifiers, declaring type, parameter, exception and return type so
		// the tracing can report its declaring type and name.
		onMessageJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-onMessage-com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageReceiver-com.ibm.itim.messaging.MessageObject:-message:-java.rmi.RemoteException:-void-"),
				58);
		// Runs during class loading so the trace logger field is set before any onMessage call
		// reaches the advice.
		PolicyAnalysisMessageReceiverEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC();
	}

	/**
	 * The class name
	 */
	private static final String CLASS_NAME = PolicyAnalysisMessageReceiver.class
			.getName();

	/**
	 * The trace loggger
	 */
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	/**
	 * The message loger
	 */
	private static final SystemLog messageLogger = SystemLog.getInstance();
}
