/*
 * Local home wrapper that forwards create and remove to the stateless home bean through the
 * container. Each call takes an EJSDeployedSupport s from the container and passes it to preInvoke
 * with a method index (0 for create, 1 for remove) to obtain the home bean. It then invokes the
 * bean, calls postInvoke with the same index and s, and finally hands s back with
 * putEJSDeployedSupport. Declared checked exceptions are recorded on s and rethrown, while any
 * other throwable is only recorded on s.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatelesswf_ejb_enroleejb_MessageSenderHoHome_81a7aecd extends EJSLocalWrapper
                implements MessageSenderLocalHome
{
    public MessageSenderLocal create()
                    throws CreateException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        MessageSenderLocal result = null;
        try
        {
            // The cast through Object turns preInvoke's return value into the concrete home bean
            // class so create_Local can be called on it.
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 0, s);

            result =
            beanRef.create_Local();

        }
        catch (CreateException ex)
        {
            // CreateException is declared by this method, so it is recorded as a checked exception
            // and rethrown to the caller.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // RemoteException is not declared here, so it is recorded on s as an unchecked local
            // exception and not rethrown by this method; result is still null at this point.
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // postInvoke gets the same index as preInvoke and the same s, which now carries
                // any exception recorded above.
                container.postInvoke(this, 0, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // The nested finally returns s to the container even when postInvoke throws.
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    public void remove(Object primaryKey)
            throws RemoveException, EJBException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 1, s);
                // Index 1 pairs this call with the matching postInvoke below.
                beanRef.remove(primaryKey);
        }
        catch (RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (EJBException ex)
        {
            // EJBException is declared but is recorded on s instead of being rethrown here, the
            // same as the other unchecked cases.
            s.setUncheckedLocalException(ex);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public EJSLocalStatelesswf_ejb_enroleejb_MessageSenderHoHome_81a7aecd() {
        super();
    }
}
