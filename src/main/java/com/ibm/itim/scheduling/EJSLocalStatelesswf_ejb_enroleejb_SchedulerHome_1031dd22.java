/*
 * Exposes the scheduler bean's operations to local callers by routing each call through the EJB
 * container. Each method borrows an EJSDeployedSupport, lets preInvoke return the SchedulerBean
 * instance and forwards its arguments unchanged. It then runs postInvoke and returns the support
 * object in nested finally blocks, so the object goes back even when postInvoke throws. Each
 * method has its own index, from 0 for existsByRef up to 11 for updateScheduledTime, counting
 * upward from the end of the class. The same index goes to preInvoke and postInvoke.
 * SchedulingException is the only exception these wrappers rethrow themselves.
 */
package com.ibm.itim.scheduling;

public class EJSLocalStatelesswf_ejb_enroleejb_SchedulerHome_1031dd22 extends com.ibm.ejs.container.EJSLocalWrapper implements SchedulerLocal
{
    /**
     * Index 11. A RemoteException or other Throwable from the bean is recorded with
     * setUncheckedLocalException and not thrown here. The method therefore completes normally
     * unless postInvoke throws something other than RemoteException.
     */
    public void updateScheduledTime(String arg0, java.util.Date arg1) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 11, s)).updateScheduledTime(arg0, arg1);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
            // Recorded on s before rethrowing, so postInvoke, which receives the same s, has the
            // checked outcome available while the caller still gets the declared exception.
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
                // A RemoteException from postInvoke is also only recorded on s; the inner finally
                // still returns s to the container.
                container.postInvoke(this, 11, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
    }

    /**
     * Differs from update only in the bean method called and its index, 10 against 9. Both pass
     * the long and the message through unchanged, so any difference in effect lies in
     * SchedulerBean.
     */
    public void updateSchedule(long arg0, com.ibm.itim.scheduling.ScheduledMessage arg1) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 10, s)).updateSchedule(arg0, arg1);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 10, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
    }

    public void update(long arg0, com.ibm.itim.scheduling.ScheduledMessage arg1) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 9, s)).update(arg0, arg1);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 9, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
    }

    /**
     * String-keyed counterpart of cancelByRef, with index 8 against 7. Unlike cancel, neither of
     * them returns anything.
     */
    public void cancelByRef2(String arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 8, s)).cancelByRef2(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 8, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
    }

    public void cancelByRef(long arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 7, s)).cancelByRef(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 7, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
    }

    /**
     * The three submit overloads share a name but use indices 6, 5 and 4 for three, two and one
     * arguments. The index is what keeps their preInvoke and postInvoke calls distinct.
     */
    public long submit(com.ibm.itim.scheduling.ScheduledMessage arg0, long arg1, String arg2)
            throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Starts at 0 and stays 0 when the bean call fails with anything but SchedulingException.
        // In that case submit returns 0 if postInvoke returns normally.
        long result = (long) 0;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 6, s)).submit(arg0, arg1, arg2);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 6, s);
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
     * Two-argument form, index 5, with the same 0 result on an unchecked failure as the
     * three-argument form.
     */
    public long submit(com.ibm.itim.scheduling.ScheduledMessage arg0, long arg1)
            throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        long result = (long) 0;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 5, s)).submit(arg0, arg1);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 5, s);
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
     * One-argument form, index 4, handled exactly like the other two submit overloads.
     */
    public long submit(com.ibm.itim.scheduling.ScheduledMessage arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        long result = (long) 0;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 4, s)).submit(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 4, s);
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
     * Index 3. The result starts as null and is returned as null when the bean call fails with
     * anything but SchedulingException and postInvoke returns normally. A caller can therefore
     * receive null here, not only an empty Collection.
     */
    public java.util.Collection getAllMsgByRef(long arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 3, s)).getAllMsgByRef(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 3, s);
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
     * Index 2. Returns whatever the bean's cancel returns, or null in the same unchecked-failure
     * case as getAllMsgByRef.
     */
    public ScheduledMessage cancel(long arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        ScheduledMessage result = null;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 2, s)).cancel(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 2, s);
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
     * Index 1. False is returned both when the bean returns false and when the bean call fails
     * without a SchedulingException, so the caller cannot tell these two cases apart.
     */
    public boolean existsByRef2(String arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        boolean result = false;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 1, s)).existsByRef2(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
                container.postInvoke(this, 1, s);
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
     * Index 0, the lowest. Long-keyed counterpart of existsByRef2 with the same false default on
     * an unchecked failure.
     */
    public boolean existsByRef(long arg0) throws com.ibm.itim.scheduling.SchedulingException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        boolean result = false;

        try
        {
            result = ((com.ibm.itim.scheduling.SchedulerBean) container.preInvoke(this, 0, s)).existsByRef(arg0);
        } catch (com.ibm.itim.scheduling.SchedulingException ex) {
            s.setCheckedException(ex);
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
}
