/*
 * Remote wrapper for the password synchronization manager that routes each business call through
 * the container to a PasswordSynchManagerBean. Each method borrows a support object and gets the
 * bean from preInvoke under its own method number. It passes all six string arguments in order and
 * records any exception. It then calls postInvoke and returns the support object in nested finally
 * blocks. SynchException and ApplicationException pass through unchanged as checked exceptions,
 * while any other Throwable is wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.passwordsynch;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelessenroleejb_PasswordSynchManagerHo_4e43b0f3 extends EJSWrapper 
		implements PasswordSynchManager {
		
	public EJSRemoteStatelessenroleejb_PasswordSynchManagerHo_4e43b0f3()
			throws java.rmi.RemoteException {
	}
	
	public EJSDeployedSupport getDeployedSupport()
	{
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport d)
	{
		container.putEJSDeployedSupport(d);
	}
	
	/**
	 * Method number 0. The two checked types are caught in the reverse order in validatePasswords.
	 * Java accepts both orders only when neither type extends the other, so each exception reaches
	 * its own branch.
	 */
	public void synchPasswords(String p0, String p1, String p2,
			String p3, String p4, String p5)
			throws com.ibm.itim.apps.ejb.passwordsynch.SynchException,
			com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException {
	
		EJSDeployedSupport s = getDeployedSupport();

		try {
			((com.ibm.itim.apps.ejb.passwordsynch.PasswordSynchManagerBean) container
					.preInvoke(this, 0, s)).synchPasswords(p0, p1, p2, p3, p4, p5);
		} catch (com.ibm.itim.apps.ejb.passwordsynch.SynchException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (com.ibm.itim.apps.ApplicationException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (java.rmi.RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}
	}


	/**
	 * Method number 1; the same six-string argument order as synchPasswords is kept when calling
	 * the bean.
	 */
	public void validatePasswords(java.lang.String p0, java.lang.String p1,
			java.lang.String p2, java.lang.String p3, java.lang.String p4,
			java.lang.String p5) throws
			com.ibm.itim.apps.ApplicationException,
			com.ibm.itim.apps.ejb.passwordsynch.SynchException,
			java.rmi.RemoteException {
	
		EJSDeployedSupport s = getDeployedSupport();

		try {
			((com.ibm.itim.apps.ejb.passwordsynch.PasswordSynchManagerBean) container
					.preInvoke(this, 1, s)).validatePasswords(p0, p1, p2, p3, p4, p5);
		} catch (com.ibm.itim.apps.ApplicationException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (com.ibm.itim.apps.ejb.passwordsynch.SynchException ex2) {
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
