/*
 * Exposes the remote business interface HostSelectionPolicyManager by forwarding every call to a
 * HostSelectionPolicyManagerBean that the inherited container hands out per call. Each method
 * borrows an EJSDeployedSupport through getDeployedSupport, calls preInvoke with its own fixed
 * index, and invokes the same-named bean method with the arguments unchanged. In a finally block
 * it then calls postInvoke with that index and returns the support object through
 * putDeployedSupport. Indices run from 0 for isOperationAllowed to 9 for modifyHostPolicy in the
 * order the methods appear. Exceptions the interface declares are recorded as checked and
 * rethrown, and any other throwable is recorded as unchecked and wrapped in RemoteException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Extends EJSWrapper, which supplies the container field used by every method; the class adds no
 * fields, so all per-call state lives in the borrowed support object.
 */
public class EJSRemoteStatelessenroleejb_HostSelectionPolicyMan_a08f437b
    extends EJSWrapper
    implements HostSelectionPolicyManager
{

    /**
     * Empty constructor; nothing is set up here.
     */
    public EJSRemoteStatelessenroleejb_HostSelectionPolicyMan_a08f437b()
        throws RemoteException
    {
    }

    /**
     * Each business method borrows through this helper rather than calling the container directly;
     * the object it returns goes back through putDeployedSupport once the call ends.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Every method calls this from its innermost finally, so it runs even if postInvoke fails.
     */
    public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
    {
        container.putEJSDeployedSupport(ejsdeployedsupport);
    }

    public boolean isOperationAllowed(AuthenticationObject authenticationobject, String s, String s1)
        throws RemoteException, ApplicationException
    {
        // Borrowed before the try so the same object is visible in the catch blocks and in the
        // finally block.
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        boolean flag = false;
        try
        {
            // Index 0 names isOperationAllowed to the container; preInvoke yields the bean
            // instance, and the cast through Object to HostSelectionPolicyManagerBean lets the
            // call go straight to the bean with the caller's arguments.
            flag = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 0, ejsdeployedsupport)).isOperationAllowed(authenticationobject, s, s1);
            boolean flag1 = flag;
            // The value is taken before the finally block runs postInvoke and putDeployedSupport,
            // so those steps cannot alter the returned result.
            return flag1;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(ApplicationException applicationexception)
        {
            // ApplicationException is declared by the interface, so it is flagged as checked and
            // reaches the client as the same exception.
            ejsdeployedsupport.setCheckedException(applicationexception);
            throw applicationexception;
        }
        catch(Throwable throwable)
        {
            // Runtime exceptions and errors from the bean or from preInvoke end up here; the
            // client sees a RemoteException whose cause is the original throwable.
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                // Closes the call opened by preInvoke; the index must be the same 0 used there.
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            finally
            {
                // Inner finally so the support object goes back to the container even when
                // postInvoke throws.
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    public boolean isPolicyConflict(AuthenticationObject authenticationobject, String s, HostSelectionPolicy hostselectionpolicy, boolean flag)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        boolean flag1 = false;
        try
        {
            // Index 1 for isPolicyConflict; the HostSelectionPolicy and the boolean flag reach the
            // bean exactly as given.
            flag1 = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 1, ejsdeployedsupport)).isPolicyConflict(authenticationobject, s, hostselectionpolicy, flag);
            boolean flag2 = flag1;
            return flag2;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(ApplicationException applicationexception)
        {
            // Declared checked exception: recorded as checked and rethrown rather than wrapped.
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
                // Matches index 1 from preInvoke.
                container.postInvoke(this, 1, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag1;
    }

    public HostSelectionPolicy findGoverningPolicy(AuthenticationObject authenticationobject, String s, String s1, String s2, String s3)
        throws AuthorizationException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        HostSelectionPolicy hostselectionpolicy = null;
        try
        {
            // Index 2 for findGoverningPolicy; the four string arguments pass through in their
            // original order.
            hostselectionpolicy = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 2, ejsdeployedsupport)).findGoverningPolicy(authenticationobject, s, s1, s2, s3);
            HostSelectionPolicy hostselectionpolicy1 = hostselectionpolicy;
            return hostselectionpolicy1;
        }
        catch(AuthorizationException authorizationexception)
        {
            // AuthorizationException is one of the declared exceptions, so it is recorded as
            // checked and rethrown as its own type.
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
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
                // Same index 2 as the preInvoke above.
                container.postInvoke(this, 2, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return hostselectionpolicy;
    }

    public HostSelectionPolicy getHostSelectionPolicy(AuthenticationObject authenticationobject, DistinguishedName distinguishedname, String s)
        throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        HostSelectionPolicy hostselectionpolicy = null;
        try
        {
            // Index 3 for getHostSelectionPolicy, which declares AuthorizationException,
            // AppProcessingException and ApplicationException, each with its own catch below.
            hostselectionpolicy = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 3, ejsdeployedsupport)).getHostSelectionPolicy(authenticationobject, distinguishedname, s);
            HostSelectionPolicy hostselectionpolicy1 = hostselectionpolicy;
            return hostselectionpolicy1;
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
        catch(AppProcessingException appprocessingexception)
        {
            // AppProcessingException is recorded as checked and rethrown as its own type, so the
            // client can tell it apart from the other declared exceptions.
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                // Index 3 again to close the call.
                container.postInvoke(this, 3, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return hostselectionpolicy;
    }

    public int[] getSelectionEvalErrorNum(AuthenticationObject authenticationobject, CompoundDN compounddn, HostSelectionPolicy hostselectionpolicy)
        throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        int ai[] = null;
        try
        {
            // Index 4 for getSelectionEvalErrorNum; the wrapper hands back the array reference the
            // bean returned without copying it.
            ai = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 4, ejsdeployedsupport)).getSelectionEvalErrorNum(authenticationobject, compounddn, hostselectionpolicy);
            int ai1[] = ai;
            return ai1;
        }
        catch(AuthorizationException authorizationexception)
        {
            // Recorded as checked and rethrown, as for every declared exception in this class.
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
                // Index 4, matching preInvoke.
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return ai;
    }

    public Collection isProvisioningPolicyTarget(AuthenticationObject authenticationobject, Collection collection)
        throws AuthorizationException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        Collection collection1 = null;
        try
        {
            // Index 5 for isProvisioningPolicyTarget; the caller's Collection goes to the bean and
            // the bean's Collection comes back untouched by this wrapper.
            collection1 = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 5, ejsdeployedsupport)).isProvisioningPolicyTarget(authenticationobject, collection);
            Collection collection2 = collection1;
            return collection2;
        }
        catch(AuthorizationException authorizationexception)
        {
            // Declared checked exception, recorded and rethrown.
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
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
                // Index 5 closes this call.
                container.postInvoke(this, 5, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return collection1;
    }

    public Map getAttributeRightsForView(AuthenticationObject authenticationobject, DistinguishedName distinguishedname, DistinguishedName distinguishedname1, String s)
        throws AppProcessingException, RemoteException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        Map map = null;
        try
        {
            // Index 6 for getAttributeRightsForView; the two DistinguishedName arguments keep
            // their order on the way to the bean.
            map = ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 6, ejsdeployedsupport)).getAttributeRightsForView(authenticationobject, distinguishedname, distinguishedname1, s);
            Map map1 = map;
            return map1;
        }
        catch(AppProcessingException appprocessingexception)
        {
            // AppProcessingException is declared for this method, so it passes through as checked.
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
                // Index 6, matching preInvoke.
                container.postInvoke(this, 6, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
        return map;
    }

    /**
     * Returns nothing, so its body is only the forwarded call under index 7 plus the usual
     * exception handling; there is no result to capture before the finally block.
     */
    public void addHostPolicy(AuthenticationObject authenticationobject, String s, String s1, HostSelectionPolicy hostselectionpolicy, Date date)
        throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 7, ejsdeployedsupport)).addHostPolicy(authenticationobject, s, s1, hostselectionpolicy, date);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            // Recorded as checked and rethrown unchanged.
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                // Index 7, matching preInvoke.
                container.postInvoke(this, 7, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Forwards under index 8, passing the String array, the Date and the boolean to the bean as
     * given.
     */
    public void deleteHostPolicy(AuthenticationObject authenticationobject, String s, String s1, String as[], Date date, boolean flag)
        throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 8, ejsdeployedsupport)).deleteHostPolicy(authenticationobject, s, s1, as, date, flag);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            // Recorded as checked and rethrown unchanged.
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                // Index 8 closes the call.
                container.postInvoke(this, 8, ejsdeployedsupport);
            }
            finally
            {
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Forwards under index 9, the highest index in this wrapper, with the same argument shape as
     * addHostPolicy.
     */
    public void modifyHostPolicy(AuthenticationObject authenticationobject, String s, String s1, HostSelectionPolicy hostselectionpolicy, Date date)
        throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
        try
        {
            ((HostSelectionPolicyManagerBean)(Object)container.preInvoke(this, 9, ejsdeployedsupport)).modifyHostPolicy(authenticationobject, s, s1, hostselectionpolicy, date);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(AuthorizationException authorizationexception)
        {
            // Recorded as checked and rethrown unchanged.
            ejsdeployedsupport.setCheckedException(authorizationexception);
            throw authorizationexception;
        }
        catch(AppProcessingException appprocessingexception)
        {
            ejsdeployedsupport.setCheckedException(appprocessingexception);
            throw appprocessingexception;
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
                // Index 9, matching preInvoke.
                container.postInvoke(this, 9, ejsdeployedsupport);
            }
            finally
            {
                // Returned in the inner finally so the borrowed support object goes back even when
                // postInvoke fails.
                putDeployedSupport(ejsdeployedsupport);
            }
        }
    }
}
