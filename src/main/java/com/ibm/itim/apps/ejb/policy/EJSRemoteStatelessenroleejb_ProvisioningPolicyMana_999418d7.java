/*
 * Exposes a provisioning-policy manager to remote callers by forwarding each interface method to a
 * ProvisioningPolicyManagerBean that the EJB container supplies. Each interface method follows the
 * same order. It borrows an EJSDeployedSupport from the container, calls container.preInvoke with
 * a per-method index to get the bean, and calls the matching bean method with the same arguments.
 * Then, in nested finally blocks, it calls postInvoke with that same index and hands the support
 * object back. Declared checked exceptions are recorded on the support object and rethrown
 * unchanged, while any other Throwable is recorded as unchecked and rethrown wrapped in a
 * RemoteException. The only state a call carries between these steps is its local support object.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.exception.AppProcessingException;

import java.rmi.RemoteException;

/**
 * Extends EJSWrapper, whose inherited container field every method here uses, and implements
 * ProvisioningPolicyManager so that callers work only through that interface. The class declares
 * no fields of its own, so nothing is shared between calls except the container; each call keeps
 * its state in the local EJSDeployedSupport it borrows.
 */
public class EJSRemoteStatelessenroleejb_ProvisioningPolicyMana_999418d7
                          extends EJSWrapper
                          implements ProvisioningPolicyManager
{
    /**
     * Sets nothing beyond what the EJSWrapper constructor does; all later behaviour depends on the
     * inherited container being available when the interface methods run.
     */
    public EJSRemoteStatelessenroleejb_ProvisioningPolicyMana_999418d7()
                    throws RemoteException
    {
        super();
    }    

    /**
     * Borrows an EJSDeployedSupport from the container, passing this wrapper. Each interface
     * method takes one at its start and gives it back through putDeployedSupport once the call
     * ends, whether it succeeded or failed.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns a borrowed support object to the container. Every interface method calls this in the
     * innermost finally, so the object goes back even when the bean or postInvoke throws.
     */
    public void putDeployedSupport(EJSDeployedSupport support)
    {
        container.putEJSDeployedSupport(support);
    }

    // Remote interface methods

    public com.ibm.itim.dataservices.model.policy.ProvisioningPolicy getProvisioningPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.lang.String a1, java.lang.String a2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // Forwards the authentication object and both strings to the bean unchanged and returns
        // the policy object the bean produces. The wrapper itself checks none of the arguments.
        ProvisioningPolicyManagerBean bean = null;
        // Taken before the try so that both finally blocks always have the same support object to
        // pass to postInvoke and then to return.
        EJSDeployedSupport s = getDeployedSupport();      
        
        com.ibm.itim.dataservices.model.policy.ProvisioningPolicy result = null;

        try
        {
            // preInvoke here gets index 5, and the postInvoke call below gets the same 5; keep the
            // pair matched when editing. Across the 31 interface methods, each index from 0 to 30
            // is used by exactly one method. The cast assumes the container hands back a
            // ProvisioningPolicyManagerBean; if it does not, the ClassCastException lands in the
            // Throwable handler and leaves as a RemoteException.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 5, s);
            result = bean.getProvisioningPolicy(ao, a1, a2);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            // A declared checked exception is recorded with setCheckedException, so postInvoke
            // receives a support object that already holds it. It is then rethrown unchanged, so
            // the remote caller gets the declared type rather than a wrapper.
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            // ApplicationException and AppProcessingException appear in opposite catch orders in
            // different methods. That compiles only because neither type extends the other, so
            // their relative order never changes which handler runs.
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
            // Example: the bean throws AppProcessingException. It is recorded as checked and
            // rethrown, postInvoke(this, 5, s) runs, the support object is handed back, and the
            // caller receives that same AppProcessingException.
            s.setCheckedException(ex);
            throw ex;            
        }        
        catch (Throwable ex)
        {
            // Any other Throwable, runtime exceptions and errors included, is recorded as
            // unchecked and rethrown as a RemoteException that carries the original as its cause.
            // This keeps what reaches callers within the declared exception types. For example, a
            // NullPointerException inside the bean arrives as a RemoteException whose cause is
            // that NullPointerException.
            s.setUncheckedException(ex);           
            throw new RemoteException("bean method raised unchecked exception", ex);            
        }
        finally
        {
           try
           {
               // postInvoke runs on success and on every exception path, including the
               // RemoteException just built. It gets the same support object, so it sees any
               // exception recorded in it.
               container.postInvoke(this, 5, s);
           }
           finally
           {
               // Sits in its own finally so the support object goes back even when postInvoke
               // throws. In that case, postInvoke's exception replaces whatever exception was
               // already leaving the method.
               putDeployedSupport(s);
           }
        }

        // Reached only when nothing was thrown out of the try and finally blocks; the bean's value
        // is returned as it came back.
        return result;
    }

    public com.ibm.itim.dataservices.model.domain.Account getComplianceAccount(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1)
        throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Takes a long key rather than a name and returns the Account the bean gives for it. Only
        // AuthorizationException and ApplicationException pass through as checked types; any other
        // failure except RemoteException leaves through the Throwable handler.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        com.ibm.itim.dataservices.model.domain.Account result = null;

        try
        {
            // Index 4, matched by the postInvoke call in this method's finally block.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 4, s);
            result = bean.getComplianceAccount(ao, a1);
        }
        catch (AuthorizationException ex) {
            // Caught before ApplicationException, so an AuthorizationException is recorded and
            // rethrown by this handler even if it were also an ApplicationException.
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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

        return result;
    }

    public boolean isDraftSameAsOriginal(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, com.ibm.itim.dataservices.model.DistinguishedName a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Returns the bean's boolean for the given policy and DistinguishedName. The arguments are
        // passed in the order received, with the authentication object first as in every method
        // here.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        boolean result = false;

        try
        {
            // Index 2 for both preInvoke and postInvoke in this method.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 2, s);
            result = bean.isDraftSameAsOriginal(ao, pp, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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

        return result;
    }

    public boolean isOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.lang.String a1, java.lang.String a2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // Passes two strings to the bean and returns its boolean. ApplicationException is the only
        // type that passes through as checked here; everything else except RemoteException arrives
        // wrapped in a RemoteException.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        boolean result = false;

        try
        {
            // Index 3, paired with the postInvoke call below.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 3, s);
            result = bean.isOperationAllowed(ao, a1, a2);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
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

        return result;
    }

    public void enforceEntirePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy a2, java.util.Date a3)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // A void forwarding method with no result variable, so the body ends after the finally
        // blocks. A normal return means preInvoke, the bean call and postInvoke all completed
        // without throwing.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        try
        {
            // Index 27; the CompoundDN, policy and Date go to the bean in the order received.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 27, s);
            bean.enforceEntirePolicy(ao, a1, a2, a3);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 27, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

    }

    public void saveDraftPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN cdn, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, com.ibm.itim.dataservices.model.DistinguishedName dn)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Same void pattern as enforceEntirePolicy, but it passes a DistinguishedName in place of
        // the Date.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        try
        {
            // Index 30, the highest used in this class, paired with postInvoke(this, 30, s).
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 30, s);
            bean.saveDraftPolicy(ao, cdn, pp, dn);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 30, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

    }

    public void commitDraftPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, java.util.Date a2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Takes the DistinguishedName first and a Date last, unlike saveDraftPolicy, which starts
        // with a CompoundDN; the bean receives them in this order.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        try
        {
            // Index 25 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 25, s);
            bean.commitDraftPolicy(ao, a1, pp, a2);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 25, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

    }

    public void removeDraftPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN cdn, com.ibm.itim.dataservices.model.DistinguishedName dn)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Passes no policy object, only the CompoundDN and DistinguishedName, to the bean.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        try
        {
            // Index 28, matched in the finally block.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 28, s);
            bean.removeDraftPolicy(ao, cdn, dn);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 28, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

    }

    public boolean hasDraft(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Returns the bean's boolean for the single policy argument.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        boolean result = false;

        try
        {
            // Index 0, the lowest in use, paired with postInvoke(this, 0, s).
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 0, s);
            result = bean.hasDraft(ao, pp);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 0, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public java.lang.String getAccountProfileName(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.lang.String a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // Like getProvisioningPolicy, this lets all three checked types through unchanged:
        // AuthorizationException, ApplicationException and AppProcessingException.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.lang.String result = null;

        try
        {
            // Index 6 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 6, s);
            result = bean.getAccountProfileName(ao, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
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

        return result;
    }

    public java.lang.String getPasswordAttribute(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.lang.String a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // Returns the String the bean gives for the single name argument, whatever its value, with
        // no conversion.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.lang.String result = null;

        try
        {
            // Index 7, paired with the postInvoke call below.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 7, s);
            result = bean.getPasswordAttribute(ao, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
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

        return result;
    }

    public void saveAndEnforceEntirePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN cdn, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Unlike enforceEntirePolicy, this passes no Date; the bean gets only the CompoundDN and
        // the policy.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        try
        {
            // Index 29 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 29, s);
            bean.saveAndEnforceEntirePolicy(ao, cdn, pp);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 29, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

    }

    public java.util.Collection findPoliciesForMembership(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.DistinguishedName a2, com.ibm.itim.dataservices.model.policy.Membership m)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // This overload takes two DistinguishedNames before the Membership. Java picks between the
        // two findPoliciesForMembership methods at compile time by argument count, and each
        // overload keeps its own index.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 8; the three-argument overload below uses 9.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 8, s);
            result = bean.findPoliciesForMembership(ao, a1, a2, m);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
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

        return result;
    }

    public java.util.Collection findPoliciesForMembership(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.Membership m)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // The three-argument overload forwards to the bean's matching three-argument method, so
        // the bean, not this wrapper, decides how the missing DistinguishedName is treated.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 9, matched in the finally block.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 9, s);
            result = bean.findPoliciesForMembership(ao, a1, m);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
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

        return result;
    }

    public boolean isAssociatedDraftsIncluded(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.util.Collection a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Passes the Collection reference it receives straight to the bean and returns the bean's
        // boolean.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        boolean result = false;

        try
        {
            // Index 1 for both preInvoke and postInvoke.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 1, s);
            result = bean.isAssociatedDraftsIncluded(ao, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 1, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public java.util.Collection getAllAttributesOfServiceProfile(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.lang.String a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // Returns the Collection the bean builds for the name given. AuthorizationException,
        // ApplicationException and AppProcessingException each pass through unchanged.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 10, paired with postInvoke(this, 10, s).
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 10, s);
            result = bean.getAllAttributesOfServiceProfile(ao, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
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

        return result;
    }

    public java.util.Collection getProvisioningPolicies(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, java.lang.String a2)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Lists AppProcessingException and ApplicationException ahead of RemoteException. Because
        // these types are unrelated, the ordering changes nothing compared with methods that catch
        // RemoteException first.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 11 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 11, s);
            result = bean.getProvisioningPolicies(ao, a1, a2);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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

        return result;
    }

    public java.util.Collection testPolicyActivation(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // The four test methods, indexes 12 to 15, pass AuthorizationException and
        // AppProcessingException through and have no ApplicationException handler.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 12; the overload that takes a policy object uses 13.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 12, s);
            result = bean.testPolicyActivation(ao, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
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

        return result;
    }

    public java.util.Collection testPolicyActivation(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, com.ibm.itim.dataservices.model.DistinguishedName dn)
        throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // This overload passes a policy object together with the DistinguishedName. The
        // compile-time argument types decide which testPolicyActivation runs.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 13, matched by the postInvoke call below.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 13, s);
            result = bean.testPolicyActivation(ao, pp, dn);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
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

        return result;
    }

    public java.util.Collection testPolicyChange(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp)
        throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // Forwards a single policy object and returns the Collection the bean reports.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 14 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 14, s);
            result = bean.testPolicyChange(ao, pp);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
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

        return result;
    }

    public java.util.Collection testPolicyDeActivation(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        // Same exception handling as the testPolicyActivation overloads, with a single
        // DistinguishedName argument.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Collection result = null;

        try
        {
            // Index 15, paired with postInvoke(this, 15, s).
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 15, s);
            result = bean.testPolicyDeActivation(ao, a1);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (AppProcessingException ex) {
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

        return result;
    }

    public java.util.List getComplianceIssues(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1)
        throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Uses the same kind of long key as getComplianceAccount and the correctComplianceIssues
        // overloads, and returns the bean's List as it comes back.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.List result = null;

        try
        {
            // Index 16 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 16, s);
            result = bean.getComplianceIssues(ao, a1);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 16, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public java.util.Map getAttributeRightsForView(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.DistinguishedName a2)
        throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // Passes both DistinguishedNames in the order received and returns the Map the bean
        // produces.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        java.util.Map result = null;

        try
        {
            // Index 17, matched in the finally block.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 17, s);
            result = bean.getAttributeRightsForView(ao, a1, a2);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 17, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long addPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, java.util.Date a2)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // This addPolicy takes com.ibm.itim.dataservices.model.policy.ProvisioningPolicy; the next
        // one takes com.ibm.itim.apps.policy.ProvisioningPolicy. The compile-time type of the
        // policy argument decides which of the two runs.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 19; the other addPolicy uses 18.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 19, s);
            result = bean.addPolicy(ao, a1, pp, a2);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 19, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long addPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.apps.policy.ProvisioningPolicy pp, java.util.Date a2)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Forwards the apps-package policy type to the bean's matching overload and returns its
        // long result.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 18, paired with postInvoke(this, 18, s).
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 18, s);
            result = bean.addPolicy(ao, a1, pp, a2);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 18, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long modifyPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, java.util.Date a2)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Like addPolicy, modifyPolicy comes in two overloads split by the package of the policy
        // type; this one takes the dataservices model type.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 24; the apps-package overload below uses 23.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 24, s);
            result = bean.modifyPolicy(ao, a1, pp, a2);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 24, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long modifyPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.apps.policy.ProvisioningPolicy pp, java.util.Date a2)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Forwards the apps-package policy type and returns the bean's long result.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 23 for both container calls.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 23, s);
            result = bean.modifyPolicy(ao, a1, pp, a2);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 23, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long correctComplianceIssues(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1, java.lang.String a2)
        throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Forwards the long key and a String to the bean and returns the bean's long.
        // AuthorizationException and ApplicationException are the checked types that pass through.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 20; the four-argument overload uses 21.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 20, s);
            result = bean.correctComplianceIssues(ao, a1, a2);
        }
        catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 20, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long correctComplianceIssues(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1, java.lang.String a2, java.util.Map m)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // Adds a Map argument and lets only ApplicationException through as checked;
        // AuthorizationException has no handler of its own here.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 21, matched by the postInvoke call below.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 21, s);
            result = bean.correctComplianceIssues(ao, a1, a2, m);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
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
               container.postInvoke(this, 21, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public long deletePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, java.util.Collection policyNames, java.util.Date a2, boolean f)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // Passes the policy-name Collection and the boolean flag to the bean unchanged and returns
        // the bean's long.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        long result = 0L;

        try
        {
            // Index 22; the void deletePolicy overload uses 26.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 22, s);
            result = bean.deletePolicy(ao, a1, policyNames, a2, f);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 22, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

        return result;
    }

    public void deletePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.lang.String a1, java.lang.String a2, java.lang.String[] a3, java.util.Date a4, boolean fall)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        // A void overload taking two strings, a String array, a Date and a boolean. Argument count
        // and types decide at compile time whether this or the Collection-based overload runs.
        ProvisioningPolicyManagerBean bean = null;
        EJSDeployedSupport s = getDeployedSupport();      
        
        try
        {
            // Index 26, paired with postInvoke(this, 26, s) in the finally block.
            bean = (ProvisioningPolicyManagerBean)container.preInvoke(this, 26, s);
            bean.deletePolicy(ao, a1, a2, a3, a4, fall);
        }
        catch (AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;            
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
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
               container.postInvoke(this, 26, s);
           }
           finally
           {
               putDeployedSupport(s);
           }
        }

    }

}
