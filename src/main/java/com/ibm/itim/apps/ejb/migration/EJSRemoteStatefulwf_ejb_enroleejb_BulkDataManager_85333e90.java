/*
 * Forwards six business calls on the bulk data manager interface to the bean object that the
 * container returns from preInvoke. The calls use indexes 0 to 5: retrieve, create, add,
 * getAvailable, delete and test. Every call follows one order: borrow a support object, run
 * preInvoke, and call the bean with the caller's arguments unchanged. It then runs postInvoke with
 * the same index and returns the support object even when postInvoke fails. The wrapper passes the
 * authentication object, descriptor, iterator and block straight through and reads none of them.
 * AuthorizationException and ApplicationException are recorded as checked and rethrown; anything
 * else undeclared becomes a RemoteException carrying the cause.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatefulwf_ejb_enroleejb_BulkDataManager_85333e90 extends
		EJSWrapper implements
		com.ibm.itim.apps.ejb.migration.BulkDataManager {

	public EJSRemoteStatefulwf_ejb_enroleejb_BulkDataManager_85333e90()
			throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Each business method here borrows its support object through this method and returns it
	 * through putDeployedSupport, so changes to either reach all six methods.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
		container.putEJSDeployedSupport(deployedSupport);
	}

	/**
	 * Under index 0, passes the authentication object, descriptor and iterator to the bean's
	 * retrieve and returns the block it gives back.
	 */
	public com.ibm.itim.apps.ejb.migration.BulkDataBlock retrieve(
			com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,
			com.ibm.itim.apps.ejb.migration.BulkDataDescriptor descriptor,
			com.ibm.itim.apps.ejb.migration.BulkDataIterator iterator)
			throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException,
			com.ibm.itim.apps.ApplicationException {

		com.ibm.itim.apps.ejb.migration.BulkDataBlock result = null;
		// Taken before the try so the finally block can always hand it back, and so any exception
		// recorded below reaches postInvoke.
		EJSDeployedSupport s = getDeployedSupport();
		try {
			result = ((com.ibm.itim.apps.ejb.migration.BulkDataManagerBean) container
					.preInvoke(this, 0, s)).retrieve(authenticationObject,
					descriptor, iterator);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.AuthorizationException ex) {
			// Checked exceptions are noted on the support object before the rethrow so postInvoke
			// sees how the call ended.
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			// Any undeclared throwable, including runtime errors from the bean, leaves as a
			// RemoteException with the original as its cause.
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			// The nested finally sends the borrowed support object back to the container in every
			// outcome, even if postInvoke throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Under index 1, forwards create with the caller's descriptor and returns the descriptor the
	 * bean gives back.
	 */
	public com.ibm.itim.apps.ejb.migration.BulkDataDescriptor create(
			com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,
			com.ibm.itim.apps.ejb.migration.BulkDataDescriptor descriptor)
			throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException,
			com.ibm.itim.apps.ApplicationException {

		com.ibm.itim.apps.ejb.migration.BulkDataDescriptor result = null;
		EJSDeployedSupport s = getDeployedSupport();
		try {
			result = ((com.ibm.itim.apps.ejb.migration.BulkDataManagerBean) container
					.preInvoke(this, 1, s)).create(authenticationObject,
					descriptor);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Under index 2, forwards add with a block and returns the bean's iterator.
	 */
	public com.ibm.itim.apps.ejb.migration.BulkDataIterator add(
			com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,
			com.ibm.itim.apps.ejb.migration.BulkDataDescriptor descriptor,
			com.ibm.itim.apps.ejb.migration.BulkDataBlock block)
			throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException,
			com.ibm.itim.apps.ApplicationException {

		com.ibm.itim.apps.ejb.migration.BulkDataIterator result = null;
		EJSDeployedSupport s = getDeployedSupport();
		try {
			result = ((com.ibm.itim.apps.ejb.migration.BulkDataManagerBean) container
					.preInvoke(this, 2, s)).add(authenticationObject,
					descriptor, block);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Under index 3, returns the raw-typed List the bean builds for the given authentication
	 * object.
	 */
	public java.util.List getAvailable(
			com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject)
			throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException,
			com.ibm.itim.apps.ApplicationException {

		java.util.List result = null;
		EJSDeployedSupport s = getDeployedSupport();
		try {
			result = ((com.ibm.itim.apps.ejb.migration.BulkDataManagerBean) container
					.preInvoke(this, 3, s)).getAvailable(authenticationObject);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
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
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Under index 4, forwards delete and returns nothing, so only exceptions tell the caller how
	 * it went.
	 */
	public void delete(
			com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,
			com.ibm.itim.apps.ejb.migration.BulkDataDescriptor descriptor)
			throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException,
			com.ibm.itim.apps.ApplicationException {

		EJSDeployedSupport s = getDeployedSupport();
		try {
			((com.ibm.itim.apps.ejb.migration.BulkDataManagerBean) container
					.preInvoke(this, 4, s)).delete(authenticationObject,
					descriptor);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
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
				putDeployedSupport(s);
			}
		}
	}

	/**
	 * Under index 5, takes no arguments and declares no AuthorizationException, so only
	 * ApplicationException passes through unchanged.
	 */
	public void test()
			throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {

		EJSDeployedSupport s = getDeployedSupport();
		try {
			((com.ibm.itim.apps.ejb.migration.BulkDataManagerBean) container
					.preInvoke(this, 5, s)).test();
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 5, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}
}
