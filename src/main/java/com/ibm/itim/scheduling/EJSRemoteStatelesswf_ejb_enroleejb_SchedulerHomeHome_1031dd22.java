/*
 * Handles remote calls to the scheduler home bean through the EJB container, using the same
 * borrow, preInvoke, delegate, postInvoke and return sequence as the local wrappers but with
 * remote exception rules. Declared checked exceptions are recorded and rethrown. A RemoteException
 * from the bean is recorded with setUncheckedException. Any other Throwable is recorded and
 * rethrown wrapped in a RemoteException. Unlike the local wrappers, postInvoke has no catch around
 * it, so its exceptions reach the caller while the finally still returns the support object.
 */
package com.ibm.itim.scheduling;

public class EJSRemoteStatelesswf_ejb_enroleejb_SchedulerHomeHome_1031dd22 extends com.ibm.ejs.container.EJSWrapper implements SchedulerHome
{
    public EJSRemoteStatelesswf_ejb_enroleejb_SchedulerHomeHome_1031dd22() throws java.rmi.RemoteException
    {
    }

    /**
     * getDeployedSupport and putDeployedSupport expose the borrow and return steps separately. A
     * support object taken here should go back through putDeployedSupport, as every method below
     * does in its finally block.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport()
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        return s;
    }

    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public Scheduler create() throws javax.ejb.CreateException, java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Scheduler result = null;

        try
        {
            result = ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 0, s)).create();
        } catch (javax.ejb.CreateException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // A RemoteException from the bean is recorded but not rethrown here, so create returns
            // null unless postInvoke throws.
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // The bean's Throwable is passed as the cause, so the caller gets a RemoteException
            // that still carries the original failure.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }

        return result;
    }

    /**
     * The two remove overloads get separate indices, 4 here and 3 for remove(Object). Each
     * overload passes its index to both preInvoke and postInvoke.
     */
    public void remove(javax.ejb.Handle arg0) throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 4, s)).remove(arg0);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }
    }

    /**
     * Index 1. No checked bean exception is declared, so only the RemoteException and Throwable
     * branches apply. Null is returned when the bean's RemoteException is recorded rather than
     * thrown and postInvoke returns normally.
     */
    public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.EJBMetaData result = null;

        try
        {
            result = ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 1, s)).getEJBMetaData();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }

        return result;
    }

    /**
     * Index 2. Follows the same branches as getEJBMetaData, including the null result after a
     * recorded RemoteException.
     */
    public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.HomeHandle result = null;

        try
        {
            result = ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 2, s)).getHomeHandle();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }

        return result;
    }

    /**
     * Index 3. RemoveException is rethrown as declared, while a RemoteException from the bean is
     * only recorded, so the method then returns normally unless postInvoke throws.
     */
    public void remove(Object arg0) throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22) container.preInvoke(this, 3, s)).remove(arg0);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }
    }
}
