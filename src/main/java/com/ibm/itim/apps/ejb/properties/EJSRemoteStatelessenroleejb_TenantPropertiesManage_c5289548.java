/*
 * Forwards each operation of the TenantPropertiesManager interface to a
 * TenantPropertiesManagerBean obtained from the inherited container, and wraps every call in the
 * same bracket. A method takes a support object through getDeployedSupport and calls preInvoke
 * with its own number (0 to 15, one per method) to receive the bean. It then passes its arguments
 * and result straight through. Each application exception it declares is recorded on the support
 * object with setCheckedException and rethrown as is, while any other Throwable is recorded as
 * unchecked and rethrown inside a RemoteException. postInvoke with the same number, then
 * putDeployedSupport, run afterwards from nested finally blocks.
 */
package com.ibm.itim.apps.ejb.properties;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.dataservices.model.domain.WorkflowConfiguration;

import java.rmi.RemoteException;

/**
 * Holds no fields of its own; all per-call data lives in the local support object that each method
 * fetches.
 */
public class EJSRemoteStatelessenroleejb_TenantPropertiesManage_c5289548 extends EJSWrapper implements TenantPropertiesManager
{
    public EJSRemoteStatelessenroleejb_TenantPropertiesManage_c5289548() throws RemoteException
    {
    }

