package com.ibm.itim.auditing.ejb;

import com.ibm.itim.auditing.AuditProvider;
import com.ibm.itim.auditing.AuditingException;
import com.ibm.itim.auditing.eventmodel.EventInfo;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.ejb.EJBException;

/**
 * <p>Stateless session bean responsible for dispatching audit requests to the
 * given audit provider.
 */
public class AuditManagerBean
extends StatelessSessionBeanBase
{
    /*
     * Trace facility
     */
	private static PDLogger trace =
        JLogUtil.getTraceLogger(AuditManagerBean.auditManagerBeanClass != null ? AuditManagerBean.auditManagerBeanClass
            : (AuditManagerBean.auditManagerBeanClass = classForName("com.ibm.itim.auditing.ejb.AuditManagerBean")));

	/*
	 * constructor
	 */
	public AuditManagerBean() {
		// The base class constructor is left to do any bean setup.
		super();
	}
	
	/*
	 * Local cache of the AuditManagerBean class
	 */
	static Class auditManagerBeanClass;

	/**
	 * Dispatches an audit request to the given audit provider. If the provider
	 * fails, the transaction is marked for rollback and the exception is rethrown.
	 */
	public void auditEvent(AuditProvider auditor, EventInfo eventInfo)
		throws AuditingException 
	{
		// Dispatch runs inside the caller's transaction, so a provider failure can undo the
		// audited work too.
		try {
			auditor.auditEvent(eventInfo);
		}
		catch ( AuditingException e ) {
			trace.text(Level.DEBUG_MIN, this, "auditEvent", "exception occured, marking transaction for rollback.");
			trace.exception(Level.DEBUG_MIN, this, "auditEvent", e);
			// Rollback is marked before rethrowing so the transaction cannot commit even if a
			// caller catches the exception.
			ctx.setRollbackOnly();
			throw e;
		}
	}
	
    /**
     * Container callback at transaction start; nothing is held per transaction.
     */
    public void afterBegin() throws EJBException {
        // nothing to do when the transaction begins
    }

    /**
     * Any exception raised while tracing is swallowed here, and the transaction is marked rollback
     * only instead.
     */
    public void beforeCompletion() throws EJBException {
        try {
            trace.text(Level.DEBUG_MIN, this, "beforeCompletion", "inside method");
        }
        catch ( Exception e ) {
            trace.exception(Level.DEBUG_MIN, this, "beforeCompletion", e, "Caught exception, marking for rollback");
            ctx.setRollbackOnly();
        }        
    }

    /**
     * The commit outcome flag is ignored; only the call is traced.
     */
    public void afterCompletion(boolean condition) throws EJBException {  
        trace.text(Level.DEBUG_MIN, this, "afterCompletion", "inside method");
    }
    
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the static trace
	 * initializer can call it.
	 */
	static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
