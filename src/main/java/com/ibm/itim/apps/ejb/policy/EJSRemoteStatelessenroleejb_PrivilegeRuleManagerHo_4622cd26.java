/*
 * Exposes PrivilegeRuleManager operations to remote callers by forwarding each to a
 * PrivilegeRuleManagerBean fetched through container.preInvoke with a per-method index. The
 * support object from getDeployedSupport is the state that preInvoke, the exception handlers and
 * postInvoke share within one call. It must be obtained first and handed back last, inside nested
 * finally blocks. Declared checked exceptions are recorded as checked and rethrown unchanged.
 * Anything else is recorded as unchecked and rethrown as a RemoteException with the original as
 * its cause.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.PrivilegeRule;

import java.rmi.RemoteException;
import java.util.Map;

public class EJSRemoteStatelessenroleejb_PrivilegeRuleManagerHo_4622cd26 extends EJSWrapper
    implements PrivilegeRuleManager
{

    public EJSRemoteStatelessenroleejb_PrivilegeRuleManagerHo_4622cd26()
        throws RemoteException
    {
    }

    /**
     * Borrows the per-call EJSDeployedSupport from the container; each business method calls this
     * once before preInvoke.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns the support object to the container; called in the innermost finally of every
     * business method.
     */
    public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
    {
        container.putEJSDeployedSupport(ejsdeployedsupport);
    }

    /**
     * Index 0; this modifyRule overload takes and returns a PrivilegeRuleInfo. It also declares
     * EnroleAuthorizationException, which is caught and rethrown like ApplicationException.
     */
    public PrivilegeRuleInfo modifyRule(AuthenticationObject authenticationobject, PrivilegeRuleInfo privilegeruleinfo)
        throws RemoteException, ApplicationException, EnroleAuthorizationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        // Null at the start so the variable is definitely assigned when the method returns after
        // the try statement.
        PrivilegeRuleInfo privilegeruleinfo1 = null;
        try
        {
            // preInvoke both prepares the call for index 0 and supplies the bean, so the cast and
            // call sit in one expression inside the try and share its handlers.
            privilegeruleinfo1 = ((PrivilegeRuleManagerBean)container.preInvoke(this, 0, ejsdeployedsupport)).modifyRule(authenticationobject, privilegeruleinfo);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(EnroleAuthorizationException enroleauthorizationexception)
        {
            // Recorded as checked on the support object before being rethrown unchanged, so
            // postInvoke receives a call marked as ending in a declared exception.
            ejsdeployedsupport.setCheckedException(enroleauthorizationexception);
            throw enroleauthorizationexception;
        }
        catch(Throwable throwable)
        {
            // Catches what no earlier clause matched, for example an IllegalStateException from
            // the bean, which reaches the caller as a RemoteException whose cause is that
            // exception.
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            // postInvoke runs with the same index as preInvoke whether the call succeeded or
            // failed, and the inner finally still hands back the support object if postInvoke
            // throws.
            try
            {
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return privilegeruleinfo1;
    }

    /**
     * Index 1; looks up a PrivilegeRule by the given string and returns the bean's result as it
     * is. AuthorizationException and ApplicationException pass through unchanged.
     */
    public PrivilegeRule getByName(AuthenticationObject authenticationobject, String s)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        PrivilegeRule privilegerule = null;
        try
        {
            privilegerule = ((PrivilegeRuleManagerBean)container.preInvoke(this, 1, ejsdeployedsupport)).getByName(authenticationobject, s);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return privilegerule;
    }

    /**
     * Index 2; takes only the authentication object and returns the bean's map unchanged.
     * ApplicationException is its only declared checked exception.
     */
    public Map getAll(AuthenticationObject authenticationobject)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        Map map = null;
        try
        {
            map = ((PrivilegeRuleManagerBean)container.preInvoke(this, 2, ejsdeployedsupport)).getAll(authenticationobject);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return map;
    }

    /**
     * Index 3; the string goes to the bean's getByService, and the resulting map is returned as it
     * is.
     */
    public Map getByService(AuthenticationObject authenticationobject, String s)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        Map map = null;
        try
        {
            map = ((PrivilegeRuleManagerBean)container.preInvoke(this, 3, ejsdeployedsupport)).getByService(authenticationobject, s);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return map;
    }

    /**
     * Index 4; a void call, so success is signalled only by returning without an exception.
     */
    public void addRule(AuthenticationObject authenticationobject, PrivilegeRule privilegerule)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PrivilegeRuleManagerBean)container.preInvoke(this, 4, ejsdeployedsupport)).addRule(authenticationobject, privilegerule);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Index 5; this modifyRule overload takes a PrivilegeRule and returns nothing. Its index
     * differs from the PrivilegeRuleInfo overload at index 0, and that index is how preInvoke and
     * postInvoke distinguish the two.
     */
    public void modifyRule(AuthenticationObject authenticationobject, PrivilegeRule privilegerule)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PrivilegeRuleManagerBean)container.preInvoke(this, 5, ejsdeployedsupport)).modifyRule(authenticationobject, privilegerule);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Index 6, the highest here; the rule to remove is identified by the DistinguishedName passed
     * straight to the bean.
     */
    public void removeRule(AuthenticationObject authenticationobject, DistinguishedName distinguishedname)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PrivilegeRuleManagerBean)container.preInvoke(this, 6, ejsdeployedsupport)).removeRule(authenticationobject, distinguishedname);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(ApplicationException applicationexception)
        {
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }
}
