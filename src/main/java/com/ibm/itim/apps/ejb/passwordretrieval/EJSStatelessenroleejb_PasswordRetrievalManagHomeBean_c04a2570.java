/*
 * Home bean that hands out remote references for the stateless password retrieval manager by
 * asking EJSHome.createWrapper for a wrapper tied to a BeanId with a null key. Any failure during
 * creation sets a flag so the finally block can report it through createFailure. Unexpected
 * Throwables are wrapped in CreateFailureException.
 */
package com.ibm.itim.apps.ejb.passwordretrieval;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

@SuppressWarnings("serial")
public class EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570
		extends EJSHome {

	public EJSStatelessenroleejb_PasswordRetrievalManagHomeBean_c04a2570()
			throws java.rmi.RemoteException {
	}

	public PasswordRetrievalManager create()
			throws java.rmi.RemoteException, javax.ejb.CreateException {
		BeanO beanO = null;
		PasswordRetrievalManagerBean bean = null;

		boolean createFailure = false;

		// The flag is set in every catch branch, so createFailure runs only when createWrapper did
		// not return normally.
		try {
			return (PasswordRetrievalManager) super
					.createWrapper(new BeanId(this, null));
		} catch (javax.ejb.CreateException ex) {
			createFailure = true;
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			createFailure = true;
			throw ex;
		} catch (Throwable ex) {
			createFailure = true;
			throw new CreateFailureException(ex);
		} finally {
			if (createFailure)
				super.createFailure(beanO);
		}
	}
}
