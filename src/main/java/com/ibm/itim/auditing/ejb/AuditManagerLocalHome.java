/*
 * Local home: create returns AuditManagerLocal; NAME is a java:comp/env name, resolved within the
 * calling component's environment.
 */
package com.ibm.itim.auditing.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * <p>Home for the stateless session bean.</p>
 */
public interface AuditManagerLocalHome extends EJBLocalHome {
	
	public static final String NAME = "java:comp/env/ejb/AuditManagerLocalHome";
	
	public AuditManagerLocal create()
		throws CreateException;
}
