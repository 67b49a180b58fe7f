/*
 * Local view of the audit bean: same auditEvent as the remote view but without RemoteException, so
 * in-process callers catch only AuditingException.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.itim.auditing.AuditProvider;
import com.ibm.itim.auditing.AuditingException;
import com.ibm.itim.auditing.eventmodel.EventInfo;

import javax.ejb.EJBLocalObject;

/**
 * <p>Interface for the stateless session bean.</p>
 */
public interface AuditManagerLocal extends EJBLocalObject {
	
	public void auditEvent(AuditProvider provider, EventInfo eventInfo)
		throws AuditingException;
}
