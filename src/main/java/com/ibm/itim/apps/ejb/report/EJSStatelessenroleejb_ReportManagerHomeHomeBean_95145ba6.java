/*
 * Acts as the home bean behind the remote ReportManager home. create builds a BeanId for this home
 * with a null key and asks EJSHome.createWrapper for the ReportManager wrapper that callers
 * receive.
 */
package com.ibm.itim.apps.ejb.report;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 extends
		EJSHome {

    /**
     * Constructor for the ejs deployed home.
     */
    public EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6()
	    throws RemoteException {
    	super();
    }

    /**
     * This method corresponds to the method create in ReportManagerHome.java.
     */
    public ReportManager create() throws RemoteException, CreateException {
    	ReportManager result = null;
    	BeanO beanO = null;
    	Object key = null;
    	// Each catch sets this flag so that the finally block reports the failure to the container
    	// through createFailure. On success it stays false and nothing is reported.
    	boolean createFailure = false;

    	try {
    		BeanId ejbKey = new BeanId(this, key);
    		result = (ReportManager) super.createWrapper(ejbKey);
    	} catch (CreateException ex) {
    		createFailure = true;
    		throw ex;
    	} catch (RemoteException ex) {
    		createFailure = true;
    		throw ex;
    	} catch (Throwable ex) {
    		createFailure = true;
    		// Throwables that are neither CreateException nor RemoteException are wrapped in
    		// CreateFailureException.
    		throw new CreateFailureException(ex);
    	} finally {
    		if (createFailure) {
    			super.createFailure(beanO);
    		}
    	}
    	return result;
    }
}
