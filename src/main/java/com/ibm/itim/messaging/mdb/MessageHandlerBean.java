package com.ibm.itim.messaging.mdb;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that handles MessageObject instances.
 * 
 */
public class MessageHandlerBean implements SessionBean {
	private static final PDLogger trace = JLogUtil.getTraceLogger(MessageHandlerBean.class);
	
	private SessionContext sessionCtx;
	
	/**
	 * Returns the session context.
	 * @return the session context.
	 */
	public SessionContext getSessionContext() {
		return sessionCtx;
	}
	
	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(final SessionContext context) {
		this.sessionCtx = context;
	}
	
	/**
	 * Creates the bean.
	 */
	public void ejbCreate() throws CreateException {
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
	}
	
	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}
	
	
	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
	}
	
	/**
	 * Handles a message by passing it to the appropriate message
	 * receiver to handle.
	 * 
	 * @param mo the message.
	 * @throws com.ibm.itim.messaging.MessagingException if an error occurs handling the message.
	 */
	public void handleMessage(final MessageObject mo) throws MessagingException {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax) {
			trace.entry(Level.DEBUG_MAX, this, "handleMessage", mo);
		}
		try {
			// The receiver is resolved per message from its destination. A ReceiverDestination
			// builds a new receiver instance each time.
			final MessageDestination destination = mo.getDestination();
			final MessageReceiver receiver = destination.getReceiver();

			receiver.onMessage(mo);
			
		} catch (RemoteException re) {
			if (trace.isLoggable(Level.DEBUG_MIN)) {
				trace.exception(Level.DEBUG_MIN, this, "handleMessage", re, 
					"Caught exception, rethrowing as MessagingException");
			}
			throw MessagingException.wrapException(re);
		}
		// The exit trace is written only on a normal return.
		if (traceMax) {
			trace.exit(Level.DEBUG_MAX, this, "handleMessage");
		}
	}
}
