/*
 * Remote home wrapper that passes each home call for the password retrieval manager to the
 * container's home bean. Every method follows one pattern. It borrows an EJSDeployedSupport from
 * the inherited container and calls preInvoke with a fixed method number to get the home bean. It
 * calls the matching method on that bean and records any exception on the support object. It then
 * calls postInvoke with the same number and hands the support object back. Checked exceptions
 * declared by the home interface reach the caller unchanged, while any other Throwable is recorded
 * as unchecked and rethrown wrapped in a RemoteException that keeps it as the cause.
 */
package com.ibm.itim.apps.ejb.passwordretrieval;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import javax.ejb.EJBMetaData;

public class EJSRemoteStatelessenroleejb_PasswordRetrievalManagHome_c04a2570 extends EJSWrapper
		implements PasswordRetrievalManagerHome {

	public EJSRemoteStatelessenroleejb_PasswordRetrievalManagHome_c04a2570()
			throws java.rmi.RemoteException {
	}

	/**
	 * Borrows a per-call support object from the container; every object taken this way is meant
	 * to go back through putDeployedSupport once the call ends.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport d) {
		container.putEJSDeployedSupport(d);
	}

	/**
	 * Runs under method number 0 and returns the manager reference built by the home bean. A
	 * CreateException is recorded as checked so postInvoke sees it, then rethrown as is.
	 */
	public com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManager create()
			throws java.rmi.RemoteException, javax.ejb.CreateException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		PasswordRetrievalManager result = null;

		try {
			result = ((com.ibm.itim.apps.ejb.passwordretrieval.EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570) container
					.preInvoke(this, 0, s)).create();
		} catch (java.rmi.RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (javax.ejb.CreateException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			// The inner finally returns the support object to the container even when postInvoke
			// itself throws, so a failing call does not keep it.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Uses method number 1. The number given to preInvoke and to postInvoke must match so the
	 * container ends the same call it began.
	 */
	@Override
	public EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);

		EJBMetaData result = null;

		try {
			result = ((com.ibm.itim.apps.ejb.passwordretrieval.EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570) container
					.preInvoke(this, 1, s)).getEJBMetaData();
		} catch (java.rmi.RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (Throwable ex3) {
			s.setUncheckedException(ex3);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex3);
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
	 * Same pattern under method number 2; besides RemoteException no checked exception is
	 * declared, so every bean failure is wrapped.
	 */
	@Override
	public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);

		javax.ejb.HomeHandle result = null;

		try {
			result = ((com.ibm.itim.apps.ejb.passwordretrieval.EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570) container
					.preInvoke(this, 2, s)).getHomeHandle();
		} catch (java.rmi.RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (Throwable ex3) {
			s.setUncheckedException(ex3);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex3);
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
	 * The two remove overloads differ only in argument type and method number, 3 for an Object key
	 * and 4 for a Handle, so the container tracks them as separate methods.
	 */
	@Override
	public void remove(java.lang.Object p0) throws java.rmi.RemoteException,
			javax.ejb.RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);

		try {
			((com.ibm.itim.apps.ejb.passwordretrieval.EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570) container
					.preInvoke(this, 3, s)).remove(p0);
		} catch (java.rmi.RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (javax.ejb.RemoveException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	@Override
	public void remove(javax.ejb.Handle p0) throws java.rmi.RemoteException,
			javax.ejb.RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);

		try {
			((com.ibm.itim.apps.ejb.passwordretrieval.EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570) container
					.preInvoke(this, 4, s)).remove(p0);
		} catch (java.rmi.RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (javax.ejb.RemoveException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}
}
