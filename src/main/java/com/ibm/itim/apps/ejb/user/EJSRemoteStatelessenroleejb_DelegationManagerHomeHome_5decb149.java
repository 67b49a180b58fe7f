/*
 * Acts as the remote home object for the delegation manager. create, getEJBMetaData, getHomeHandle
 * and both remove overloads each take an EJSDeployedSupport from the container and pass it to
 * preInvoke with their own method index (0 through 4). preInvoke yields the
 * EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149 home bean, and the call is
 * forwarded to it. In a finally block, postInvoke runs with the matching index, followed by
 * putEJSDeployedSupport. CreateException and RemoveException are marked checked and rethrown; any
 * other throwable is marked unchecked and rethrown as RemoteException.
 */
package com.ibm.itim.apps.ejb.user;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessenroleejb_DelegationManagerHomeHome_5decb149 extends
		EJSWrapper implements DelegationManagerHome {
	/**
	 * Borrows the per-call support object from the container; putDeployedSupport returns it.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	public EJSRemoteStatelessenroleejb_DelegationManagerHomeHome_5decb149()
			throws RemoteException {
		super();
	}

	// ////////////////////////////////////////////////////
	// EJBHome methods.
	// ////////////////////////////////////////////////////

	/**
	 * Throws if an application exception occurs during the wrapper creation.
	 */
	public DelegationManager create() throws RemoteException, CreateException {
		// The support object is borrowed outside the try, so the finally block can always return
		// it. It holds any exception recorded below for postInvoke to see.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		DelegationManager result = null;

		// preInvoke and postInvoke both receive index 0 for create. If the two indices differed,
		// the container would end a different method than it began.
		try {
			// Obtain the bean implementation and pass the invocation on
			// to it...
			EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149 beanRef = (EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149) container
					.preInvoke(this, 0, s);
			result = beanRef.create();
		} catch (RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (CreateException ex) {
			s.setCheckedException(ex);
			// The caller receives the bean's own CreateException, not a wrapped copy.
			throw ex;
		} catch (Throwable ex) {
			// Throwable must be the last catch because it is the supertype of both earlier ones.
			// An IllegalStateException from the bean, for example, is marked unchecked and
			// surfaces as RemoteException("bean method raised unchecked exception") with that
			// exception as its cause.
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",
					ex);
		} finally {
			// The inner try/finally puts the support object back even when postInvoke throws.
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
			EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149 beanRef = (EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149) container
					.preInvoke(this, 1, s);
			// getEJBMetaData declares only RemoteException, so no checked-exception branch is
			// needed.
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
			EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149 beanRef = (EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149) container
					.preInvoke(this, 2, s);
			// Index 2 pairs this home-handle call with its postInvoke.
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
			EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149 beanRef = (EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149) container
					.preInvoke(this, 3, s);
			// Index 3 is the primary-key remove. A RemoveException from the bean is marked checked
			// and rethrown as is.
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
			EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149 beanRef = (EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149) container
					.preInvoke(this, 4, s);
			// Index 4 keeps the handle overload distinct from the key overload at index 3.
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
