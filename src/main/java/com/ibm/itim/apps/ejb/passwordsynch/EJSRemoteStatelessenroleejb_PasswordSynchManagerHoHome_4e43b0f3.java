/*
 * Remote home wrapper for the password synchronization manager that forwards each home call to the
 * container's home bean. Each method borrows an EJSDeployedSupport and calls preInvoke with a
 * fixed method number to obtain the home bean. It invokes the matching method and records any
 * exception on the support object. Nested finally blocks then call postInvoke with the same number
 * and return the support object. Declared checked exceptions reach the caller unchanged; any other
 * Throwable is recorded as unchecked and rethrown inside a RemoteException that carries it as the
 * cause.
 */
package com.ibm.itim.apps.ejb.passwordsynch;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import javax.ejb.EJBMetaData;

public class EJSRemoteStatelessenroleejb_PasswordSynchManagerHoHome_4e43b0f3 extends EJSWrapper
		implements PasswordSynchManagerHome {
		
	public EJSRemoteStatelessenroleejb_PasswordSynchManagerHoHome_4e43b0f3()
			throws java.rmi.RemoteException {
	}
	
	/**
	 * Borrows a support object for one call; callers are expected to give it back through
	 * putDeployedSupport.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}
	
	/**
	 * Returns a support object to the container; it should not be used after this call.
	 */
	public void putDeployedSupport(EJSDeployedSupport ejsDeployedSupport) {
		container.putEJSDeployedSupport(ejsDeployedSupport);
	}
	
	/**
	 * Method number 0. A CreateException from the home bean is marked as checked on the support
	 * object before being rethrown, so the container treats it as an application outcome.
	 */
	public PasswordSynchManager create()
			throws javax.ejb.CreateException, java.rmi.RemoteException {
				
		EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);

		PasswordSynchManager result = null;
		
		try {
			result = ((EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3) container
					.preInvoke(this, 0, deployedSupport)).create();
					
		} catch (javax.ejb.CreateException exception) {
			deployedSupport.setCheckedException(exception);
			throw exception;
		} catch (java.rmi.RemoteException exception) {
			deployedSupport.setUncheckedException(exception);
		} catch (Throwable ex2) {
			deployedSupport.setUncheckedException(ex2);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex2);
		} finally {
			// postInvoke runs first and the inner finally then returns the support object, even if
			// postInvoke throws.
			try {
				container.postInvoke(this, 0, deployedSupport);
			} finally {
				container.putEJSDeployedSupport(deployedSupport);
			}
		}
		return result;
	}
		
	/**
	 * Method number 1; with no checked exception declared besides RemoteException, any bean
	 * failure reaches the caller as a RemoteException.
	 */
	public EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
	
		EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
		
		EJBMetaData result = null;
		
		try {
			result = ((EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3) container
					.preInvoke(this, 1, deployedSupport)).getEJBMetaData();
		} catch (java.rmi.RemoteException exception) {
			deployedSupport.setUncheckedException(exception);
		} catch (Throwable ex2) {
			deployedSupport.setUncheckedException(ex2);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex2);
		} finally {
			try {
				container.postInvoke(this, 1, deployedSupport);
			} finally {
				container.putEJSDeployedSupport(deployedSupport);
			}
		}
		return result;
	}

	/**
	 * Method number 2, following the same begin, call, record, end sequence as the other methods.
	 */
	public javax.ejb.HomeHandle getHomeHandle()
			throws java.rmi.RemoteException {
			
		EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);

		javax.ejb.HomeHandle result = null;
		
		try {
			result = ((EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3) container
					.preInvoke(this, 2, deployedSupport)).getHomeHandle();
					
		} catch (java.rmi.RemoteException exception) {
			deployedSupport.setUncheckedException(exception);
		} catch (Throwable ex2) {
			deployedSupport.setUncheckedException(ex2);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex2);
		} finally {
			try {
				container.postInvoke(this, 2, deployedSupport);
			} finally {
				container.putEJSDeployedSupport(deployedSupport);
			}
		}
		return result;
	}

	/**
	 * Method number 3. The object is passed unchanged to the home bean, and a RemoveException is
	 * recorded as checked and rethrown.
	 */
	public void remove(java.lang.Object remoteObject)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
			
		EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);

		try {
			((EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3) container
					.preInvoke(this, 3, deployedSupport)).remove(remoteObject);
		} catch (java.rmi.RemoteException exception) {
			deployedSupport.setUncheckedException(exception);
		} catch (javax.ejb.RemoveException exception) {
			deployedSupport.setCheckedException(exception);
			throw exception;
		} catch (Throwable ex3) {
			deployedSupport.setUncheckedException(ex3);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex3);
		} finally {
			try {
				container.postInvoke(this, 3, deployedSupport);
			} finally {
				container.putEJSDeployedSupport(deployedSupport);
			}
		}
	}

	/**
	 * Method number 4, separate from the Object overload so the container can tell the two remove
	 * calls apart.
	 */
	public void remove(javax.ejb.Handle handle)
			throws java.rmi.RemoteException, javax.ejb.RemoveException {
			
		EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);

		try {
			((EJSStatelessenroleejb_PasswordSynchManagerHoHomeBean_4e43b0f3) container
					.preInvoke(this, 4, deployedSupport)).remove(handle);
		} catch (java.rmi.RemoteException exception) {
			deployedSupport.setUncheckedException(exception);
		} catch (javax.ejb.RemoveException exception) {
			deployedSupport.setCheckedException(exception);
			throw exception;
		} catch (Throwable ex4) {
			deployedSupport.setUncheckedException(ex4);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex4);
		} finally {
			try {
				container.postInvoke(this, 4, deployedSupport);
			} finally {
				container.putEJSDeployedSupport(deployedSupport);
			}
		}
	}

}
