/*
 * Remote home wrapper that forwards create, remove, getEJBMetaData and getHomeHandle to
 * EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24. Each method takes an
 * EJSDeployedSupport from container and passes it to preInvoke with a number fixed for that
 * method, then calls the bean. In finally it runs postInvoke with the same number before giving
 * the support object back. Unlike the local home, failures are recorded with
 * setUncheckedException, and unexpected throwables leave as RemoteException.
 */
package com.ibm.itim.partition;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelesswf_ejb_enroleejb_PartitionManageHome_8550cb24
	extends EJSWrapper
	implements PartitionManagerHome
{

	public EJSRemoteStatelesswf_ejb_enroleejb_PartitionManageHome_8550cb24()
		throws java.rmi.RemoteException
	{
	}

	  /**
	   * Pass-through to the container; pairs with putDeployedSupport so each support object taken
	   * is returned.
	   */
	  public EJSDeployedSupport getDeployedSupport() {
	    return container.getEJSDeployedSupport(this);
	  }

	  public void putDeployedSupport(EJSDeployedSupport result) {
	     container.putEJSDeployedSupport(result);
	  }
	
	public javax.ejb.EJBMetaData getEJBMetaData()
		throws java.rmi.RemoteException
	{
		EJSDeployedSupport d =
			(EJSDeployedSupport) container.getEJSDeployedSupport(this);
		javax.ejb.EJBMetaData result = null;
		try
		{
			result =
				((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24) container
					.preInvoke(
					this,
					1,
					d))
					.getEJBMetaData();
		} catch (java.rmi.RemoteException e)
		{
			// A RemoteException from the bean is recorded on d but not rethrown here, so result
			// stays null on this path.
			d.setUncheckedException(e);
		} catch (Throwable e)
		{
			d.setUncheckedException(e);
			// Any other Throwable, checked or not, is wrapped with the original as cause, so the
			// caller sees only the declared RemoteException.
			throw new java.rmi.RemoteException(
				"bean method raised unchecked exception",
				e);
		} finally
		{
			// postInvoke has no catch here, so a RemoteException it raises reaches the caller,
			// while the inner finally still returns d to the container.
			try
			{
				container.postInvoke(this, 1, d);
			} finally
			{
				container.putEJSDeployedSupport(d);
			}
		}
		return result;
	}
	public javax.ejb.HomeHandle getHomeHandle()
		throws java.rmi.RemoteException
	{
		EJSDeployedSupport d =
			(EJSDeployedSupport) container.getEJSDeployedSupport(this);
		javax.ejb.HomeHandle result = null;
		try
		{
			// Same flow as getEJBMetaData, with its own number passed to both preInvoke and
			// postInvoke.
			result =
				((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24) container
					.preInvoke(
					this,
					2,
					d))
					.getHomeHandle();
		} catch (java.rmi.RemoteException e)
		{
			d.setUncheckedException(e);
		} catch (Throwable e)
		{
			d.setUncheckedException(e);
			throw new java.rmi.RemoteException(
				"bean method raised unchecked exception",
				e);
		} finally
		{
			try
			{
				container.postInvoke(this, 2, d);
			} finally
			{
				container.putEJSDeployedSupport(d);
			}
		}
		return result;
	}
	public void remove(java.lang.Object primaryKey)
		throws java.rmi.RemoteException, javax.ejb.RemoveException
	{
		EJSDeployedSupport d =
			(EJSDeployedSupport) container.getEJSDeployedSupport(this);
		try
		{
			((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24) container
				.preInvoke(
				this,
				3,
				d))
				.remove(
				primaryKey);
		} catch (java.rmi.RemoteException e)
		{
			d.setUncheckedException(e);
		} catch (javax.ejb.RemoveException e)
		{
			// RemoveException is a declared checked exception, so it is recorded as checked and
			// rethrown unchanged instead of being wrapped.
			d.setCheckedException(e);
			throw e;
		} catch (Throwable e)
		{
			d.setUncheckedException(e);
			throw new java.rmi.RemoteException(
				"bean method raised unchecked exception",
				e);
		} finally
		{
			try
			{
				container.postInvoke(this, 3, d);
			} finally
			{
				container.putEJSDeployedSupport(d);
			}
		}
	}
	/**
	 * Handle-based removal follows the same steps as remove(Object) but uses its own number.
	 */
	public void remove(javax.ejb.Handle handle)
		throws java.rmi.RemoteException, javax.ejb.RemoveException
	{
		EJSDeployedSupport d =
			(EJSDeployedSupport) container.getEJSDeployedSupport(this);
		try
		{
			((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24) container
				.preInvoke(
				this,
				4,
				d))
				.remove(
				handle);
		} catch (java.rmi.RemoteException e)
		{
			d.setUncheckedException(e);
		} catch (javax.ejb.RemoveException e)
		{
			d.setCheckedException(e);
			throw e;
		} catch (Throwable e)
		{
			d.setUncheckedException(e);
			throw new java.rmi.RemoteException(
				"bean method raised unchecked exception",
				e);
		} finally
		{
			try
			{
				container.postInvoke(this, 4, d);
			} finally
			{
				container.putEJSDeployedSupport(d);
			}
		}
	}
	public PartitionManager create()
		throws javax.ejb.CreateException, java.rmi.RemoteException
	{
		EJSDeployedSupport d =
			(EJSDeployedSupport) container.getEJSDeployedSupport(this);
		PartitionManager result = null;
		try
		{
			// Delegates to the home bean's create, which builds the remote wrapper;
			// CreateException passes through unchanged.
			result =
				((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24) container
					.preInvoke(
					this,
					0,
					d))
					.create();
		} catch (javax.ejb.CreateException e)
		{
			d.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException e)
		{
			d.setUncheckedException(e);
		} catch (Throwable e)
		{
			d.setUncheckedException(e);
			throw new java.rmi.RemoteException(
				"bean method raised unchecked exception",
				e);
		} finally
		{
			try
			{
				container.postInvoke(this, 0, d);
			} finally
			{
				container.putEJSDeployedSupport(d);
			}
		}
		return result;
	}
}
