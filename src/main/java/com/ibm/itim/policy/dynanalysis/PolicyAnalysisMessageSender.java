/*
 * Routes policy analysis and simulation messages to one of two message queues and hands them to a
 * MessageSender session bean for delivery. The queue names are read once, in the static block,
 * from the "enrole" properties. Each public send method picks a destination from a context value
 * (0 for simulation, 1 for analysis). doSend then looks up the sender home, creates a session,
 * sends and removes the session. Lookup, create and remote failures are logged and rethrown as
 * MessagingException.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Sends various messages to the policy analysis processor to initiate the various analysis processes or process results.
 */
class PolicyAnalysisMessageSender implements Serializable {
	/** Trace logger used by PolicyAnalysisMessageSenderEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$__TRC = JLogUtil.getTraceLogger(PolicyAnalysisMessageSender.class);

	private static final String CLASS_NAME = PolicyAnalysisMessageSender.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	
    public static final String POLICY_ANALYSIS_QUEUE_KEY = "enrole.messaging.policyAnalysisQueue";
    public static final String POLICY_SIMULATION_QUEUE_KEY = "enrole.messaging.policySimulationQueue";

    /**
     * These start out holding the property key itself, so if the static block's lookup throws,
     * destinations are built with the key string as their queue name.
     */
    public static String POLICY_ANALYSIS_QUEUE_MANAGER = POLICY_ANALYSIS_QUEUE_KEY;
    public static String POLICY_SIMULATION_QUEUE_MANAGER = POLICY_SIMULATION_QUEUE_KEY;
    
