/*
 * Home bean that creates remote references for the stateless password synchronization manager
 * through EJSHome.createWrapper, using a BeanId with a null key. Every failure path sets a flag so
 * the finally block reports it to createFailure before the exception leaves. A Throwable that is
 * neither CreateException nor RemoteException is wrapped in CreateFailureException.
 */
package com.ibm.itim.apps.ejb.passwordsynch;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

@SuppressWarnings("serial")
public class EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3 
		extends EJSHome {
		
	public EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3()
			throws java.rmi.RemoteException {
	}

	public PasswordSynchManager create() throws CreateException, RemoteException {

		BeanO beanO = null;
		PasswordSynchManagerBean bean = null;
		boolean createFailure = false;

		try {
			return (PasswordSynchManager) super
					.createWrapper(new BeanId(this, null));
		} catch (javax.ejb.CreateException exception) {
			createFailure = true;
			throw exception;
		} catch (java.rmi.RemoteException exception) {
			createFailure = true;
			throw exception;
		} catch (Throwable ex2) {
			createFailure = true;
			throw new CreateFailureException(ex2);
		} finally {
			// Runs only when one of the catch branches set the flag, so a successful create never
			// calls createFailure.
			if (createFailure)
				super.createFailure(beanO);
		}
		
	}

}
