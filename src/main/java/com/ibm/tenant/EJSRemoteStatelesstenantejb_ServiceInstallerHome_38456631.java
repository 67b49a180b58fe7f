/*
 * Remote-side wrapper for the ServiceInstaller bean, with getAllServices at index 0 and
 * installService at index 1. Each takes a support object from the container, gets the
 * ServiceInstallerBean through preInvoke, forwards the call, and runs postInvoke. It then returns
 * the support object even if postInvoke throws. Non-remote exceptions are recorded on the support
 * object and rethrown as RemoteException with the original as cause.
 */
package com.ibm.tenant;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

//------------------------------------------------------------------------------
// Remote interface to the Tenant Service installer
//------------------------------------------------------------------------------
public class EJSRemoteStatelesstenantejb_ServiceInstallerHome_38456631 extends EJSWrapper implements ServiceInstaller {
	
	public EJSDeployedSupport getDeployedSupport()
	{
		return container.getEJSDeployedSupport(this);
	}
	
	public void putDeployedSupport(
		EJSDeployedSupport deployedSupport)
	{
		container.putEJSDeployedSupport(deployedSupport);
	}
	
	public String[] getAllServices() throws RemoteException {
		// The cast only gives the null literal an array type and has no effect at run time.
		String[] result = (String[]) null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			ServiceInstallerBean beanRef =
				(ServiceInstallerBean) container.preInvoke(
					this,
					0,
					ds);
			result = beanRef.getAllServices();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 0, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public void installService(String serviceName, String serviceFile) throws RemoteException {
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			ServiceInstallerBean beanRef =
				(ServiceInstallerBean) container.preInvoke(
					this,
					1,
					ds);
			// Both names reach the bean exactly as received; this wrapper does not check them.
			beanRef.installService(serviceName, serviceFile);
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 1, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	public EJSRemoteStatelesstenantejb_ServiceInstallerHome_38456631() throws RemoteException
	{
		super();
	}
}