    static {
    	// initialise queuemanager values
    	try {
    		// Both reads share one try, so if the first read throws, the second is never attempted
    		// and both keep their key defaults; if only the second throws, the first keeps the
    		// value already read.
    		POLICY_ANALYSIS_QUEUE_MANAGER = PropertiesManager.gInstance().getProperty("enrole", POLICY_ANALYSIS_QUEUE_KEY);
    		POLICY_SIMULATION_QUEUE_MANAGER = PropertiesManager.gInstance().getProperty("enrole", POLICY_SIMULATION_QUEUE_KEY);
    	} catch (final Exception e) {
    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "", e);
    		messageLogger.logError(CLASS_NAME, "", "KEY_TODO"); 
    	}
    }
    
    /**
     * The instance holds no state, so one sender can be reused for any number of sends.
     */
    public PolicyAnalysisMessageSender() {
	
	}
	
    /**
     * Send a policy analysis message to the queue matching its context
     * (0 = simulation, 1 = analysis).
     */
	public void sendMessage(PolicyAnalysisMessage msg) throws MessagingException {
        MessageDestination destination = null;
        // The context decides the queue: 0 goes to the simulation queue and 1 to the analysis
        // queue; any other value leaves destination null, and that null is what doSend sets on the
        // message.
        final int context = msg.getContext();
        
        if (context == 0) {
            destination = new PolicySimulationMessageDestination();
        }
        else if (context == 1) {
            destination = new PolicyAnalysisMessageDestination();
        }
        doSend(msg, destination);
    }
	
	/**
	 * Send a single analysis unit message to the queue matching the unit's context.
	 */
	public void sendMessage(AnalysisUnitMessage msg) throws MessagingException {
        MessageDestination destination = null; 
        // Here the context comes from the wrapped analysis unit rather than from the message
        // itself, with the same 0/1 mapping as above.
        final int context = msg.getAnalysisUnit().getContext();

        if (context == 0) {
            destination = new PolicySimulationMessageDestination();
        }
        else if (context == 1) {
            destination = new PolicyAnalysisMessageDestination();
        }

        doSend(msg, destination);
    }
    
    /**
     * Send a batch of analysis unit messages to process.
     */
    public void sendBulkAnalysisUnitMsgs(Collection msgs) throws MessagingException {
    	MessageDestination destination;
    	
    	AnalysisUnitMessage msg;
        // Every element is cast to AnalysisUnitMessage, so an element of any other type throws
        // ClassCastException before anything is sent.
        final Iterator msgsIt = msgs.iterator();
        while (msgsIt.hasNext()) {
        	msg = (AnalysisUnitMessage)msgsIt.next();
        	// Resetting per element matters: without it, a message whose context is neither 0 nor
        	// 1 would inherit the previous message's destination.
        	destination = null;
            final int context = msg.getAnalysisUnit().getContext();

            if (context == 0) {
                destination = new PolicySimulationMessageDestination();
            }
            else if (context == 1) {
                destination = new PolicyAnalysisMessageDestination();
            }
            msg.setDestination(destination);
        }

        // The whole collection goes through one session call after all destinations are set; an
        // empty collection still creates a session and sends it.
        doSend(msgs);
    }
    
	private void doSend(MessageObject msg, MessageDestination destination) throws MessagingException {
	    try {
	        // The destination is set on the message before the bean lookup, so the message carries
	        // it even if the lookup fails.
	        msg.setDestination(destination);

	        MessageSenderHome messageSenderHome = (MessageSenderHome) EJBFactory.getHome("wf_ejb.enroleejb.MessageSenderHome",MessageSenderHome.class);
	        try {
	            MessageSender senderSession = messageSenderHome.create();
	            senderSession.send(msg);
	            senderSession.remove();
	        }
	        catch (CreateException ce) {
	        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", ce);
	    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
	    		throw MessagingException.wrapException(ce);
	        }
	        catch (RemoveException re) {
	        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", re);
	    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
	        }
	    }
	    catch (NamingException ne) {
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", ne);
    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
    		throw MessagingException.wrapException(ne);
	    }
	    catch (RemoteException re) {
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", re);
    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
    		throw MessagingException.wrapException(re);
	    }
	}
	
    /**
     * Unlike the single-message path, this sets no destinations, so callers must have set one on
     * each message first, as sendBulkAnalysisUnitMsgs does.
     */
    private void doSend(Collection msgs) throws MessagingException {
	    try {
	        final MessageSenderHome messageSenderHome = (MessageSenderHome) EJBFactory.getHome("wf_ejb.enroleejb.MessageSenderHome",MessageSenderHome.class);
	        try {
	            final MessageSender senderSession = messageSenderHome.create();
	            senderSession.send(msgs);
	            senderSession.remove();
	        }
	        catch (CreateException ce) {
	        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", ce);
	    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
	    		throw MessagingException.wrapException(ce);
	        }
	        catch (RemoveException re) {
	        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", re);
	    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
	        }
	    }
	    catch (NamingException ne) {
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", ne);
    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
    		throw MessagingException.wrapException(ne);
	    }
	    catch (RemoteException re) {
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendMessage", re);
    		messageLogger.logError(CLASS_NAME, "sendMessage", "KEY_TODO"); 
    		throw MessagingException.wrapException(re);
	    }
	}
	
	/**
	 * This inner class binds a destination to the analysis queue name resolved at class load; the
	 * one-argument constructor lets a caller name another queue.
	 */
	private class PolicyAnalysisMessageDestination extends MessageDestination {
		public PolicyAnalysisMessageDestination() {
            super(POLICY_ANALYSIS_QUEUE_MANAGER);
        }

        public PolicyAnalysisMessageDestination(String jndiQueueManager) {
            super(jndiQueueManager);
        }
        
        /**
         * Each call builds a new PolicyAnalysisMessageReceiver for messages arriving on this
         * destination.
         */
        public MessageReceiver getReceiver() throws MessagingException {
            final MessageReceiver msgReceiver = new PolicyAnalysisMessageReceiver();
            return msgReceiver;
        }
	}
	
	/**
	 * This is the simulation counterpart, bound to the simulation queue name.
	 */
	private class PolicySimulationMessageDestination extends MessageDestination {
		public PolicySimulationMessageDestination() {
            super(POLICY_SIMULATION_QUEUE_MANAGER);
        }

        public PolicySimulationMessageDestination(String jndiQueueManager) {
            super(jndiQueueManager);
        }
        
        /**
         * It returns the same receiver type as the analysis destination, so the two destinations
         * differ only in their queue name.
         */
        public MessageReceiver getReceiver() throws MessagingException {
            final MessageReceiver msgReceiver = new PolicyAnalysisMessageReceiver();
            return msgReceiver;
        }
	}
}
