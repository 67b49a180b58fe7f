/*
 * Forwards each Scheduler call from a remote client to a SchedulerBean instance that the container
 * supplies, and keeps no state of its own beyond the inherited container reference. Every method
 * follows the same path: borrow an EJSDeployedSupport, call preInvoke with a fixed method index to
 * get the bean, delegate the call, record any exception on that support object, then call
 * postInvoke and hand the support object back. Within one method, preInvoke and postInvoke receive
 * the same index, and indexes 0 through 11 follow the order in which the methods are declared
 * here. A SchedulingException reaches the caller unchanged. Any other throwable except
 * RemoteException is wrapped in a RemoteException.
 */
package com.ibm.itim.scheduling;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.util.Collection;
import java.util.Date;

public class EJSRemoteStatelesswf_ejb_enroleejb_SchedulerHome_1031dd22 extends EJSWrapper
implements Scheduler

{
    public EJSRemoteStatelesswf_ejb_enroleejb_SchedulerHome_1031dd22()
            throws java.rmi.RemoteException {
        super();
    }

    /**
     * Borrows the per-call support object from the container; each borrow in this class is paired
     * with putDeployedSupport in a finally block.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back to the container, once per call and after postInvoke.
     */
    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }

    public boolean existsByRef(long _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        // Borrowed before the try so that the finally block always has a support object to pass to
        // postInvoke and to return.
        EJSDeployedSupport s = getDeployedSupport();
        // The default of false is what reaches the return on any path where the bean call did not
        // assign a result.
        boolean returnValue = false;

        try {

            // Index 0 tells the container which method is running; preInvoke returns the bean
            // instance, cast to SchedulerBean so the call reaches the implementation directly.
            returnValue = ((SchedulerBean) container.preInvoke(this, 0, s)).existsByRef(_instance);
        } catch (SchedulingException ex) {
            // Recorded on s as a checked exception before it is rethrown unchanged, so postInvoke
            // receives it through s.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            // Any other throwable, such as a runtime exception or an Error, is recorded as
            // unchecked and then wrapped, because the method declares only SchedulingException and
            // RemoteException; for example, an IllegalArgumentException from the bean reaches the
            // client as a RemoteException whose cause is that IllegalArgumentException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // The nested try-finally makes sure the support object is still returned if postInvoke
            // itself throws.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public boolean existsByRef2(String _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        EJSDeployedSupport s = getDeployedSupport();
        boolean returnValue = false;

        try {
            // Same pattern as existsByRef with index 1; here the lookup value is a String rather
            // than a long.
            returnValue = ((SchedulerBean) container.preInvoke(this, 1, s)).existsByRef2(_instance);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public ScheduledMessage cancel(long _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        EJSDeployedSupport s = getDeployedSupport();
        ScheduledMessage returnValue = (ScheduledMessage) null;

        try {
            // Index 2: for example, cancel(42) passes 2 to both preInvoke and postInvoke and
            // returns whatever ScheduledMessage the bean yields.
            returnValue = ((SchedulerBean) container.preInvoke(this, 2, s)).cancel(_instance);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public Collection getAllMsgByRef(long _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection returnValue = (java.util.Collection) null;

        try {

            // Index 3; the Collection from the bean is passed back as it is, without a copy being
            // made here.
            returnValue = ((SchedulerBean) container.preInvoke(this, 3, s)).getAllMsgByRef(_instance);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public long submit(ScheduledMessage _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        EJSDeployedSupport s = getDeployedSupport();
        // Zero is the default result for all three submit overloads.
        long returnValue = 0L;

        try {

            // Index 4 selects the one-argument submit; the overloads share a name, so the
            // container tells them apart by the indexes 4, 5 and 6.
            returnValue = ((SchedulerBean) container.preInvoke(this, 4, s)).submit(_instance);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public long submit(ScheduledMessage _instance, long _msTime)
            throws SchedulingException, java.rmi.RemoteException

    {
        EJSDeployedSupport s = getDeployedSupport();
        long returnValue = 0L;

        try {

            // Index 5: the two-argument overload passes _msTime on untouched.
            returnValue = ((SchedulerBean) container.preInvoke(this, 5, s)).submit(_instance, _msTime);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public long submit(ScheduledMessage _instance, long _msTime, String _ref)
            throws SchedulingException, java.rmi.RemoteException

    {
        EJSDeployedSupport s = getDeployedSupport();
        long returnValue = 0L;

        try {

            // Index 6: the three-argument overload also passes the String reference on untouched.
            returnValue = ((SchedulerBean) container.preInvoke(this, 6, s)).submit(_instance, _msTime, _ref);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 6, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return returnValue;
    }

    public void cancelByRef(long _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        // The void methods from here on need no result variable but keep the same borrow, invoke
        // and return sequence, starting with index 7.
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((SchedulerBean) container.preInvoke(this, 7, s)).cancelByRef(_instance);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 7, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void cancelByRef2(String _instance)
            throws SchedulingException, java.rmi.RemoteException

    {
        // Index 8, the String counterpart of cancelByRef.
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((SchedulerBean) container.preInvoke(this, 8, s)).cancelByRef2(_instance);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 8, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void update(long _instance0, ScheduledMessage _instance1)
            throws SchedulingException, java.rmi.RemoteException

    {
        // Index 9; both arguments go to the bean in the order they were received.
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((SchedulerBean) container.preInvoke(this, 9, s)).update(_instance0, _instance1);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 9, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void updateSchedule(long _instance0, ScheduledMessage _instance1)
            throws SchedulingException, java.rmi.RemoteException

    {
        // Index 10, kept separate from update's index 9 even though both methods take the same
        // argument types.
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((SchedulerBean) container.preInvoke(this, 10, s)).updateSchedule(_instance0, _instance1);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 10, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void updateScheduledTime(String _instance0, Date _instance1)
            throws SchedulingException, java.rmi.RemoteException

    {
        // Index 11, the highest this wrapper uses; the String and the Date are passed on
        // unchanged.
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((SchedulerBean) container.preInvoke(this, 11, s)).updateScheduledTime(_instance0, _instance1);
        } catch (SchedulingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 11, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }
}
