/*
 * Forwards each MigrationManager call to a MigrationManagerBean instance obtained from the EJB
 * container. Every method follows the same sequence: borrow an EJSDeployedSupport from the
 * container, call preInvoke with the method's fixed index to get the bean, delegate, then call
 * postInvoke with the same index and hand the support object back. The support object carries the
 * call's outcome. A declared ApplicationException is marked checked and rethrown as it is, while
 * any other Throwable except RemoteException is marked unchecked and rethrown wrapped in a
 * RemoteException. The indices 0 to 12 identify each method to the container, so each method's
 * preInvoke and postInvoke calls must use the same number.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.messaging.MessageObject;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

/**
 * The container field used throughout is inherited from EJSWrapper, since this class declares no
 * fields of its own.
 */
public class EJSRemoteStatefulwf_ejb_enroleejb_MigrationManage_437e53dd extends EJSWrapper implements MigrationManager {

	public EJSRemoteStatefulwf_ejb_enroleejb_MigrationManage_437e53dd()
			throws RemoteException {
		super();
	}

	/**
	 * Asks the container for the per-call support object tied to this wrapper; every method here
	 * takes one at entry and must return it through putDeployedSupport.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Hands a support object back to the container; callers do this in the innermost finally so it
	 * happens even when postInvoke throws.
	 */
	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	/**
	 * Index 0 names this method to both preInvoke and postInvoke below.
	 */
	public MigrationProcessInfo cancelOperation(AuthenticationObject auth0)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		// Stays null unless the bean call returns normally.
		MigrationProcessInfo result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 0, s);
			// preInvoke returns the bean instance as an Object, which is cast to
			// MigrationManagerBean before the call is delegated with the caller's authentication
			// object as passed.
			result = beanRef.cancelOperation(auth0);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			// The declared exception is recorded as checked on the support object so postInvoke
			// sees it, then reaches the caller as the same object.
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			// Runtime exceptions and errors from the bean are recorded as unchecked and wrapped,
			// keeping the original as the cause, because the interface declares only
			// RemoteException and ApplicationException.
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			// postInvoke must run whatever the outcome, and the nested finally returns the support
			// object even if postInvoke itself fails.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Same sequence as cancelOperation, with index 1 on both sides.
	 */
	public MigrationProcessInfo getStatus(AuthenticationObject auth0)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		MigrationProcessInfo result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 1, s);
			result = beanRef.getStatus(auth0);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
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
	 * Index 2; both the authentication object and the operation parameters go to the bean as
	 * passed.
	 */
	public MigrationProcessInfo submitOperation(
			AuthenticationObject auth0,
			MigrationOperationParameters op)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		MigrationProcessInfo result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 2, s);
			result = beanRef.submitOperation(auth0, op);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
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
	 * Index 3; returns the bean's SDO ChangeSummary, or null if the call does not complete
	 * normally.
	 */
	public ChangeSummary getChangeSummary(AuthenticationObject auth0)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		ChangeSummary result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 3, s);
			result = beanRef.getChangeSummary(auth0);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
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
	 * Index 4; the DataObject is forwarded and the bean's DataGraph returned.
	 */
	public DataGraph getDependencies(AuthenticationObject auth0,
			DataObject dataObj)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		DataGraph result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 4, s);
			result = beanRef.getDependencies(auth0, dataObj);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 5; the raw List from the bean is returned without inspection.
	 */
	public List getAllAdoptionPolicies(AuthenticationObject auth0)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		List result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 5, s);
			result = beanRef.getAllAdoptionPolicies(auth0);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 5, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 6, same pattern as getAllAdoptionPolicies.
	 */
	public List getAllLifecycleOperations(AuthenticationObject auth0)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		List result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 6, s);
			result = beanRef.getAllLifecycleOperations(auth0);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 6, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 7, same pattern as getAllAdoptionPolicies.
	 */
	public List getAllLifecycleRules(AuthenticationObject auth0)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		List result = null;
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 7, s);
			result = beanRef.getAllLifecycleRules(auth0);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 7, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 8. The throws clause lists only RemoteException, so there is no checked-exception
	 * branch: anything other than RemoteException is marked unchecked and wrapped.
	 */
	public void cleanUpStore(AuthenticationObject auth0, long expiryTime)
			throws RemoteException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 8, s);
			beanRef.cleanUpStore(auth0, expiryTime);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (Throwable ez1) {
			s.setUncheckedException(ez1);
			throw new RemoteException("bean method raised unchecked exception", ez1);
		} finally {
			try {
				container.postInvoke(this, 8, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 9; void, so nothing is returned after postInvoke.
	 */
	public void setChangeSummary(AuthenticationObject auth0,
			ChangeSummary summary)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 9, s);
			beanRef.setChangeSummary(auth0, summary);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 9, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 10. The map is passed through as a raw HashMap, which is why rawtypes and unchecked
	 * warnings are suppressed.
	 */
	@SuppressWarnings({
			"rawtypes", "unchecked"
	})
	public void setConflicts(AuthenticationObject auth0, HashMap conflicts)
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 10, s);
			beanRef.setConflicts(auth0, conflicts);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 10, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 11, with the same ApplicationException handling as the methods above.
	 */
	public void test()
			throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 11, s);
			beanRef.test();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			try {
				container.postInvoke(this, 11, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 12. Like cleanUpStore it declares only RemoteException, so any Throwable from the bean
	 * other than RemoteException reaches the caller wrapped in one.
	 */
	public void onMessage(MessageObject message)
			throws RemoteException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			// PreInvoke
			MigrationManagerBean beanRef = (MigrationManagerBean) container
					.preInvoke(this, 12, s);
			beanRef.onMessage(message);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			// NOT_LOGGED
		} catch (Throwable ez1) {
			s.setUncheckedException(ez1);
			throw new RemoteException("bean method raised unchecked exception", ez1);
		} finally {
			try {
				container.postInvoke(this, 12, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}

}
