package com.ibm.itim.apps.ejb.workflow.designer;

import javax.ejb.EJBHome;

/**
 * Home interface of the workflow designer session bean.
 */
public interface WfDesignerManagerHome extends EJBHome {

	/**
	 * Each create returns a new remote reference; release it with remove when done.
	 */
	public WfDesignerManager create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
