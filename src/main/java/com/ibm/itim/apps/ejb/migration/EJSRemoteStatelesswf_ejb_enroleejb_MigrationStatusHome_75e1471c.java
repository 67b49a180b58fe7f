/*
 * Routes create, metadata, home-handle and both remove calls of MigrationStatusManagerHome to the
 * container's home bean. Each method borrows an EJSDeployedSupport from the container and calls
 * preInvoke with its own index from 0 to 4. It then delegates to the home bean and calls
 * postInvoke with the same index before returning the support object in a nested finally. A
 * declared CreateException or RemoveException is marked checked and rethrown unchanged, while any
 * other Throwable except RemoteException is marked unchecked and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelesswf_ejb_enroleejb_MigrationStatusHome_75e1471c extends EJSWrapper implements MigrationStatusManagerHome {

	public EJSRemoteStatelesswf_ejb_enroleejb_MigrationStatusHome_75e1471c()
	throws RemoteException {
		super();
	}

	/**
	 * Same call the methods below make inline on the container.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	/**
	 * Index 0. preInvoke yields the home bean, and the result of its create call is what the
	 * remote caller receives.
	 */
	public MigrationStatusManager create()
	throws CreateException, RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		MigrationStatusManager result = null; 
		try {
			//PreInvoke
			EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c beanRef = (EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c) 
			container.preInvoke(this, 0, s);
			result = beanRef.create();
		} catch (CreateException ex) {
			// CreateException is the declared failure of create, so it is marked checked and
			// rethrown as is.
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (Throwable ez0) {
			// Anything else, such as a runtime exception from the home bean, is marked unchecked
			// and wrapped with the original as cause.
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			// postInvoke runs first and the support object is returned second, and the return
			// still happens if postInvoke throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 1; only RemoteException is declared, so there is no checked branch.
	 */
	public EJBMetaData getEJBMetaData()
	throws RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		EJBMetaData result = null; 
		try {
			//PreInvoke
			EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c beanRef = (EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c) 
			container.preInvoke(this, 1, s);
			result = beanRef.getEJBMetaData();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 2, same shape as getEJBMetaData.
	 */
	public HomeHandle getHomeHandle()
	throws RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		HomeHandle result = null; 
		try {
			//PreInvoke
			EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c beanRef = (EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c) 
			container.preInvoke(this, 2, s);
			result = beanRef.getHomeHandle();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 3; removal by primary key, with RemoveException marked checked and rethrown.
	 */
	public void remove(Object primaryKey)
	throws RemoteException, RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			//PreInvoke
			EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c beanRef = (EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c) 
			container.preInvoke(this, 3, s);
			beanRef.remove(primaryKey);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (RemoveException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 4; the Handle overload uses its own index, separate from index 3 of the primary-key
	 * overload.
	 */
	public void remove(Handle handle)
	throws RemoteException, RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			//PreInvoke
			EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c beanRef = (EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c) 
			container.preInvoke(this, 4, s);
			beanRef.remove(handle);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (RemoveException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}



}