    /**
     * Called at the entry of every method below, whereas the home wrapper calls the container
     * directly; both reach the same container method.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Called from each method's innermost finally, so the support object goes back even if
     * postInvoke throws.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public DirectorySystem getDirectorySystem(com.ibm.itim.apps.ejb.home.AuthenticationObject se, java.lang.String version) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, RemoteException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        DirectorySystem r = null;
        // Fetched before the try so the finally blocks can use it on every path, including when
        // preInvoke itself throws.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 1 belongs to getDirectorySystem and must be repeated unchanged in the
            // postInvoke call below.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 1, s);
            r = beanRef.getDirectorySystem(se, version);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            // The message is fixed and the same in every method; the original throwable survives
            // only as the cause.
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Runs after every exit from the try, normal or exceptional, and always before s
                // is handed back.
                container.postInvoke(this, 1, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public DirectorySystem getProperties(com.ibm.itim.apps.ejb.home.AuthenticationObject se, DistinguishedName dn) throws RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.authorization.EnroleAuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        DirectorySystem r = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 2; getProperties takes a DistinguishedName where getDirectorySystem takes a
            // version string, and both return a DirectorySystem from the bean.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 2, s);
            r = beanRef.getProperties(se, dn);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.authorization.EnroleAuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public NotificationTemplate getPONotificationTemplate(com.ibm.itim.apps.ejb.home.AuthenticationObject se) throws RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        NotificationTemplate r = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 3; the catch list covers exactly the two application exceptions this method
            // declares, AppProcessingException and AuthorizationException.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 3, s);
            r = beanRef.getPONotificationTemplate(se);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public NotificationTemplate getWFNotification(com.ibm.itim.apps.ejb.home.AuthenticationObject se, java.lang.String wf) throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        NotificationTemplate r = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 4; the workflow name wf goes to the bean as received, with no check in the
            // wrapper, so a null or empty name reaches the bean unchanged.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 4, s);
            r = beanRef.getWFNotification(se, wf);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public POConfiguration getPOConfiguration(com.ibm.itim.apps.ejb.home.AuthenticationObject se) throws RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        POConfiguration r = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 5; paired with setPOConfiguration at number 10, and both declare the same two
            // application exceptions.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 5, s);
            r = beanRef.getPOConfiguration(se);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public WorkflowConfiguration getReminderWFConfig(com.ibm.itim.apps.ejb.home.AuthenticationObject se) throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        WorkflowConfiguration r = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 6; paired with setReminderWFConfig at number 13, and both declare
            // AuthorizationException and ApplicationException.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 6, s);
            r = beanRef.getReminderWFConfig(se);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public java.util.Collection getChallenges(com.ibm.itim.apps.ejb.home.AuthenticationObject se, java.lang.String version) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, RemoteException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        java.util.Collection r = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 7, s);
            // The Collection is raw, so the wrapper neither knows nor checks its element type;
            // whatever collection the bean returns is passed on as r.
            r = beanRef.getChallenges(se, version);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 7, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public void setChallenges(com.ibm.itim.apps.ejb.home.AuthenticationObject se, java.lang.String version, java.util.Collection bitt) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, RemoteException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 8; the method is void, so success shows only as the absence of an exception,
            // and the raw collection bitt, null or empty included, goes to the bean unchecked.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 8, s);
            beanRef.setChallenges(se, version, bitt);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 8, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void setDirectorySystem(com.ibm.itim.apps.ejb.home.AuthenticationObject se, DirectorySystem value) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 9; like setProperties, this method declares four application exceptions
            // besides RemoteException, and each gets its own record-and-rethrow clause.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 9, s);
            beanRef.setDirectorySystem(se, value);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.authorization.EnroleAuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 9, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void setPOConfiguration(com.ibm.itim.apps.ejb.home.AuthenticationObject se, POConfiguration config) throws RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 10; config is forwarded to the bean exactly as given.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 10, s);
            beanRef.setPOConfiguration(se, config);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 10, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void setPONotificationTemplate(com.ibm.itim.apps.ejb.home.AuthenticationObject se, NotificationTemplate template) throws RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 11; the counterpart of getPONotificationTemplate at number 3, with the same
            // two declared exceptions.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 11, s);
            beanRef.setPONotificationTemplate(se, template);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 11, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void setProperties(com.ibm.itim.apps.ejb.home.AuthenticationObject se, DistinguishedName dn, DirectorySystem systemDirectory) throws RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.authorization.EnroleAuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 12; takes the same se and dn as getProperties at number 2, plus the
            // DirectorySystem to pass on, and declares the same five exceptions.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 12, s);
            beanRef.setProperties(se, dn, systemDirectory);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.authorization.EnroleAuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 12, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void setReminderWFConfig(com.ibm.itim.apps.ejb.home.AuthenticationObject se, WorkflowConfiguration config) throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 13; config is forwarded to the bean as given.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 13, s);
            beanRef.setReminderWFConfig(se, config);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 13, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void setWFNotification(com.ibm.itim.apps.ejb.home.AuthenticationObject se, NotificationTemplate template) throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 14, s);
            // Number 14; this method takes a NotificationTemplate, while getWFNotification takes a
            // workflow name string and returns a template.
            beanRef.setWFNotification(se, template);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 14, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void testPONotificationTemplate(com.ibm.itim.apps.ejb.home.AuthenticationObject se, NotificationTemplate temp, java.lang.String version) throws RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException
    {
        TenantPropertiesManagerBean beanRef = null;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 15, s);
            // Number 15, the highest in the class; the template and version string pass straight
            // through, and because the method is void, any outcome is reported only through
            // exceptions.
            beanRef.testPONotificationTemplate(se, temp, version);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 15, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public boolean isPasswordSynchEnabled(com.ibm.itim.apps.ejb.home.AuthenticationObject se, java.lang.String name) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, RemoteException, com.ibm.itim.apps.ApplicationException
    {
        TenantPropertiesManagerBean beanRef = null;
        // Initialised so the variable is definitely assigned on every path that reaches the return
        // after the finally block.
        boolean r = false;
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            // Number 0 although this method comes last; the numbers here don't follow source
            // order, but each one is used by a single method and matches between preInvoke and
            // postInvoke.
            beanRef = (TenantPropertiesManagerBean) container.preInvoke(this, 0, s);
            r = beanRef.isPasswordSynchEnabled(se, name);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // The same 0 that was passed to preInvoke above; changing one without the other
                // would break the pairing.
                container.postInvoke(this, 0, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
        return r;
    }
}
