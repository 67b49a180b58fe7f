/*
 * Home bean whose create_Local returns the container-managed message handler's local interface,
 * taken from createWrapper_Local(null) on the base home. Declared exceptions are rethrown as they
 * are, other throwables are wrapped in CreateFailureException, and createFailure runs in finally
 * unless the wrapper was returned.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_ContainerManagedMessagHomeBean_ae956b4e extends EJSHome
{

    public EJSStatelessenroleejb_ContainerManagedMessagHomeBean_ae956b4e()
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
            // No bean instance is made or initialized here; the base home alone supplies the
            // wrapper.
            MessageHandlerLocal local = (MessageHandlerLocal)super.createWrapper_Local(null);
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
