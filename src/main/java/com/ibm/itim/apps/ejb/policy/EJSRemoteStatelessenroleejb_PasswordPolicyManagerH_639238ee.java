/*
 * Exposes the PasswordPolicyManager operations to remote callers by forwarding each call to a
 * PasswordPolicyManagerBean obtained from the container inherited from EJSWrapper. Every business
 * method follows the same steps. It borrows an EJSDeployedSupport, gets the bean from preInvoke
 * with the method's index, and calls the matching bean method with the caller's arguments
 * unchanged. It then runs postInvoke with the same index and hands the support object back.
 * Declared checked exceptions are recorded and rethrown as they are. Any other Throwable is
 * recorded as unchecked and rethrown inside a RemoteException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.rmi.RemoteException;
import java.util.Map;

public class EJSRemoteStatelessenroleejb_PasswordPolicyManagerH_639238ee extends EJSWrapper
    implements PasswordPolicyManager
{

    /**
     * Does no work of its own; the container used by every method comes from EJSWrapper, and the
     * RemoteException is only declared.
     */
    public EJSRemoteStatelessenroleejb_PasswordPolicyManagerH_639238ee()
        throws RemoteException
    {
    }

    /**
     * Asks the container for the EJSDeployedSupport that carries one call's state through
     * preInvoke, the exception handlers and postInvoke; each business method calls this once at
     * entry and pairs it with putDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back to the container; each business method calls this in an inner
     * finally so it runs even when postInvoke throws.
     */
    public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
    {
        container.putEJSDeployedSupport(ejsdeployedsupport);
    }

    /**
     * Forwards to the bean's getPasswordPolicy under method index 0. The same index is passed to
     * postInvoke, so both numbers must change together if methods are renumbered.
     * AuthorizationException, AppProcessingException and ApplicationException reach the caller
     * unchanged.
     */
    public PasswordPolicy getPasswordPolicy(AuthenticationObject authenticationobject, String s)
        throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        // Starts as null so the variable is definitely assigned at the return that follows the try
        // statement.
        PasswordPolicy passwordpolicy = null;
        try
        {
            // preInvoke returns the bean instance for this call, so fetching, casting and invoking
            // happen in one expression inside the try; a failure in preInvoke itself is therefore
            // handled by the same catch blocks as a failure in the bean.
            passwordpolicy = ((PasswordPolicyManagerBean)container.preInvoke(this, 0, ejsdeployedsupport)).getPasswordPolicy(authenticationobject, s);
        }
        catch(AuthorizationException authorizationexception)
        {
            // Recording the exception as checked on the support object that postInvoke later
            // receives, before rethrowing it unchanged, marks the call as ending in a declared
            // exception rather than an unexpected one.
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
            // Anything not declared, such as a RuntimeException or Error, lands here. For example,
            // a NullPointerException from the bean is recorded as unchecked and rethrown as a
            // RemoteException carrying the fixed message, with the NullPointerException as its
            // cause.
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            // The nested try/finally makes postInvoke run after every bean call, whether it
            // succeeded or failed. It also hands the support object back even if postInvoke itself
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
        return passwordpolicy;
    }

    /**
     * Forwards to getAttributeRightsToAdd under index 1, passing both strings through unchanged.
     * Its throws clause has no AuthorizationException, so there is no catch for it, and the map
     * from the bean is returned as it is.
     */
    public Map getAttributeRightsToAdd(AuthenticationObject authenticationobject, String s, String s1)
        throws AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        Map map = null;
        try
        {
            map = ((PasswordPolicyManagerBean)container.preInvoke(this, 1, ejsdeployedsupport)).getAttributeRightsToAdd(authenticationobject, s, s1);
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                container.postInvoke(this, 1, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return map;
    }

    /**
     * Index 2; like getAttributeRightsToAdd it returns the bean's map directly and declares no
     * AuthorizationException.
     */
    public Map getAttributeRightsToModify(AuthenticationObject authenticationobject, String s)
        throws AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        Map map = null;
        try
        {
            map = ((PasswordPolicyManagerBean)container.preInvoke(this, 2, ejsdeployedsupport)).getAttributeRightsToModify(authenticationobject, s);
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
     * Index 3; nothing is returned, so there is no result variable and the method simply ends
     * after the finally block. The CompoundDN and PasswordPolicy go to the bean as given.
     */
    public void addPolicy(AuthenticationObject authenticationobject, CompoundDN compounddn, PasswordPolicy passwordpolicy)
        throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PasswordPolicyManagerBean)container.preInvoke(this, 3, ejsdeployedsupport)).addPolicy(authenticationobject, compounddn, passwordpolicy);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
    }

    /**
     * Index 4; a void call whose only outcome visible to the caller is normal return or one of the
     * declared exceptions, since nothing is returned.
     */
    public void checkAddAccess(AuthenticationObject authenticationobject, String s, String s1)
        throws AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PasswordPolicyManagerBean)container.preInvoke(this, 4, ejsdeployedsupport)).checkAddAccess(authenticationobject, s, s1);
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Index 5; this is the only method here that also declares IterationsExceededException from
     * the password rules library. It is caught first and recorded and rethrown like the other
     * checked exceptions.
     */
    public void checkPasswordRulesWellFormed(AuthenticationObject authenticationobject, PasswordRulesInfo passwordrulesinfo)
        throws IterationsExceededException, AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PasswordPolicyManagerBean)container.preInvoke(this, 5, ejsdeployedsupport)).checkPasswordRulesWellFormed(authenticationobject, passwordrulesinfo);
        }
        catch(IterationsExceededException iterationsexceededexception)
        {
            ejsdeployedsupport.setCheckedException(iterationsexceededexception);
            throw iterationsexceededexception;
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                container.postInvoke(this, 5, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Index 6; the policy is identified only by the string passed through to the bean.
     */
    public void deletePolicy(AuthenticationObject authenticationobject, String s)
        throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PasswordPolicyManagerBean)container.preInvoke(this, 6, ejsdeployedsupport)).deletePolicy(authenticationobject, s);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                container.postInvoke(this, 6, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Index 7, the highest index in this wrapper; a method added later needs a new index used in
     * both its preInvoke and postInvoke calls.
     */
    public void modifyPolicy(AuthenticationObject authenticationobject, PasswordPolicy passwordpolicy)
        throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((PasswordPolicyManagerBean)container.preInvoke(this, 7, ejsdeployedsupport)).modifyPolicy(authenticationobject, passwordpolicy);
        }
        catch(AuthorizationException authorizationexception)
        {
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                container.postInvoke(this, 7, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }
}
