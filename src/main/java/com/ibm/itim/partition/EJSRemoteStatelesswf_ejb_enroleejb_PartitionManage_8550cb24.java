/*
 * Remote business wrapper for PartitionManagerBean that exposes startPartitioning. It obtains its
 * EJSDeployedSupport through getDeployedSupport and returns it through putDeployedSupport, both
 * thin pass-throughs to container. It brackets the bean call with preInvoke and postInvoke,
 * passing the same number to each.
 */
package com.ibm.itim.partition;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelesswf_ejb_enroleejb_PartitionManage_8550cb24
	extends EJSWrapper
	implements PartitionManager
{

	public long startPartitioning(
		com.ibm.itim.partition.IPartitionDataProvider provider,
		com.ibm.itim.partition.IPartitionDataHandler handler,
		int partitionSize)
		throws PartitionFailureException, java.rmi.RemoteException
	{
		EJSDeployedSupport d = getDeployedSupport();
		// Stays 0 when the bean raises a RemoteException, which is recorded but not rethrown;
		// other unchecked throwables are wrapped in a new RemoteException.
		long result = 0;
		try
		{
			result = ((PartitionManagerBean) container.preInvoke(this,
				0,
				d))
				.startPartitioning(provider, handler, partitionSize);
		} catch (PartitionFailureException e)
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
				putDeployedSupport(d);
			}
		}
		return result;
	}

	public EJSRemoteStatelesswf_ejb_enroleejb_PartitionManage_8550cb24()
		throws java.rmi.RemoteException
	{
	}

  public EJSDeployedSupport getDeployedSupport() {
    return container.getEJSDeployedSupport(this);
  }

  public void putDeployedSupport(EJSDeployedSupport result) {
     container.putEJSDeployedSupport(result);
  }

}
