/*
 * Home for the stateful request search manager, whose create builds a new bean object through the
 * EJSHome base, runs the pre-create step, calls the bean's ejbCreate and returns the reference
 * produced by postCreate. Two locals carry state into the finally block: createState marks failure
 * and didPreCreate marks whether preEjbCreate ran. Together they choose between
 * afterPostCreateCompletion and createFailure.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6
		extends EJSHome {

	public EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6 ()
			throws RemoteException {
		super();

	}

	public RequestSearchManager create() 
			throws CreateException,
				RemoteException{
						// Declared outside the try block so the finally block can pass it to
						// createFailure.
						BeanO beanObject = null;

						// Stays 0 on success; each catch block sets it to 1 before rethrowing.
						int createState = 0;
						// Becomes true only after preEjbCreate returns it, so a failure in
						// createBeanO or getEnterpriseBean leaves it false and
						// afterPostCreateCompletion is skipped.
						boolean didPreCreate = false;
						try {

							// create the bean object.

							beanObject = (BeanO) super.createBeanO();

							RequestSearchManagerBean enterpriseBean = (RequestSearchManagerBean) beanObject.getEnterpriseBean();
							Object pKey = null;

							// remember whether the pre-create step ran

							didPreCreate = preEjbCreate(beanObject);
							// Runs after the pre-create step and before postCreate, so the bean's
							// own initialisation happens between the container's two steps.
							enterpriseBean.ejbCreate();

							// Create the reference for the new bean.

							return (RequestSearchManager) super.postCreate(beanObject);
	    				}
						catch (CreateException ex) {
							createState = 1;
							throw ex;
						}
						catch (RemoteException ex) {
							createState = 1;
							throw ex;
						}
						catch ( Throwable t ) {
							// Throwables other than the two declared exceptions are wrapped in
							// CreateFailureException, so callers only see declared types.
							createState = 1;
							throw new
								CreateFailureException(t);
						}
						finally {
							// Complete the post-create step on success.
							if (didPreCreate && createState == 0) {
								// Example: preEjbCreate returns true and ejbCreate returns
								// normally, so createState is 0 and this runs; if ejbCreate throws
								// CreateException, createState is 1 and createFailure runs
								// instead.
								super.afterPostCreateCompletion(beanObject);
							}


							// If create failed, report the failure.
							if( createState == 1 ) 
								super.createFailure(beanObject);
						}
	}

}
