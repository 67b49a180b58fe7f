/*
 * Implements the DelegationManager interface by forwarding each call to a DelegationManagerBean
 * that the inherited container hands out. Every method follows the same sequence. It borrows an
 * EJSDeployedSupport from the container and calls preInvoke with its own index to get the bean. It
 * then runs the bean method and calls postInvoke with that same index before returning the support
 * object. Declared checked exceptions are recorded on the support object and rethrown unchanged,
 * and any other Throwable is recorded and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.user;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;


/**
 * Declares no fields of its own; the only shared state is the inherited container, which supplies
 * both the bean instance and the per-call support objects.
 */
public class EJSRemoteStatelessenroleejb_DelegationManagerHome_5decb149
    extends EJSWrapper
    implements DelegationManager
{

    public EJSRemoteStatelessenroleejb_DelegationManagerHome_5decb149()
        throws java.rmi.RemoteException
    {
        super();
    }

    /**
     * Borrows the support object that carries the state of one invocation from the container;
     * every caller below returns it through putDeployedSupport in a finally block.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back to the container once the invocation that borrowed it has
     * finished; no method here touches s after this call.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }


    /**
     * Passes the authentication object, person DN and operation name to the bean under index 0 and
     * returns the bean's answer. The wrapper itself makes no decision about the operation.
     */
    public boolean isDelegateOperationAllowed
        (com.ibm.itim.apps.ejb.home.AuthenticationObject encryptedPassword, 
         com.ibm.itim.dataservices.model.DistinguishedName person, 
         java.lang.String operation
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException, 
               com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        // Starts at false so the variable holds a value on every path that reaches the return.
        boolean result = false;
        try
        {
            // The preInvoke call, the cast to DelegationManagerBean and the bean call all sit
            // inside the try, so a failure in any of them is handled by the catch blocks below.
            result = ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 0, s)).isDelegateOperationAllowed(encryptedPassword, person, operation);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            // A declared exception is marked as checked on the support object and rethrown as the
            // same instance, so the client receives the type named in the throws clause.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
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
            // Catches everything not matched above, including runtime exceptions and errors from
            // preInvoke, the cast or the bean. It records the throwable as unchecked and wraps it
            // in a RemoteException that keeps the original as its cause.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // postInvoke receives the same index 0 and the same support object that preInvoke got.
            // The inner finally returns s to the container even if postInvoke throws.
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

    /**
     * Forwards the authentication object and the collection of person DNs to the bean under index
     * 1, and returns the collection the bean produces.
     */
    public java.util.Collection checkForDelegates
        (com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, 
         java.util.Collection personsDNs
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.apps.ApplicationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        // Stays null until the bean call assigns it; the wrapper passes the bean's collection on
        // without inspecting it.
        java.util.Collection result = null;
        try
        {
            // Index 1 is distinct from the index of every other method in this wrapper and is
            // repeated in the matching postInvoke call.
            result = ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 1, s)).checkForDelegates(authenticationObject, personsDNs);
        }
        catch (java.rmi.RemoteException ex)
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
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.authorization.EnroleAuthorizationException ex)
        {
            // This block follows the ApplicationException block, which Java accepts only because
            // EnroleAuthorizationException is not a subclass of ApplicationException. Both blocks
            // record and rethrow in the same way.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Closes the call opened with index 1; the nested finally returns s even when
                // postInvoke fails.
                container.postInvoke(this, 1, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards a collection of system users rather than person DNs and runs under index 2.
     * Otherwise it follows the same steps as checkForDelegates.
     */
    public java.util.Collection checkSystemUsersForDelegates
        (com.ibm.itim.apps.ejb.home.AuthenticationObject encryptedPassword, 
         java.util.Collection systemUsers
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.apps.ApplicationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        java.util.Collection result = null;
        try
        {
            // The bean's checkSystemUsersForDelegates result becomes the return value unchanged.
            result = ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 2, s)).checkSystemUsersForDelegates(encryptedPassword, systemUsers);
        }
        catch (java.rmi.RemoteException ex)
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
        catch (com.ibm.itim.apps.ApplicationException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Uses index 2 to match the preInvoke call above.
                container.postInvoke(this, 2, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Asks the bean for the delegate list of the actor DN under index 3 and returns the collection
     * unchanged.
     */
    public java.util.Collection getDelegateList
        (com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, 
         com.ibm.itim.dataservices.model.DistinguishedName actor
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException, 
               com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        java.util.Collection result = null;
        try
        {
            // Index 3 is passed here and again to postInvoke in the finally block.
            result = ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 3, s)).getDelegateList(authenticationObject, actor);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Pairs with the index 3 preInvoke; putDeployedSupport in the inner finally runs
                // whether or not this throws.
                container.postInvoke(this, 3, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Declares a narrower throws clause than the other methods, so only AuthorizationException and
     * ApplicationException get checked-exception blocks. Anything else the bean raises goes to the
     * Throwable block and arrives as a RemoteException. The call runs under index 4.
     */
    public java.util.Collection getSystemUserByPersonDN
        (com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, 
         com.ibm.itim.dataservices.model.DistinguishedName peronDN
        )
        throws com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.apps.ApplicationException, 
               java.rmi.RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();

        java.util.Collection result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 4, s)).getSystemUserByPersonDN(authenticationObject, peronDN);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // The checked types are caught before RemoteException here, unlike in the other
            // methods. Since the other methods compile with the opposite order, none of these
            // types subclasses another, so the order changes no outcome.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Matches the index 4 passed to preInvoke.
                container.postInvoke(this, 4, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Adds a delegate for the acted-on person under index 5 and passes the locale through
     * unchanged. Being void, it keeps no result variable, and the support object is still returned
     * in the nested finally.
     */
    public void addDelegate
        (com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, 
         com.ibm.itim.dataservices.model.DistinguishedName actingOnPersonDN, 
         com.ibm.itim.dataservices.model.system.Delegate delegate, 
         java.util.Locale locale
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException, 
               com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        try
        {
            ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 5, s)).addDelegate(authenticationObject, actingOnPersonDN, delegate, locale);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Uses index 5 to close the call opened for addDelegate.
                container.postInvoke(this, 5, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

    }

    /**
     * Passes the old and new delegates to the bean in that order under index 6. The wrapper does
     * not compare or check them.
     */
    public void modifyDelegate
        (com.ibm.itim.apps.ejb.home.AuthenticationObject someValidAuthenticationObject, 
         com.ibm.itim.dataservices.model.DistinguishedName actingOnPersonDN, 
         com.ibm.itim.dataservices.model.system.Delegate oldDelegate, 
         com.ibm.itim.dataservices.model.system.Delegate newDelegate
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException, 
               com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        try
        {
            ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 6, s)).modifyDelegate(someValidAuthenticationObject, actingOnPersonDN, oldDelegate, newDelegate);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Uses index 6 to match the modifyDelegate preInvoke call.
                container.postInvoke(this, 6, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

    }

    /**
     * Removes the given delegate for the acted-on person under index 7, with the same checked
     * exceptions as addDelegate and modifyDelegate.
     */
    public void removeDelegate
        (com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, 
         com.ibm.itim.dataservices.model.DistinguishedName actingOnPersonDN, 
         com.ibm.itim.dataservices.model.system.Delegate delegateToDelete
        )
        throws java.rmi.RemoteException, 
               com.ibm.itim.apps.exception.AppProcessingException, 
               com.ibm.itim.apps.AuthorizationException, 
               com.ibm.itim.authorization.EnroleAuthorizationException, 
               com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();

        try
        {
            ((com.ibm.itim.apps.ejb.user.DelegationManagerBean)container.preInvoke(this, 7, s)).removeDelegate(authenticationObject, actingOnPersonDN, delegateToDelete);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Index 7 is the highest used in this wrapper; the inner finally returns the
                // support object after this call.
                container.postInvoke(this, 7, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

    }

}
