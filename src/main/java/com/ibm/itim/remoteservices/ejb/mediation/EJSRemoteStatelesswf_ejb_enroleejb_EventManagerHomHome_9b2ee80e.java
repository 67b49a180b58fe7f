/*
 * Remote home wrapper that implements EventManagerHome by forwarding each call to the home bean
 * that the inherited container returns from preInvoke. Every method runs the same steps in order.
 * It takes an EJSDeployedSupport from the container and calls preInvoke with that method's fixed
 * index to get the home bean. It then invokes the matching bean method and records any exception
 * on the support object. Finally it runs postInvoke with the same index and hands the support
 * object back. The only state involved is the container field inherited from EJSWrapper.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelesswf_ejb_enroleejb_EventManagerHomHome_9b2ee80e extends EJSWrapper
  implements EventManagerHome
{
  public EJSRemoteStatelesswf_ejb_enroleejb_EventManagerHomHome_9b2ee80e()
    throws RemoteException
  {
  }

  /**
   * Lends out a per-call support object from the container; any caller must pair it with
   * putDeployedSupport so the object goes back.
   */
  public EJSDeployedSupport getDeployedSupport()
  {
    return this.container.getEJSDeployedSupport(this);
  }

  /**
   * Returns a support object to the container; call it once for each object obtained through
   * getDeployedSupport.
   */
  public void putDeployedSupport(EJSDeployedSupport paramEJSDeployedSupport)
  {
    this.container.putEJSDeployedSupport(paramEJSDeployedSupport);
  }

  public EventManager create()
    throws CreateException, RemoteException
  {
    EventManager localEventManager = null;
    EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e localHomeBean = null;

    // Taken before the try so the finally block always has a support object to give to postInvoke
    // and then return.
    EJSDeployedSupport localEJSDeployedSupport = this.container.getEJSDeployedSupport(this);
    try
    {
      // Index 0 identifies create to the container, and postInvoke below must receive the same
      // index; the object returned is the home bean that does the work.
      localHomeBean = (EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e)
        this.container.preInvoke(this, 0, localEJSDeployedSupport);
      localEventManager = localHomeBean.create();
    }
    catch (CreateException localCreateException) {
      // A declared checked exception is recorded as checked and rethrown unchanged, so the client
      // sees the declared type.
      localEJSDeployedSupport.setCheckedException(localCreateException);
      throw localCreateException;
    }
    catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      // Any other throwable, such as a runtime exception or error, is recorded as unchecked and
      // rethrown inside a RemoteException that keeps the original as its cause.
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      // Nested finally: postInvoke always runs, and the inner finally returns the support object
      // to the container even if postInvoke itself throws.
      try {
        this.container.postInvoke(this, 0, localEJSDeployedSupport);
      } finally {
        this.container.putEJSDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localEventManager;
  }

  public EJBMetaData getEJBMetaData()
    throws RemoteException
  {
    EJBMetaData localEJBMetaData = null;
    EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e localHomeBean = null;

    EJSDeployedSupport localEJSDeployedSupport = this.container.getEJSDeployedSupport(this);
    try
    {
      // Index 1 identifies getEJBMetaData, matched by the postInvoke call below.
      localHomeBean = (EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e)
        this.container.preInvoke(this, 1, localEJSDeployedSupport);
      localEJBMetaData = localHomeBean.getEJBMetaData();
    }
    catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 1, localEJSDeployedSupport);
      } finally {
        this.container.putEJSDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localEJBMetaData;
  }

  public HomeHandle getHomeHandle()
    throws RemoteException
  {
    HomeHandle localHomeHandle = null;
    EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e localHomeBean = null;

    EJSDeployedSupport localEJSDeployedSupport = this.container.getEJSDeployedSupport(this);
    try
    {
      // Index 2 identifies getHomeHandle, matched by the postInvoke call below.
      localHomeBean = (EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e)
        this.container.preInvoke(this, 2, localEJSDeployedSupport);
      localHomeHandle = localHomeBean.getHomeHandle();
    }
    catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 2, localEJSDeployedSupport);
      } finally {
        this.container.putEJSDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localHomeHandle;
  }

  /**
   * Removal by a key object under index 3; a RemoveException from the home bean is recorded as
   * checked and rethrown unchanged, and other throwables are wrapped as in create.
   */
  public void remove(Object paramObject)
    throws RemoteException, RemoveException
  {
    EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e localHomeBean = null;

    EJSDeployedSupport localEJSDeployedSupport = this.container.getEJSDeployedSupport(this);
    try
    {
      localHomeBean = (EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e)
        this.container.preInvoke(this, 3, localEJSDeployedSupport);
      localHomeBean.remove(paramObject);
    }
    catch (RemoteException localRemoteException)
    {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (RemoveException localRemoveException) {
      localEJSDeployedSupport.setCheckedException(localRemoveException);
      throw localRemoveException;
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 3, localEJSDeployedSupport);
      } finally {
        this.container.putEJSDeployedSupport(localEJSDeployedSupport);
      }
    }
  }

  /**
   * Same handling as remove(Object), but the argument is a Handle and the method index is 4.
   */
  public void remove(Handle paramHandle)
    throws RemoteException, RemoveException
  {
    EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e localHomeBean = null;

    EJSDeployedSupport localEJSDeployedSupport = this.container.getEJSDeployedSupport(this);
    try
    {
      localHomeBean = (EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e)
        this.container.preInvoke(this, 4, localEJSDeployedSupport);
      localHomeBean.remove(paramHandle);
    }
    catch (RemoteException localRemoteException)
    {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (RemoveException localRemoveException) {
      localEJSDeployedSupport.setCheckedException(localRemoveException);
      throw localRemoveException;
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 4, localEJSDeployedSupport);
      } finally {
        this.container.putEJSDeployedSupport(localEJSDeployedSupport);
      }
    }
  }
}
