/*
 * Home bean for the message sender that builds client-facing wrappers. create returns a remote
 * MessageSender from createWrapper with a BeanId of this home and a null key. create_Local returns
 * a MessageSenderLocal from createWrapper_Local with a null argument. Both share one failure path,
 * where each catch sets createFailure so the finally block calls super.createFailure before the
 * exception, or a CreateFailureException wrapping it, leaves.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd extends EJSHome
{
    public MessageSender create()
                    throws CreateException, RemoteException
    {
        BeanO beanO = null;
        Object bean = null;
        boolean createFailure = false;
        try {

            // Called by the remote home wrapper's create under its index 0.
            return (MessageSender)super.createWrapper(new BeanId(this,null));
        }
        catch (CreateException ex) {
            createFailure = true;
            throw ex;
        }
        catch (RemoteException ex) {
            createFailure = true;
            throw ex;
        }
        catch (Throwable ex) {
            createFailure = true;
            throw new CreateFailureException(ex);
        }
        finally {
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }

    public MessageSenderLocal create_Local()
                    throws CreateException, RemoteException
    {
        BeanO beanO = null;
        Object bean = null;
        boolean createFailure = false;
        boolean invokePostCreate = false;
        try {

            // Called by the local home wrapper's create; the local path passes null where the
            // remote path passes a BeanId.
            return (MessageSenderLocal)super.createWrapper_Local(null);
        }
        catch (CreateException ex) {
            createFailure = true;
            throw ex;
        }
        catch (RemoteException ex) {
            createFailure = true;
            throw ex;
        }
        catch (Throwable ex) {
            // Anything other than CreateException or RemoteException is wrapped, so the caller
            // receives a CreateFailureException carrying the cause.
            createFailure = true;
            throw new CreateFailureException(ex);
        }
        finally {
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }

    public EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd() throws RemoteException {
        super();
    }
}
