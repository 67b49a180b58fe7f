/*
 * Collects MessageCompletionListener objects during a stateful session and passes the container's
 * transaction callbacks on to them. registerListener adds each non-null listener to a list, and
 * beforeCompletion and afterCompletion walk that list in the order the listeners were registered.
 * afterCompletion empties the list once every listener has run, so each registration covers one
 * transaction completion. The list exists only after ejbCreate or ejbActivate, so listeners must
 * be registered after one of those runs. Activation starts from a new empty list, and listeners
 * held before passivation are not brought back.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageCompletionListener;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;

/**
 * Stateful session bean which registers {@link MessageCompletionListener}
 * instances with the session Synchronized interface so that they may be
 * notified on transaction completion.
 * Marks the transaction for rollback if an Exception occurs on any listener
 * in beforeCompletion.  If an Exception occurs on any listener in 
 * afterCompletion, rethrows the first one.
 * 
 */
public class CompletionListenerRegistryBean 
	implements SessionBean, SessionSynchronization {
	
	private static final PDLogger trace = JLogUtil.getTraceLogger(CompletionListenerRegistryBean.class);
	
	/**
	 * Given by the container; beforeCompletion uses it to mark the transaction rollback-only.
	 */
	private SessionContext sessionCtx;
	
	/**
	 * Null until ejbCreate or ejbActivate runs, and null again after passivation or removal. An
	 * ArrayList keeps registration order and duplicates, so the same listener registered twice is
	 * called twice.
	 */
	private Collection listeners = null;
	
	/**
	 * Returns the session context.
	 * @return the session context.
	 */
	public SessionContext getSessionContext() {
		return this.sessionCtx;
	}

	/** 
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext ctx) {
		this.sessionCtx = ctx;
	}

	/**
	 * Creates the bean with an empty listener collection.
	 */
	public void ejbCreate() throws CreateException {
		// The trace level is read once, so the entry and exit traces always appear as a pair.
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax) {
			trace.entry(Level.DEBUG_MAX, this, "ejbCreate");
		}
		listeners = new ArrayList();
		if (traceMax) {
			trace.exit(Level.DEBUG_MAX, this, "ejbCreate");
		}
	}

	/** 
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
		// Starts a fresh empty list, because ejbPassivate sets the field to null.
		listeners = new ArrayList();
	}

	/** 
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
		listeners = null;
	}

	/** 
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
		listeners = null;
	}

	/**
	 * Registers the MessageCompletionListener with this Tx context.
	 * 
	 * @param mcl the MessageCompletionListener
	 */
	public void registerListener(MessageCompletionListener mcl) {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax) {
			trace.entry(Level.DEBUG_MAX, this, "registerListener", mcl);
		}
		// Null listeners are dropped here, so the completion loops never call a method on null.
		if (mcl != null) {
			listeners.add(mcl);
		}
		if (traceMax) {
			final StringBuffer debugText = new StringBuffer("Listeners collection: ");
			debugText.append(listeners);
			trace.text(Level.DEBUG_MAX, this, "registerListener", debugText.toString());
			trace.exit(Level.DEBUG_MAX, this, "registerListener");
		}
	}

	/** 
	 * @see javax.ejb.SessionSynchronization#afterBegin()
	 */
	public void afterBegin() throws EJBException {
	}

	/** 
	 * @see javax.ejb.SessionSynchronization#beforeCompletion()
	 */
	public void beforeCompletion() throws EJBException {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax) {
			trace.entry(Level.DEBUG_MAX, this, "beforeCompletion");
			final StringBuffer debugText = new StringBuffer("Listeners collection: ");
			debugText.append(listeners);
			trace.text(Level.DEBUG_MAX, this, "beforeCompletion", debugText.toString());
		}
		// Every listener is invoked; any failure marks the transaction for rollback
		boolean success = true;
		// An exception from one listener is caught inside the loop, so the listeners after it
		// still run.
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			try {
				MessageCompletionListener listener = (MessageCompletionListener)i.next();
				if (traceMax) {
					final StringBuffer debugText = new StringBuffer("Invoking beforeCompletion on listener: ");
					debugText.append(listener);
					trace.text(Level.DEBUG_MAX, this, "beforeCompletion", debugText.toString());
				}
				listener.beforeCompletion();
			}
			catch (Exception e) {
				// Failures are only recorded here; no exception reaches the container from this
				// method.
				success = false;
				if (trace.isLoggable(Level.DEBUG_MIN)) {
					trace.exception(Level.DEBUG_MIN, this, "beforeCompletion", e,
						"Caught exception, will mark for rollback");
				}
				StandardExceptionParameters.logException(this, "beforeCompletion", e);
			}
		}
		if (!success) {
			// Rollback is requested once, after the loop. For example, if two of three listeners
			// fail, all three have still run and setRollbackOnly is called a single time.
			sessionCtx.setRollbackOnly();
		}
		if (traceMax) {
			trace.exit(Level.DEBUG_MAX, this, "beforeCompletion");
		}
	}

	/** 
	 * @see javax.ejb.SessionSynchronization#afterCompletion(boolean)
	 */
	public void afterCompletion(boolean status) throws EJBException {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax) {
			// The flag is boxed because the trace entry call takes an object parameter.
			trace.entry(Level.DEBUG_MAX, this, "afterCompletion", new Boolean(status));
			final StringBuffer debugText = new StringBuffer("Listeners collection: ");
			debugText.append(listeners);
			trace.text(Level.DEBUG_MAX, this, "afterCompletion", debugText.toString());
		}
		Exception firstException = null;
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			try {
				MessageCompletionListener listener = (MessageCompletionListener)i.next();
				if (traceMax) {
					final StringBuffer debugText = new StringBuffer("Invoking afterCompletion on listener: ");
					debugText.append(listener);
					trace.text(Level.DEBUG_MAX, this, "afterCompletion", debugText.toString());
				}
				// 0 when committed, 1 when rolled back
				listener.afterCompletion(status ? 0 : 1);
			}
			catch (Exception e) {
				if (firstException == null) {
					// Only the first failure is kept to be thrown; each later failure is only
					// traced and logged.
					firstException = e;
				}
				if (trace.isLoggable(Level.DEBUG_MIN)) {
					trace.exception(Level.DEBUG_MIN, this, "afterCompletion", e,
						"Caught exception, will rethrow first exception");
				}
				StandardExceptionParameters.logException(this, "afterCompletion", e);
			}
		}
		// The list is emptied before any rethrow, so it is cleared even when a listener failed.
		listeners.clear();
		
		if (firstException != null) {
			// On this path the method throws before the exit trace, so no exit trace is written.
			throw new EJBException(firstException);
		}
		if (traceMax) {
			trace.exit(Level.DEBUG_MAX, this, "afterCompletion");
		}
	}
}
