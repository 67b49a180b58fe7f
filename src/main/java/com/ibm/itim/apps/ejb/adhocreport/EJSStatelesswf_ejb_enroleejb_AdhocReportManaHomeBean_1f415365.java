/*
 * Answers create requests for AdhocReportManager by asking the container for a wrapper bound to a
 * BeanId of this home with a null key. No bean instance is made or initialised here.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365 extends EJSHome {
	public EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365() throws RemoteException {
	}

	public AdhocReportManager create() throws CreateException, RemoteException {
		BeanO beanO = null;
		boolean createFailure = false;
		try {
			// Each failure path sets createFailure so the finally block reports it to the
			// container. Throwables other than CreateException and RemoteException are wrapped in
			// CreateFailureException.
			return (AdhocReportManager) super.createWrapper(new BeanId(this, null));
		} catch (final CreateException ex) {
			createFailure = true;
			throw ex;
		} catch (final RemoteException ex) {
			createFailure = true;
			throw ex;
		} catch (final Throwable ex) {
			createFailure = true;
			throw new CreateFailureException(ex);
		} finally {
			if (createFailure) {
				super.createFailure(beanO);
			}
		}
	}
}
