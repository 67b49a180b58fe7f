/*
 * Forwards the five home methods of AdhocReportManagerHome to the home bean that the container
 * returns from preInvoke, with container calls on both sides. Each method takes an
 * EJSDeployedSupport d from the container and passes it, together with the wrapper and a fixed
 * method index, to preInvoke: 0 for create, 1 for getEJBMetaData, 2 for getHomeHandle, 3 for
 * remove by key and 4 for remove by handle. In finally it calls postInvoke with the same index and
 * d, then hands d back. Exceptions are recorded on d before postInvoke runs: as checked when the
 * method declares them, otherwise as unchecked.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

/**
 * Remote home wrapper for AdhocReportManagerHome. Each call goes to the generated home bean between
 * preInvoke and postInvoke, using the method index that both calls share.
 */
public class EJSRemoteStatelesswf_ejb_enroleejb_AdhocReportManaHome_1f415365 extends EJSWrapper implements
		AdhocReportManagerHome {

	public EJSRemoteStatelesswf_ejb_enroleejb_AdhocReportManaHome_1f415365() throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Same acquire step the methods below do inline; a support object taken here pairs with
	 * putDeployedSupport.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport d) {
		container.putEJSDeployedSupport(d);
	}

	public com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager create()
			throws javax.ejb.CreateException, java.rmi.RemoteException {
		EJSDeployedSupport d = container.getEJSDeployedSupport(this);
		com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager result = null;

		try {
			// The index passed here must match the one given to postInvoke below, and each method
			// has its own.
			result = ((com.ibm.itim.apps.ejb.adhocreport.EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365) container
					.preInvoke(this, 0, d)).create();
		} catch (javax.ejb.CreateException ex) {
			// create declares CreateException, so it is recorded as checked and reaches the caller
			// unchanged.
			d.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (java.lang.Throwable ex) {
			// Any other Throwable, runtime errors included, is recorded as unchecked and reaches
			// the caller as a RemoteException with the original as its cause.
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			// The nested finally returns the support object to the container even when postInvoke
			// itself throws.
			try {
				container.postInvoke(this, 0, d);
			} finally {
				container.putEJSDeployedSupport(d);
			}
		}
		return result;
	}

	public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
		EJSDeployedSupport d = container.getEJSDeployedSupport(this);
		javax.ejb.EJBMetaData result = null;

		try {
			result = ((com.ibm.itim.apps.ejb.adhocreport.EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365) container
					.preInvoke(this, 1, d)).getEJBMetaData();
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 1, d);
			} finally {
				container.putEJSDeployedSupport(d);
			}
		}
		return result;
	}

	public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
		EJSDeployedSupport d = container.getEJSDeployedSupport(this);
		javax.ejb.HomeHandle result = null;

		try {
			result = ((com.ibm.itim.apps.ejb.adhocreport.EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365) container
					.preInvoke(this, 2, d)).getHomeHandle();
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 2, d);
			} finally {
				container.putEJSDeployedSupport(d);
			}
		}
		return result;
	}

	public void remove(java.lang.Object primaryKey)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport d = container.getEJSDeployedSupport(this);

		try {
			((com.ibm.itim.apps.ejb.adhocreport.EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365) container
					.preInvoke(this, 3, d)).remove(primaryKey);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (javax.ejb.RemoveException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 3, d);
			} finally {
				container.putEJSDeployedSupport(d);
			}
		}
	}

	public void remove(javax.ejb.Handle handle)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport d = container.getEJSDeployedSupport(this);

		try {
			((com.ibm.itim.apps.ejb.adhocreport.EJSStatelesswf_ejb_enroleejb_AdhocReportManaHomeBean_1f415365) container
					.preInvoke(this, 4, d)).remove(handle);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (javax.ejb.RemoveException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 4, d);
			} finally {
				container.putEJSDeployedSupport(d);
			}
		}
	}
}
