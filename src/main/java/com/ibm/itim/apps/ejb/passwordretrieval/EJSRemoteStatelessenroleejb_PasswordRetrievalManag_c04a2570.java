/*
 * Remote wrapper for the password retrieval manager that routes each business call through the
 * container to a PasswordRetrievalManagerBean. Each method borrows a support object via
 * getDeployedSupport and gets the bean from preInvoke with its own method number. It then calls
 * the bean, records any exception, and in nested finally blocks calls postInvoke and then
 * putDeployedSupport. AppProcessingException passes through unchanged as a checked exception; any
 * other Throwable becomes a RemoteException.
 */
package com.ibm.itim.apps.ejb.passwordretrieval;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelessenroleejb_PasswordRetrievalManag_c04a2570 extends EJSWrapper
		implements PasswordRetrievalManager {

	public EJSRemoteStatelessenroleejb_PasswordRetrievalManag_c04a2570()
			throws java.rmi.RemoteException {
	}

	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport d) {
		container.putEJSDeployedSupport(d);
	}

	/**
	 * Method number 0; the long argument goes straight to the bean and the bean's result is
	 * returned.
	 */
	@Override
	public com.ibm.itim.apps.type.PasswordRetrievalInfo getPasswordRetrievalInfo(
			long p0) throws com.ibm.itim.apps.exception.AppProcessingException,
			java.rmi.RemoteException {
		EJSDeployedSupport s = getDeployedSupport();

		com.ibm.itim.apps.type.PasswordRetrievalInfo result = null;

		try {
			result = ((com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManagerBean) container
					.preInvoke(this, 0, s)).getPasswordRetrievalInfo(p0);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (java.rmi.RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			// postInvoke must see the exception already recorded above, which is why recording
			// happens inside the catch blocks before this finally runs.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Method number 1; all four arguments reach the bean unchanged in the same order and nothing
	 * is returned.
	 */
	@Override
	public void completeTransaction(long p0, java.lang.String p1, long p2,
			long p3) throws com.ibm.itim.apps.exception.AppProcessingException,
			java.rmi.RemoteException {
		EJSDeployedSupport s = getDeployedSupport();

		try {
			((com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManagerBean) container
					.preInvoke(this, 1, s)).completeTransaction(p0, p1, p2, p3);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (java.rmi.RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}
}
