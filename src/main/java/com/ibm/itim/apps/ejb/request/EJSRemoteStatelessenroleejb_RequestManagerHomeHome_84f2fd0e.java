/*
 * Remote home wrapper for the request manager home bean, where each public method follows the same
 * bracket around one call. It takes a per-call EJSDeployedSupport from the container, asks
 * container.preInvoke for the bean object under a fixed method index (0 create, 1 getEJBMetaData,
 * 2 getHomeHandle, 3 remove by key, 4 remove by handle) and calls the same-named method on the
 * home bean. Nested finally blocks then run postInvoke with that same index and return the support
 * object to the container. Declared checked exceptions are recorded on the support object and
 * rethrown unchanged. Any other throwable is recorded as unchecked and reaches the caller as a
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_RequestManagerHomeHome_84f2fd0e
		extends EJSWrapper implements RequestManagerHome {

	/**
	 * Fetches the container's per-call support object for this wrapper; each one obtained here
	 * should be handed back through putDeployedSupport.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Returns a support object to the container, the counterpart of getDeployedSupport.
	 */
	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	public EJSRemoteStatelessenroleejb_RequestManagerHomeHome_84f2fd0e ()
			throws RemoteException {
		super();


		
	}

	

	/**
	 * Creates a request manager by delegating to the home bean's create under method index 0.
	 */
	public com.ibm.itim.apps.ejb.request.RequestManager create() 
			throws RemoteException, javax.ejb.CreateException { 
		// The support object is taken before the try block so the finally block can always hand it
		// back, even when preInvoke fails.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		com.ibm.itim.apps.ejb.request.RequestManager result = null;
		try {
			// Index 0 here must match the index passed to postInvoke in the finally block; keep
			// both in step when methods are added or reordered.
			Object beanObject = container.preInvoke(this,0,s);

				result =
					((EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e)beanObject)
						.create();

		}

		catch (javax.ejb.CreateException ex) {
			// CreateException is declared by create, so it is marked as checked and rethrown as is
			// rather than wrapped.
			s.setCheckedException(ex);
			throw ex; 

		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			// Any undeclared throwable, such as a RuntimeException from the bean, is recorded as
			// unchecked and wrapped, keeping the original as the cause.
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			// The inner try/finally returns the support object even when postInvoke itself throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}


	/**
	 * Same bracket as create under index 1; no checked exception besides RemoteException is
	 * declared, so there is no checked-exception branch.
	 */
	public javax.ejb.EJBMetaData getEJBMetaData() 
			throws RemoteException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		javax.ejb.EJBMetaData result = null;
		try {
			Object beanObject = container.preInvoke(this,1,s);

				result =
					((EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e)beanObject)
						.getEJBMetaData();

		}

		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}


	/**
	 * Returns the home handle via the home bean under index 2, with the same exception handling as
	 * getEJBMetaData.
	 */
	public javax.ejb.HomeHandle getHomeHandle() 
			throws RemoteException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		javax.ejb.HomeHandle result = null;
		try {
			Object beanObject = container.preInvoke(this,2,s);

				result =
					((EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e)beanObject)
						.getHomeHandle();

		}

		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}


	/**
	 * Removal by primary key under index 3; RemoveException is declared and so is treated like
	 * CreateException in create.
	 */
	public void remove(java.lang.Object primaryKey) 
			throws RemoteException,javax.ejb.RemoveException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			Object beanObject = container.preInvoke(this,3,s);

			((EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e)beanObject)
						.remove(primaryKey);

		}

		catch (javax.ejb.RemoveException ex) {
			s.setCheckedException(ex);
			throw ex; 

		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return;
	}


	/**
	 * Removal by handle under index 4, with the same handling as removal by key.
	 */
	public void remove(javax.ejb.Handle handle) 
			throws RemoteException,javax.ejb.RemoveException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			Object beanObject = container.preInvoke(this,4,s);

			((EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e)beanObject)
						.remove(handle);

		}

		catch (javax.ejb.RemoveException ex) {
			s.setCheckedException(ex);
			throw ex; 

		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return;
	}



}
