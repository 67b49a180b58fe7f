/*
 * Exposes a home interface to remote callers by routing each of five methods through the inherited
 * container. Each call borrows an EJSDeployedSupport and gets the target object from preInvoke
 * under a fixed method index. It forwards the call, then runs postInvoke with the same index
 * before handing the support object back. Declared checked exceptions are recorded as checked and
 * rethrown as they are; any other throwable is recorded as unchecked and rethrown wrapped in a
 * RemoteException. Indexes 0 to 4 pair with create, getEJBMetaData, getHomeHandle and the two
 * remove overloads, so both calls in a method must use the same number.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatefulwf_ejb_enroleejb_BulkDataManagerHome_85333e90 extends
		EJSWrapper implements com.ibm.itim.apps.ejb.migration.BulkDataManagerHome {

	public EJSRemoteStatefulwf_ejb_enroleejb_BulkDataManagerHome_85333e90()
			throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Borrows a support object from the container; pair each call with putDeployedSupport so the
	 * object goes back once the call is done.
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

	public com.ibm.itim.apps.ejb.migration.BulkDataManager create()
			throws javax.ejb.CreateException, java.rmi.RemoteException {
		// The support object carries the call's exception state from the catch blocks into
		// postInvoke, so it is obtained before preInvoke and kept until the finally block ends.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		com.ibm.itim.apps.ejb.migration.BulkDataManager createResult = null;
		try {
			// Index 0 must match the postInvoke call below; preInvoke's result is cast to the home
			// bean class, and that object's create does the work.
			createResult = ((EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90) container
					.preInvoke(this, 0, s)).create();
		} catch (javax.ejb.CreateException ex) {
			// Recording the exception as checked before rethrowing lets postInvoke see how the
			// call ended.
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			// Wrapping keeps undeclared errors within the throws clause while keeping the original
			// as the cause.
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			// The nested finally returns the support object even when postInvoke itself throws.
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
			// Index 1 selects the metadata lookup; postInvoke below uses the same number.
			getEJBMetaDataResult = ((EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90) container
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
			// Index 2 selects the home handle lookup.
			getHomeHandleResult = ((EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90) container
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
	 * Index 3 selects removal by key; RemoveException is the one checked type the caller sees
	 * unchanged.
	 */
	public void remove(java.lang.Object key)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			((EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90) container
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
	 * Same path as the key overload but under index 4, so the two overloads keep distinct indexes.
	 */
	public void remove(javax.ejb.Handle handle)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			((EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90) container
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
