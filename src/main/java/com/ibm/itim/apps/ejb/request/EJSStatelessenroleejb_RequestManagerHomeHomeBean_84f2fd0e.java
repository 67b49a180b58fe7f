/*
 * Home for the stateless request manager, whose create returns a wrapper made for a new BeanId
 * with a null key rather than building a bean instance itself. A failure sets createState to 1, so
 * the finally block reports it through createFailure. Throwables other than CreateException and
 * RemoteException come back wrapped in CreateFailureException.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e
		extends EJSHome {

	public EJSStatelessenroleejb_RequestManagerHomeHomeBean_84f2fd0e ()
			throws RemoteException {
		super();

	}

	public RequestManager create() 
			throws RemoteException,
				CreateException{
						BeanO beanObject = null;

						// 0 means the wrapper was created; each catch block sets it to 1 so the
						// finally block reports the failure.
						int createState = 0;

						try {

							// create the wrapper for a new bean id.

							return (RequestManager) super.createWrapper(new BeanId(this, null));	
	    						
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
							// Undeclared throwables are wrapped so that create only ever throws
							// its declared exception types.
							createState = 1;
							throw new
								CreateFailureException(t);
						}
						finally {
						
							// If create failed, report the failure.
							if( createState == 1 ) 
								super.createFailure(beanObject);
						}
	}

}
