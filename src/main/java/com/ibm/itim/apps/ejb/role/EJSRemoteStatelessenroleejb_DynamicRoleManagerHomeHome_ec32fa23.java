/*
 * Remote home wrapper for the dynamic role manager home bean, where each public method takes a
 * per-call EJSDeployedSupport from the container and calls container.preInvoke under a fixed index
 * (0 create, 1 getEJBMetaData, 2 getHomeHandle, 3 remove by key, 4 remove by handle). It then
 * casts the returned object to the home bean and calls the same-named method. Nested finally
 * blocks run postInvoke with the same index and give the support object back to the container.
 * Declared checked exceptions are recorded and rethrown unchanged, while other throwables are
 * recorded as unchecked and wrapped in RemoteException.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_DynamicRoleManagerHomeHome_ec32fa23
		extends EJSWrapper implements DynamicRoleManagerHome {

	/**
	 * Fetches the container's per-call support object for this wrapper; pair each call with
	 * putDeployedSupport.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	public EJSRemoteStatelessenroleejb_DynamicRoleManagerHomeHome_ec32fa23 ()
			throws RemoteException {
		super();


		
	}

	

	/**
	 * Creates a dynamic role manager through the home bean under method index 0.
	 */
	public com.ibm.itim.apps.ejb.role.DynamicRoleManager create() 
			throws RemoteException, javax.ejb.CreateException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		com.ibm.itim.apps.ejb.role.DynamicRoleManager result = null;
		try {
			// The index given to preInvoke must equal the one given to postInvoke below; changing
			// one means changing both.
			Object beanObject = container.preInvoke(this,0,s);

				result =
					((EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23)beanObject)
						.create();

		}

		catch (javax.ejb.CreateException ex) {
			// CreateException is declared by create, so it is marked as checked and passed to the
			// caller unchanged.
			s.setCheckedException(ex);
			throw ex; 

		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			// Undeclared throwables are recorded as unchecked and wrapped, with the original kept
			// as the cause.
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			// The inner finally ensures the support object goes back to the container even if
			// postInvoke throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return result;
	}


	/**
	 * Index 1; only RemoteException is declared, so there is no checked-exception branch.
	 */
	public javax.ejb.EJBMetaData getEJBMetaData() 
			throws RemoteException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		javax.ejb.EJBMetaData result = null;
		try {
			Object beanObject = container.preInvoke(this,1,s);

				result =
					((EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23)beanObject)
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
	 * Index 2, with the same handling as getEJBMetaData.
	 */
	public javax.ejb.HomeHandle getHomeHandle() 
			throws RemoteException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		javax.ejb.HomeHandle result = null;
		try {
			Object beanObject = container.preInvoke(this,2,s);

				result =
					((EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23)beanObject)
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
	 * Removal by primary key under index 3.
	 */
	public void remove(java.lang.Object primaryKey) 
			throws RemoteException,javax.ejb.RemoveException { 
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try {
			Object beanObject = container.preInvoke(this,3,s);

			((EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23)beanObject)
						.remove(primaryKey);

		}

		catch (javax.ejb.RemoveException ex) {
			// RemoveException is declared, so it is marked as checked and rethrown as is.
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

			((EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23)beanObject)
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
