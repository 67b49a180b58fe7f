/*
 * Remote view of the audit bean, whose auditEvent passes the event to the given provider and, on
 * AuditingException, marks the transaction rollback-only and rethrows.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.itim.auditing.AuditProvider;
import com.ibm.itim.auditing.AuditingException;
import com.ibm.itim.auditing.eventmodel.EventInfo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * <p>Interface for the stateless session bean.</p>
 */
public interface AuditManager extends EJBObject {
	
	public void auditEvent(AuditProvider auditor, EventInfo eventInfo)
		throws AuditingException, RemoteException;
}
