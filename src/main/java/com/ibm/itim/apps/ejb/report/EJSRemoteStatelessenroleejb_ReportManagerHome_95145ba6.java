/*
 * Acts as the remote ReportManager object. isReportAuthorized borrows a support object and obtains
 * the ReportManagerBean from preInvoke with method index 0. It forwards the caller's auth info,
 * report name and context name to the bean, then runs postInvoke and returns the support object in
 * a finally block. AppProcessingException is recorded as checked and rethrown, and other
 * throwables become RemoteException.
 */
package com.ibm.itim.apps.ejb.report;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_ReportManagerHome_95145ba6 extends
		EJSWrapper implements ReportManager {
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	public EJSRemoteStatelessenroleejb_ReportManagerHome_95145ba6()
			throws RemoteException {
		super();
	}

	// ////////////////////////////////////////////////////
	// Methods from the remote interface.
	// ////////////////////////////////////////////////////

	/**
	 * Check if the caller is authorized to run the specified report with the
	 * given params.
	 */
	public boolean isReportAuthorized(
			com.ibm.itim.apps.UserAuthInfo userAuthInfo,
			java.lang.String reportName,
			com.ibm.itim.dataservices.model.DistinguishedName contextName)
			throws RemoteException,
			com.ibm.itim.apps.exception.AppProcessingException {
		// This class borrows the support object through its own getDeployedSupport helper, which
		// calls the same container method the home wrappers call directly.
		EJSDeployedSupport s = getDeployedSupport();
		boolean result = false;

		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			ReportManagerBean beanRef = (ReportManagerBean) container
					.preInvoke(this, 0, s);
			result = beanRef.isReportAuthorized(userAuthInfo, reportName,
					contextName);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			// AppProcessingException is the declared application exception, so it passes through
			// unwrapped.
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			try {
				container.postInvoke(this, 0, s);
			} finally {
				// The nested finally hands the support object back even if postInvoke throws.
				putDeployedSupport(s);
			}
		}
		return result;
	}
}
