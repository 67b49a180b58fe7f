/*
 * Passes local home calls through the EJB container to the home bean. Each method borrows an
 * EJSDeployedSupport, gets the bean from preInvoke and calls it. It records any exception on the
 * support object, then calls postInvoke and returns the support object to the container in a
 * finally block.
 */
package com.ibm.itim.scheduling;

public class EJSLocalStatelesswf_ejb_enroleejb_SchedulerHomeHome_1031dd22 extends com.ibm.ejs.container.EJSLocalWrapper implements SchedulerLocalHome
{
    public SchedulerLocal create() throws javax.ejb.CreateException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        SchedulerLocal result = null;

        try
        {
            result = ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 0, s)).create_Local();
        } catch (javax.ejb.CreateException ex) {
            s.setCheckedException(ex);
            // CreateException is declared, so it is recorded as checked and rethrown. A
            // RemoteException or other Throwable is only recorded, and if postInvoke then returns
            // normally the method returns null.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 0, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }

        return result;
    }

    /**
     * Uses index 1 in both preInvoke and postInvoke, where create uses 0. Only RemoveException is
     * rethrown; EJBException and every other Throwable are recorded as unchecked local exceptions.
     */
    public void remove(Object arg0) throws javax.ejb.RemoveException, javax.ejb.EJBException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 1, s)).remove(arg0);
        }
        catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (javax.ejb.EJBException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
    }
}
