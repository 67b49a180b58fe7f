/*
 * Remote-side wrapper for the ServiceInstaller home. create, getEJBMetaData, getHomeHandle and
 * both remove overloads each take a support object from the container and get the home bean
 * through preInvoke, using indexes 0 to 4. Each then forwards the call and runs postInvoke,
 * handing the support object back in nested finally blocks. The declared checked exceptions,
 * CreateException and RemoveException, are recorded with setCheckedException and rethrown
 * unchanged. Other non-remote exceptions are recorded as unchecked and wrapped in RemoteException.
 */
package com.ibm.tenant;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

//------------------------------------------------------------------------------
// Remote interface to the bean
//------------------------------------------------------------------------------
public class EJSRemoteStatelesstenantejb_ServiceInstallerHomeHome_38456631
	extends EJSWrapper implements ServiceInstallerHome {

	public EJSDeployedSupport getDeployedSupport()
	{
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(
		EJSDeployedSupport deployedSupport)
	{
		container.putEJSDeployedSupport(deployedSupport);
	}

	public com.ibm.tenant.ServiceInstaller create()
		throws RemoteException, javax.ejb.CreateException {
		com.ibm.tenant.ServiceInstaller result = null;
		// Calls the container directly instead of getDeployedSupport, which does exactly this.
		EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
		try {
			EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631 beanRef =
				(EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631)
					container.preInvoke(this, 0, ds);
			// The home bean's create builds a ServiceInstaller wrapper through createWrapper for a
			// new BeanId, and reports failures to the container through createFailure.
			result = beanRef.create();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (javax.ejb.CreateException e) {
			// Kept apart from system failures on ds and rethrown as is, so the client sees the
			// CreateException that create declares; this clause must stay before the Throwable
			// clause or the exception would be wrapped.
			ds.setCheckedException(e);
			throw e;
		} catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		} finally {
			try {
				container.postInvoke(this, 0, ds);
			} finally	{
				// Hands back the support object even if postInvoke throws.
				container.putEJSDeployedSupport(ds);
			}
		}
		return result;
	}

	public javax.ejb.EJBMetaData getEJBMetaData() throws RemoteException {
		javax.ejb.EJBMetaData result = null;
		EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
		try {
			EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631 beanRef =
				(EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631)
					container.preInvoke(this, 1, ds);
			// No checked exception is declared here, so anything other than RemoteException is
			// wrapped below.
			result = beanRef.getEJBMetaData();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		} finally {
			try {
				container.postInvoke(this, 1, ds);
			} finally	{
				container.putEJSDeployedSupport(ds);
			}
		}
		return result;
	}

	public javax.ejb.HomeHandle getHomeHandle() throws RemoteException {
		javax.ejb.HomeHandle result = null;
		EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
		try {
			EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631 beanRef =
				(EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631)
					container.preInvoke(this, 2, ds);
			result = beanRef.getHomeHandle();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		} finally {
			try {
				container.postInvoke(this, 2, ds);
			} finally	{
				container.putEJSDeployedSupport(ds);
			}
		}
		return result;
	}

	public void remove(java.lang.Object primaryKey)
		throws RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
		try
		{
			EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631 beanRef =
				(EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631)
					container.preInvoke(this, 3, ds);
			// Removal by primary key uses index 3 and removal by handle below uses index 4, so the
			// two overloads stay distinct in preInvoke and postInvoke.
			beanRef.remove(primaryKey);
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (javax.ejb.RemoveException e) {
			// Same handling as CreateException in create: recorded as checked and rethrown
			// unchanged so callers can catch RemoveException.
			ds.setCheckedException(e);
			throw e;
		} catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		} finally {
			try {
				container.postInvoke(this, 3, ds);
			} finally	{
				container.putEJSDeployedSupport(ds);
			}
		}
	}

	public void remove(javax.ejb.Handle handle)
		throws RemoteException, javax.ejb.RemoveException {
		EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
		try {
			EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631 beanRef =
				(EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631)
					container.preInvoke(this, 4, ds);
			beanRef.remove(handle);
		} catch (RemoteException e) {
			ds.setUncheckedException(e);
		} catch (javax.ejb.RemoveException e) {
			ds.setCheckedException(e);
			throw e;
		} catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		} finally	{
			try {
				container.postInvoke(this, 4, ds);
			} finally	{
				container.putEJSDeployedSupport(ds);
			}
		}
	}

	public EJSRemoteStatelesstenantejb_ServiceInstallerHomeHome_38456631() throws RemoteException
	{
		// Adds no state; container and the rest are inherited from EJSWrapper.
		super();
	}
}
