/*
 * Creates AdhocSchemaManager beans initialised with a locale. It gets a bean holder from the
 * container, runs the container's pre-create step, calls the bean's ejbCreate, and returns the
 * reference produced by postCreate.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;

public class EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99 extends EJSHome {
	public EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99() throws RemoteException {
	}

	public AdhocSchemaManager create(final Locale locale) throws CreateException, RemoteException {
		AdhocSchemaManagerBean beanRef = null;
		BeanO beanO = null;
		boolean completedSuccessfully = false;
		boolean createFailure = false;
		try {
			beanO = super.createBeanO();
			beanRef = (AdhocSchemaManagerBean) beanO.getEnterpriseBean();
			// The result of preEjbCreate decides whether afterPostCreateCompletion runs in the
			// finally block. Completion happens only when this step reported success and nothing
			// later failed.
			completedSuccessfully = super.preEjbCreate(beanO);

			beanRef.ejbCreate(locale);
			return (AdhocSchemaManager) super.postCreate(beanO);
		} catch (final CreateException ex) {
			createFailure = true;
			throw ex;
		} catch (final RemoteException ex) {
			createFailure = true;
			throw ex;
		} catch (final Throwable ex) {
			// Any other throwable, such as a runtime exception from ejbCreate, is wrapped in
			// CreateFailureException and still marks the creation as failed.
			createFailure = true;
			throw new CreateFailureException(ex);
		} finally {
			// a bean that failed to create is discarded instead of being completed
			if (completedSuccessfully && !createFailure) {
				super.afterPostCreateCompletion(beanO);
			}
			if (createFailure) {
				super.createFailure(beanO);
			}
		}
	}
}
