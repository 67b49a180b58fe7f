/*
 * Local home interface whose create returns a SchedulerLocal; NAME gives its lookup name.
 */
package com.ibm.itim.scheduling;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SchedulerLocalHome extends EJBLocalHome {
	String NAME = "java:comp/env/ejb/SchedulerLocalHome";

	SchedulerLocal create() throws CreateException;
}
