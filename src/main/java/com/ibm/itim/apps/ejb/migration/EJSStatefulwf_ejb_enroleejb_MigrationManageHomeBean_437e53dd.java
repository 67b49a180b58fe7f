/*
 * Same creation sequence as the bulk data home, here yielding MigrationManager objects from
 * MigrationManagerBean instances, with afterPostCreateCompletion on success and createFailure
 * otherwise.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd extends EJSHome {
	public EJSStatefulwf_ejb_enroleejb_MigrationManageHomeBean_437e53dd()
	throws RemoteException {
		super();
	}

	public MigrationManager create()
	throws RemoteException, CreateException {
		BeanO beanO = null;
		Object primaryKey = null;
		MigrationManagerBean beanInstance = null;
		boolean createSuccessful = false;
		boolean createCalled = false; 

		try {
			beanO = super.createBeanO();

			beanInstance = (MigrationManagerBean) beanO.getEnterpriseBean();

			createCalled = super.preEjbCreate(beanO);

			beanInstance.ejbCreate();

			MigrationManager result = (MigrationManager) super.postCreate(beanO);
			// Set only once postCreate has returned. For example, if ejbCreate throws
			// CreateException, createCalled may be true but this stays false, so only
			// createFailure runs and the exception is rethrown.
			createSuccessful = true;
			return result;
		} catch (RemoteException remoteEx) {
			throw remoteEx;
		} catch (CreateException createEx) {
			throw createEx;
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
