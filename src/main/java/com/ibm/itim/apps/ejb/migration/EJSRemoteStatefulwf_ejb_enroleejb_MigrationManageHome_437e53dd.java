/*
 * Exposes the migration manager home to remote callers by sending five home methods through the
 * inherited container. Each call borrows an EJSDeployedSupport, gets the home bean from preInvoke
 * under its index, and forwards the call. It then runs postInvoke with that index and returns the
 * support object in a nested finally. The indexes are 0 for create, 1 for getEJBMetaData, 2 for
 * getHomeHandle, 3 for remove by key and 4 for remove by handle. CreateException and
 * RemoveException are recorded as checked and rethrown unchanged; other throwables are recorded as
 * unchecked and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatefulwf_ejb_enroleejb_MigrationManageHome_437e53dd extends
		EJSWrapper implements com.ibm.itim.apps.ejb.migration.MigrationManagerHome {

	public EJSRemoteStatefulwf_ejb_enroleejb_MigrationManageHome_437e53dd()
			throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Borrows a support object from the container; putDeployedSupport is its matching release.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
		container.putEJSDeployedSupport(deployedSupport);
	}

	// //////////////////////////////////////////////////////
	// Home methods
	// //////////////////////////////////////////////////////

	public com.ibm.itim.apps.ejb.migration.MigrationManager create()
			throws java.rmi.RemoteException, javax.ejb.CreateException {
		// Obtained before the try so the finally block always has it to return, and so the catch
		// blocks can record exception state for postInvoke.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		com.ibm.itim.apps.ejb.migration.MigrationManager createResult = null;
		try {
			// Index 0 here and in postInvoke below must agree; the object preInvoke returns is
			// cast to the home bean class and does the actual create.
			createResult = ((EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd) container
					.preInvoke(this, 0, s)).create();
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (javax.ejb.CreateException ex) {
			// CreateException is recorded as checked before rethrowing, so postInvoke knows the
			// call ended with a declared error.
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			// Undeclared throwables are wrapped so they fit the method's throws clause, keeping
			// the cause for callers.
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			// Nested finally: the support object goes back to the container even when postInvoke
			// throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return createResult;
	}

	public javax.ejb.EJBMetaData getEJBMetaData()
			throws java.rmi.RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		javax.ejb.EJBMetaData getEJBMetaDataResult = null;
		try {
			// Index 1 routes to the metadata lookup, which declares no checked exception of its
			// own.
			getEJBMetaDataResult = ((EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd) container
					.preInvoke(this, 1, s)).getEJBMetaData();
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return getEJBMetaDataResult;
	}

	public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		javax.ejb.HomeHandle getHomeHandleResult = null;
		try {
			// Index 2 routes to the home handle lookup.
			getHomeHandleResult = ((EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd) container
					.preInvoke(this, 2, s)).getHomeHandle();
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return getHomeHandleResult;
	}

	/**
	 * Index 3 routes to removal by key; RemoveException reaches the caller unchanged.
	 */
	public void remove(java.lang.Object key)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			((EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd) container
					.preInvoke(this, 3, s)).remove(key);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (javax.ejb.RemoveException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 4 routes to removal by handle along the same path as the key overload, so the two
	 * indexes stay distinct.
	 */
	public void remove(javax.ejb.Handle handle)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			((EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd) container
					.preInvoke(this, 4, s)).remove(handle);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (javax.ejb.RemoveException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}
}
