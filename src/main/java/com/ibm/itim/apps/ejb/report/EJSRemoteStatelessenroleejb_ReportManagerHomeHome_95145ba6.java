/*
 * Acts as the remote home object for the report manager. Each home operation (create, EJB
 * metadata, home handle, and the key and handle forms of remove) first borrows an
 * EJSDeployedSupport from the container. It then calls preInvoke with a fixed method index from 0
 * to 4 to obtain the EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 home bean, and
 * forwards the call to it. A finally block runs postInvoke with the same index and then hands the
 * support object back. Declared checked exceptions are recorded as checked and rethrown unchanged,
 * and any other throwable is recorded as unchecked and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.report;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessenroleejb_ReportManagerHomeHome_95145ba6 extends EJSWrapper implements ReportManagerHome {
	/**
	 * Borrows the per-call support object from the container; putDeployedSupport is its
	 * counterpart that hands it back.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	public EJSRemoteStatelessenroleejb_ReportManagerHomeHome_95145ba6()
			throws RemoteException {
		super();
	}

	// ////////////////////////////////////////////////////
	// EJBHome methods.
	// ////////////////////////////////////////////////////

	/**
	 * Throws if an application exception occurs during the wrapper creation.
	 */
	public ReportManager create() throws RemoteException, CreateException {
		// The support object is taken before the try so that the finally block can return it on
		// every path, and it carries the recorded exception state into postInvoke.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		ReportManager result = null;

		// Index 0 identifies create to preInvoke and must equal the index later passed to
		// postInvoke; the other methods here use indices 1 to 4 in the same paired way.
		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 beanRef = (EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6) container
					.preInvoke(this, 0, s);
			result = beanRef.create();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (CreateException ex) {
			// CreateException is declared by the home interface, so it is marked as checked on the
			// support object and reaches the caller as the same instance.
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			// Runtime exceptions and Errors land here. For example, a NullPointerException raised
			// inside the bean's create reaches the caller as a RemoteException with that message,
			// whose getCause() is the NullPointerException.
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			// The nested finally returns the support object to the container even when postInvoke
			// itself throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}

	public EJBMetaData getEJBMetaData() throws RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		EJBMetaData result = null;

		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 beanRef = (EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6) container
					.preInvoke(this, 1, s);
			// Only RemoteException and Throwable are caught here, because getEJBMetaData declares
			// no application exception.
			result = beanRef.getEJBMetaData();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}

	public HomeHandle getHomeHandle() throws RemoteException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		HomeHandle result = null;

		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 beanRef = (EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6) container
					.preInvoke(this, 2, s);
			// Index 2 ties this call to the home-handle operation in both preInvoke and
			// postInvoke.
			result = beanRef.getHomeHandle();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}

	public void remove(java.lang.Object primaryKey) throws RemoteException,
			RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);

		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 beanRef = (EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6) container
					.preInvoke(this, 3, s);
			// Index 3 marks the primary-key form of remove. RemoveException follows the same
			// checked path that CreateException takes in create.
			beanRef.remove(primaryKey);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (RemoveException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void remove(Handle handle) throws RemoteException, RemoveException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);

		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6 beanRef = (EJSStatelessenroleejb_ReportManagerHomeHomeBean_95145ba6) container
					.preInvoke(this, 4, s);
			// Index 4 separates this handle overload from the key overload at index 3, so the two
			// remove methods never share an index.
			beanRef.remove(handle);
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (RemoveException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}
}
