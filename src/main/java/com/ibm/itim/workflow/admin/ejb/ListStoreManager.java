/*
 * Remote interface with one call that deletes a batch by index and returns the deleted count.
 */
package com.ibm.itim.workflow.admin.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ListStoreManager extends EJBObject {
	public int removeFromListStore(int indexId) throws RemoteException;
}
