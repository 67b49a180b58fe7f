/*
 * Records one audit event; AuditLog loads implementations by class name.
 */
package com.ibm.itim.auditing;

import com.ibm.itim.auditing.eventmodel.EventInfo;

public interface AuditProvider {
   public void auditEvent(EventInfo eventInfo) throws AuditingException;
}
