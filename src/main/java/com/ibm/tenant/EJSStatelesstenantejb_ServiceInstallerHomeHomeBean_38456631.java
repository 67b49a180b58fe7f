package com.ibm.tenant;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

//------------------------------------------------------------------------------
// The home interface implemented directly by the EJB server
// 
// This class is used only for home interfaces that are logically performed
// by the container.
//------------------------------------------------------------------------------
public class EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631 extends EJSHome
{
	/**
	 * The stateless create builds a wrapper from a BeanId with a null key, and no bean instance is
	 * set up here.
	 */
	public com.ibm.tenant.ServiceInstaller create()
		throws RemoteException, CreateException
	{
		com.ibm.tenant.ServiceInstaller result = null;
		BeanO beanO = null;
		// Set on every failure path so that the finally block runs createFailure exactly once, and
		// never after success.
		boolean createFailureCalled = false;
		try
		{
			result =
				(com.ibm.tenant.ServiceInstaller)
					super.createWrapper(new BeanId(this, null));
		} catch (RemoteException e) {
			// Don't re-wrap system exception
			createFailureCalled = true;
			throw e;
		} catch (CreateException e) {
			// Don't wrap app defined exceptions
			createFailureCalled = true;
			throw e;
		} catch (Throwable e) {
			createFailureCalled = true;
			// Unexpected failures are wrapped in CreateFailureException, while RemoteException and
			// CreateException pass through unchanged.
			throw new CreateFailureException(e);
		} finally {
			if (createFailureCalled)
			{
				// beanO is never assigned in this method, so createFailure always receives null
				// here.
				super.createFailure(beanO);
			}
		}
		return result;
	}

	public EJSStatelesstenantejb_ServiceInstallerHomeHomeBean_38456631() throws RemoteException
	{
		super();
	}
}
