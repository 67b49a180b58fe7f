/*
 * Builds Home wrappers: create makes a BeanId for this home with a null key, has the EJSHome
 * superclass build the wrapper, and casts it to Home.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54 extends EJSHome {

	public EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54() throws RemoteException {

	}

	public Home create() throws java.rmi.RemoteException, javax.ejb.CreateException  {
		BeanO beanO = null;
		Home result = null;
		boolean createFailure = false;
		try {
			result = (Home) super.createWrapper(new BeanId(this, null));
		} catch(javax.ejb.CreateException ex) {
		    createFailure = true;
			throw ex;
		} catch(java.rmi.RemoteException ex) {
		    createFailure = true;
			throw ex;
		} catch(Throwable ex) {
		    createFailure = true;
			throw new CreateFailureException(ex);
		} finally {
    		// All three catches set the flag, so any failure calls the superclass createFailure
    		// hook before the exception propagates, and undeclared throwables leave as
    		// CreateFailureException.
    		if (createFailure)
    			super.createFailure(beanO);
		}
		return result;
	}

}
