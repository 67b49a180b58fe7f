/*
 * Remote wrapper for the EventManager interface that forwards each business call to the
 * EventManagerBean returned by container.preInvoke. The calls cover lookup, authentication, add,
 * delete and modify message processing, attribute and class schema queries, and asynchronous
 * responses. Each call takes a support object through getDeployedSupport and runs preInvoke with a
 * fixed method index from 0 to 7. It then calls the bean and records any exception on the support
 * object. Nested finally blocks then run postInvoke with the same index and give the support
 * object back through putDeployedSupport. Declared checked exceptions pass through unchanged, and
 * any other throwable becomes a RemoteException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.AsynchronousResponse;
import com.ibm.itim.remoteservices.provider.RequestStatus;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSRemoteStatelesswf_ejb_enroleejb_EventManagerHom_9b2ee80e extends EJSWrapper
  implements EventManager
{
  public EJSRemoteStatelesswf_ejb_enroleejb_EventManagerHom_9b2ee80e()
    throws RemoteException
  {
  }

  /**
   * Called at the start of every business method in this class; each object it returns must go
   * back through putDeployedSupport.
   */
  public EJSDeployedSupport getDeployedSupport()
  {
    return this.container.getEJSDeployedSupport(this);
  }

  /**
   * Called from each business method's innermost finally block, so the support object is returned
   * even when the bean or postInvoke throws.
   */
  public void putDeployedSupport(EJSDeployedSupport paramEJSDeployedSupport)
  {
    this.container.putEJSDeployedSupport(paramEJSDeployedSupport);
  }

  /**
   * Forwards the service and string to the bean's lookup under index 0; both declared checked
   * exceptions are recorded as checked and rethrown unchanged.
   */
  public DirectoryObject lookup(Service paramService, String paramString)
    throws RemoteServicesException, ObjectNotFoundException, RemoteException
  {
    DirectoryObject localDirectoryObject = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      // The cast sits inside the try, so if the container returned some other type the
      // ClassCastException would be caught by the Throwable branch and reach the client wrapped in
      // a RemoteException.
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 0, localEJSDeployedSupport);
      localDirectoryObject = localEventManagerBean.lookup(paramService, paramString);
    }
    catch (RemoteServicesException localRemoteServicesException) {
      localEJSDeployedSupport.setCheckedException(localRemoteServicesException);
      throw localRemoteServicesException;
    } catch (ObjectNotFoundException localObjectNotFoundException) {
      localEJSDeployedSupport.setCheckedException(localObjectNotFoundException);
      throw localObjectNotFoundException;
    } catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      // Runtime exceptions and errors from the bean are recorded as unchecked and rethrown inside
      // a RemoteException with the original as cause.
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      // postInvoke must get index 0 to match preInvoke, and the inner finally still returns the
      // support object if postInvoke throws.
      try {
        this.container.postInvoke(this, 0, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localDirectoryObject;
  }

  /**
   * Passes the three strings and the char array to the bean's authenticate under index 1; the
   * array reference is handed over as is, with no copy made here, and each of the three declared
   * checked exceptions is rethrown unchanged.
   */
  public Service authenticate(String paramString1, String paramString2, char[] paramArrayOfChar, String paramString3)
    throws RemoteException, RemoteServicesException, AuthenticationException, ConfigurationException
  {
    Service localService = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 1, localEJSDeployedSupport);
      localService = localEventManagerBean.authenticate(paramString1, paramString2, paramArrayOfChar, paramString3);
    }
    catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (RemoteServicesException localRemoteServicesException) {
      localEJSDeployedSupport.setCheckedException(localRemoteServicesException);
      throw localRemoteServicesException;
    } catch (ConfigurationException localConfigurationException) {
      localEJSDeployedSupport.setCheckedException(localConfigurationException);
      throw localConfigurationException;
    } catch (AuthenticationException localAuthenticationException) {
      localEJSDeployedSupport.setCheckedException(localAuthenticationException);
      throw localAuthenticationException;
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 1, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localService;
  }

  /**
   * Add message forwarded under index 2; only RemoteException is declared, so any other throwable
   * from the bean reaches the caller as a RemoteException with the original as cause.
   */
  public RequestStatus processAddMessage(Service paramService, String paramString, Collection paramCollection, AttributeValues paramAttributeValues)
    throws RemoteException
  {
    RequestStatus localRequestStatus = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 2, localEJSDeployedSupport);
      localRequestStatus = localEventManagerBean.processAddMessage(paramService, paramString, paramCollection, paramAttributeValues);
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
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localRequestStatus;
  }

  /**
   * Delete message forwarded under index 3, with the same exception handling as processAddMessage.
   */
  public RequestStatus processDeleteMessage(Service paramService, String paramString)
    throws RemoteException
  {
    RequestStatus localRequestStatus = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 3, localEJSDeployedSupport);
      localRequestStatus = localEventManagerBean.processDeleteMessage(paramService, paramString);
    }
    catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 3, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localRequestStatus;
  }

  /**
   * Modify message forwarded under index 4 with its AttributeChanges, with the same exception
   * handling as processAddMessage.
   */
  public RequestStatus processModifyMessage(Service paramService, String paramString, AttributeChanges paramAttributeChanges)
    throws RemoteException
  {
    RequestStatus localRequestStatus = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 4, localEJSDeployedSupport);
      localRequestStatus = localEventManagerBean.processModifyMessage(paramService, paramString, paramAttributeChanges);
    }
    catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 4, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localRequestStatus;
  }

  /**
   * Schema query under index 5. The input collection goes to the bean, and the collection the bean
   * returns is passed back as is. RemoteServicesException is rethrown unchanged.
   */
  public Collection getAttributeSchema(Collection paramCollection)
    throws RemoteServicesException, RemoteException
  {
    Collection localSchema = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 5, localEJSDeployedSupport);
      localSchema = localEventManagerBean.getAttributeSchema(paramCollection);
    }
    catch (RemoteServicesException localRemoteServicesException) {
      localEJSDeployedSupport.setCheckedException(localRemoteServicesException);
      throw localRemoteServicesException;
    } catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 5, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localSchema;
  }

  /**
   * Class schema query under index 6, with the same argument and exception handling as
   * getAttributeSchema.
   */
  public Collection getClassSchema(Collection paramCollection)
    throws RemoteServicesException, RemoteException
  {
    Collection localSchema = null;
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 6, localEJSDeployedSupport);
      localSchema = localEventManagerBean.getClassSchema(paramCollection);
    }
    catch (RemoteServicesException localRemoteServicesException) {
      localEJSDeployedSupport.setCheckedException(localRemoteServicesException);
      throw localRemoteServicesException;
    } catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        this.container.postInvoke(this, 6, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }

    return localSchema;
  }

  /**
   * Hands an asynchronous response to the bean under index 7 and returns nothing;
   * RemoteServicesException is rethrown unchanged.
   */
  public void processAsynchronousResponse(AsynchronousResponse paramAsynchronousResponse)
    throws RemoteServicesException, RemoteException
  {
    EventManagerBean localEventManagerBean = null;

    EJSDeployedSupport localEJSDeployedSupport = getDeployedSupport();
    try
    {
      localEventManagerBean = (EventManagerBean)
        this.container.preInvoke(this, 7, localEJSDeployedSupport);
      localEventManagerBean.processAsynchronousResponse(paramAsynchronousResponse);
    }
    catch (RemoteServicesException localRemoteServicesException) {
      localEJSDeployedSupport.setCheckedException(localRemoteServicesException);
      throw localRemoteServicesException;
    } catch (RemoteException localRemoteException) {
      localEJSDeployedSupport.setUncheckedException(localRemoteException);
    } catch (Throwable localThrowable) {
      localEJSDeployedSupport.setUncheckedException(localThrowable);
      throw new RemoteException("bean method raised unchecked exception", localThrowable);
    } finally {
      try {
        // Index 7 here must match the preInvoke call above.
        this.container.postInvoke(this, 7, localEJSDeployedSupport);
      } finally {
        putDeployedSupport(localEJSDeployedSupport);
      }
    }
  }
}
