/*
 * Forwards MigrationStatusManager calls to a MigrationStatusManagerBean supplied by the container.
 * Each method borrows an EJSDeployedSupport and passes its index (0 for getStatus, 1 for delete, 2
 * for test) to both preInvoke and postInvoke. It then returns the support object in a nested
 * finally. A declared AuthorizationException or ApplicationException is marked checked and
 * rethrown unchanged, and any other Throwable besides RemoteException is marked unchecked and
 * wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.rmi.RemoteException;

public class EJSRemoteStatelesswf_ejb_enroleejb_MigrationStatus_75e1471c extends EJSWrapper implements MigrationStatusManager {

	public EJSRemoteStatelesswf_ejb_enroleejb_MigrationStatus_75e1471c()
	throws RemoteException {
		super();
	}

	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	/**
	 * The result is whatever the bean returns for the given job info; it stays null if the call
	 * does not complete normally.
	 */
	public MigrationProcessInfo getStatus(AuthenticationObject auth0, MigrationProcessInfo jobinfo)
	throws RemoteException, AuthorizationException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		MigrationProcessInfo result = null; 
		try {
			//PreInvoke
			MigrationStatusManagerBean beanRef = (MigrationStatusManagerBean) 
			container.preInvoke(this, 0, s);
			result = beanRef.getStatus(auth0, jobinfo);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez0) {
			// Unchecked failures are wrapped so they surface as RemoteException with the original
			// as cause.
			s.setUncheckedException(ez0);
			throw new RemoteException("bean method raised unchecked exception", ez0);
		} finally {
			// The support object goes back to the container even when postInvoke throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 1; same exception handling as getStatus but returns nothing.
	 */
	public void delete(AuthenticationObject auth0, MigrationProcessInfo jobinfo)
	throws RemoteException, AuthorizationException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			//PreInvoke
			MigrationStatusManagerBean beanRef = (MigrationStatusManagerBean) 
			container.preInvoke(this, 1, s);
			beanRef.delete(auth0, jobinfo);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
		} catch (AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ez1) {
			s.setUncheckedException(ez1);
			throw new RemoteException("bean method raised unchecked exception", ez1);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 2; AuthorizationException is not declared here, so only ApplicationException gets a
	 * checked branch.
	 */
	public void test()
	throws RemoteException, ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		try {
			//PreInvoke
			MigrationStatusManagerBean beanRef = (MigrationStatusManagerBean) 
			container.preInvoke(this, 2, s);
			beanRef.test();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
			//NOT_LOGGED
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
	}



}
