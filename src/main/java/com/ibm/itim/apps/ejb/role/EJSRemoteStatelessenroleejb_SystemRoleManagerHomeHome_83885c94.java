/*
 * Forwards each home-interface call (create, metadata, home handle and the two remove forms) to a
 * bean instance obtained from the container, wrapping every call in the same bracket. Each method
 * borrows an EJSDeployedSupport and passes it with a fixed method index to preInvoke, which
 * returns the bean. It then calls the same-named bean method, and in nested finally blocks calls
 * postInvoke with the same index and returns the support object to the container. Checked
 * exceptions that the interface declares are recorded as checked and rethrown; any other Throwable
 * except RemoteException is recorded as unchecked and rethrown wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Declares no fields of its own: all per-call state lives in the EJSDeployedSupport each method
 * borrows, and the container reference comes from EJSWrapper.
 */
public class EJSRemoteStatelessenroleejb_SystemRoleManagerHomeHome_83885c94 extends EJSWrapper implements SystemRoleManagerHome
{
    //------------------------------------------------------------------------------
    // Implements the following home interface methods:
    //
    // public SystemRoleManager create() 
    //     throws CreateException,
    //            RemoteException;
    // public javax.ejb.EJBMetaData getEJBMetaData()
    //     throws RemoteException;
    // public javax.ejb.HomeHandle getHomeHandle() 
    //     throws RemoteException;
    // public void remove(Object key)
    //     throws RemoveException,
    //            RemoteException;
    // public void remove(javax.ejb.Handle handle)
    //     throws RemoveException,
    //            RemoteException;
    //
    // A RemoteException from the bean is recorded on the deployed support
    // and left to the container's postInvoke instead of being rethrown here.
    //------------------------------------------------------------------------------

	public EJSRemoteStatelessenroleejb_SystemRoleManagerHomeHome_83885c94() throws RemoteException
	{}

	/**
	 * Borrows the per-call support object for this wrapper. The methods of this class call the
	 * container directly rather than through this helper and putDeployedSupport, with the same
	 * effect.
	 */
	public EJSDeployedSupport getDeployedSupport()
	{
		return container.getEJSDeployedSupport(this);
	}

	public void putDeployedSupport(EJSDeployedSupport s)
	{
		container.putEJSDeployedSupport(s);
	}    

	//------------------------------------------------------------------------------
	// public SystemRoleManager create() 
	//     throws CreateException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public SystemRoleManager create() 
			throws
			CreateException,
			RemoteException
			{
		// Fetched before the try so the finally block always has an object to return; if this call
		// itself throws, neither preInvoke nor postInvoke runs.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		SystemRoleManager _EJS_result = null;
		try
		{
			// Index 0 identifies create, and postInvoke below receives the same 0. If the
			// container returns another type, the cast fails with ClassCastException, which the
			// Throwable clause wraps in a RemoteException.
			EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94 bean =
					(EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94) container.preInvoke(this, 0, s);
			_EJS_result = bean.create();
		}
		catch (java.rmi.RemoteException ex)
		{
			// Control falls through the finally block to the return, so create then returns null,
			// the initial value of _EJS_result.
			s.setUncheckedException(ex);
		}
		catch (javax.ejb.CreateException ex)
		{
			// CreateException is declared by the interface, so it reaches the caller unchanged
			// after being marked checked; postInvoke still runs because the rethrow passes through
			// the finally block.
			s.setCheckedException(ex);
			throw ex;
		}
		catch (Throwable ex)
		{
			// Example: an IllegalStateException from bean.create lands here, is recorded as
			// unchecked, and reaches the caller as a RemoteException whose cause is that
			// IllegalStateException.
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			// The inner try/finally returns the support object even when postInvoke throws; an
			// exception from postInvoke replaces any exception already leaving the try.
			try
			{
				container.postInvoke(this, 0, s);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public EJBMetaData getEJBMetaData()
	//     throws RemoteException
	//------------------------------------------------------------------------------
	public EJBMetaData getEJBMetaData()
			throws RemoteException
			{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		EJBMetaData _EJS_result = null;
		try
		{
			// Index 1; this method declares only RemoteException, so it has no checked-exception
			// clause and every other failure is wrapped.
			EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94 bean =
					(EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94) container.preInvoke(this, 1, s);
			_EJS_result = bean.getEJBMetaData();
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 1, s);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public javax.ejb.HomeHandle getHomeHandle()
	//     throws RemoteException
	//------------------------------------------------------------------------------
	public HomeHandle getHomeHandle()
			throws RemoteException
			{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		HomeHandle _EJS_result = null;
		try
		{
			// Index 2; same bracket as getEJBMetaData, returning null if the bean raises a
			// RemoteException.
			EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94 bean =
					(EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94) container.preInvoke(this, 2, s);
			_EJS_result = bean.getHomeHandle();
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 2, s);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public void remove(Object key)
	//     throws RemoveException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public void remove(Object key)
			throws
			RemoveException,
			RemoteException
			{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try
		{
			// Index 3 for remove by key; the key goes to the bean as given, with no null check
			// here.
			EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94 bean =
					(EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94) container.preInvoke(this, 3, s);
			bean.remove(key);
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (javax.ejb.RemoveException ex)
		{
			s.setCheckedException(ex);
			// RemoveException, like CreateException in create, is rethrown unchanged after being
			// marked checked.
			throw ex;
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 3, s);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
			}

	//------------------------------------------------------------------------------
	// public void remove(javax.ejb.Handle handle)
	//     throws RemoveException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public void remove(Handle handle)
			throws
			RemoveException,
			RemoteException
			{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		try
		{
			// Index 4, the last in this class; remove by handle follows the same bracket as remove
			// by key.
			EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94 bean =
					(EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94) container.preInvoke(this, 4, s);
			bean.remove(handle);
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (javax.ejb.RemoveException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 4, s);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
			}
}
