/*
 * Creates a BulkDataManager in four steps: obtain a BeanO, run the container's pre-create step,
 * call the bean's ejbCreate, then let postCreate produce the object returned. Two flags decide
 * cleanup in finally: a finished create with preEjbCreate's flag true gets
 * afterPostCreateCompletion, and any unfinished path calls createFailure.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90 extends EJSHome {
	public EJSStatefulwf_ejb_enroleejb_BulkDataManagerHomeBean_85333e90()
	throws RemoteException {
		super();
	}

	/**
	 * CreateException and RemoteException pass through as is; any other Throwable, such as a
	 * runtime exception from ejbCreate, becomes a CreateFailureException.
	 */
	public BulkDataManager create()
	throws CreateException, RemoteException {
		BeanO beanO = null;
		Object primaryKey = null;
		BulkDataManagerBean beanInstance = null;
		boolean createSuccessful = false;
		boolean createCalled = false; 

		try {
			beanO = super.createBeanO();

			beanInstance = (BulkDataManagerBean) beanO.getEnterpriseBean();

			createCalled = super.preEjbCreate(beanO);

			beanInstance.ejbCreate();

			BulkDataManager result = (BulkDataManager) super.postCreate(beanO);
			// Set only after postCreate returns, so a failure in ejbCreate or postCreate leaves it
			// false and triggers createFailure below.
			createSuccessful = true;
			return result;
		} catch (CreateException createEx) {
			throw createEx;
		} catch (RemoteException remoteEx) {
			throw remoteEx;
		} catch (Throwable ex) {
			throw new CreateFailureException(ex);
		} finally {
			if (createCalled && createSuccessful) {
				super.afterPostCreateCompletion(beanO);
			}
			// any failure, even before preEjbCreate, releases the bean
			if (!createSuccessful) {
				super.createFailure(beanO);
			}
		}
	}
}
