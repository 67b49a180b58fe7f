/*
 * Home bean for the message handler. Its create_Local gets a local wrapper from the base home with
 * createWrapper_Local(null) instead of creating and initializing a bean instance, as the stateful
 * registry home does. CreateException and RemoteException pass through unchanged, and other
 * throwables become CreateFailureException. createFailure runs whenever no wrapper was returned.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_BeanManagedMessageHandHomeBean_9f57a42d extends EJSHome
{

    public EJSStatelessenroleejb_BeanManagedMessageHandHomeBean_9f57a42d()
        throws RemoteException
    {
        super();
    }

    public MessageHandlerLocal create_Local()
        throws CreateException, RemoteException
    {
        BeanO beanO = null;
        MessageHandlerBean beanInstance = null;
        boolean createSuccessful = false;
        boolean didPostCreate = false;

        try
        {
            MessageHandlerLocal local = (MessageHandlerLocal)super.createWrapper_Local(null);
            // Set only after the wrapper has been obtained, so any exception above leaves it false
            // and triggers createFailure.
            createSuccessful = true;
            return local;
        }catch(CreateException up){
            throw up;
        }catch(RemoteException up){
            throw up;
        }catch(Throwable up){
             CreateFailureException cfe = new CreateFailureException(up);
             throw cfe;
        } finally {
            if (!createSuccessful) {
                super.createFailure(beanO);
            }
        }
    }

}
