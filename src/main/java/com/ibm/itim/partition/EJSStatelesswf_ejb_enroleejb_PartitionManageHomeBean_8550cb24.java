/*
 * Home bean that produces PartitionManager wrappers for remote clients and PartitionManagerLocal
 * wrappers for local ones; the home wrappers' create methods call into it.
 */
package com.ibm.itim.partition;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24
	extends EJSHome
{

	public EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24()
		throws java.rmi.RemoteException
	{
	}
	public PartitionManager create()
		throws javax.ejb.CreateException, java.rmi.RemoteException
	{
		BeanO beanO = null;
		// Set only in the catch blocks, so a normal return skips createFailure in finally.
		boolean createFailure = false;
		try
		{
			return (PartitionManager) createWrapper(new BeanId(this, null));
		} catch (javax.ejb.CreateException ex)
		{
			createFailure = true;
			throw ex;
		} catch (java.rmi.RemoteException ex)
		{
			createFailure = true;
			throw ex;
		} catch (Throwable t)
		{
			createFailure = true;
			throw new com.ibm.ejs.container.CreateFailureException(t);
		} finally
		{
			if (createFailure)
			{
				// createFailure receives beanO, which this method leaves null.
				createFailure(beanO);
			}
		}
	}

	public PartitionManagerLocal create_Local()
		throws javax.ejb.CreateException, java.rmi.RemoteException
	{
		BeanO beanO = null;
		boolean createFailure = false;
		try
		{
			// The local path passes null straight to createWrapper_Local, while create builds a
			// BeanId from this home and a null key.
			return (PartitionManagerLocal) createWrapper_Local(null);
		} catch (javax.ejb.CreateException ex)
		{
			createFailure = true;
			throw ex;
		} catch (java.rmi.RemoteException ex)
		{
			createFailure = true;
			throw ex;
		} catch (Throwable t)
		{
			createFailure = true;
			throw new com.ibm.ejs.container.CreateFailureException(t);
		} finally
		{
			if (createFailure)
				createFailure(beanO);
		}
	}

}
