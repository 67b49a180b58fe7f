/*
 * Exposes the ACI manager operations to remote callers by forwarding each call to an
 * ACIManagerBean that the container supplies. Every business method follows one sequence: it
 * borrows an EJSDeployedSupport from the inherited container, calls preInvoke with its own index
 * to get the bean instance, and calls the matching bean method with the arguments unchanged. It
 * then records any exception on the support object, calls postInvoke with the same index, and
 * finally hands the support object back. That support object is per-call state shared by
 * preInvoke, the catch blocks and postInvoke.
 */
package com.ibm.itim.apps.ejb.organization;

public class EJSRemoteStatelessenroleejb_ACIManagerHome_e76b691b extends com.ibm.ejs.container.EJSWrapper implements com.ibm.itim.apps.ejb.organization.ACIManager
{
    public EJSRemoteStatelessenroleejb_ACIManagerHome_e76b691b()
        throws java.rmi.RemoteException
    {
    }

    /**
     * Borrows the per-call support object from the inherited container field; every business
     * method here pairs this call with putDeployedSupport in a finally block, so the object goes
     * back even when the call fails.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns a support object to the container; each business method calls it once per borrowed
     * object, and only after postInvoke has run for that call.
     */
    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    /**
     * Forwards to the bean's isSystemAdmin under index 0 and returns its answer; result starts as
     * false, so false is what comes back if the bean call never assigns it and no exception
     * propagates.
     */
    public boolean isSystemAdmin(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        boolean result = false;
        try
        {
            // preInvoke returns the bean instance for this call, cast to ACIManagerBean; the index
            // passed here must be the same one passed to postInvoke below.
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 0, s)).isSystemAdmin($ejb_p1);
        }
        catch (java.rmi.RemoteException ex)
        {
            // A RemoteException is recorded on s as unchecked and not rethrown here, so control
            // goes on into postInvoke with the failure recorded and result still at its default.
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            // ApplicationException is a declared checked exception, so it is recorded as checked
            // and rethrown to the caller unchanged.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            // Any other throwable, such as a RuntimeException or an Error, is recorded as
            // unchecked and wrapped in a RemoteException with the original as its cause, so a
            // failure from the bean call reaches the caller only as one of the declared types.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The nested try lets putDeployedSupport run even if postInvoke throws, so the support
            // object is handed back on every path.
            try
            {
                // postInvoke runs on the normal and on every exceptional path and sees whatever
                // exception the catch blocks recorded on s.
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
     * Forwards under index 1, passing the three arguments through in order; result stays null
     * unless the bean call assigns it.
     */
    public com.ibm.itim.dataservices.model.AccessRight getAccessRight(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2, java.lang.String $ejb_p3)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        // Null is the value returned when a RemoteException is only recorded and postInvoke
        // returns normally.
        com.ibm.itim.dataservices.model.AccessRight result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 1, s)).getAccessRight($ejb_p1, $ejb_p2, $ejb_p3);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 2 with the same handling as isSystemAdmin, except that the default
     * result is null.
     */
    public com.ibm.itim.dataservices.model.DistinguishedName getOrgDN(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.dataservices.model.DistinguishedName result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 2, s)).getOrgDN($ejb_p1, $ejb_p2);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 3; the String returned by the bean is passed back as is.
     */
    public java.lang.String getCategory(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, java.lang.String $ejb_p2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.lang.String result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 3, s)).getCategory($ejb_p1, $ejb_p2);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 4 and also declares AuthorizationException, which is handled as in
     * getAccessRight; the Collection from the bean is returned as given, with no element check
     * here.
     */
    public java.util.Collection getAccessRightList(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 4, s)).getAccessRightList($ejb_p1, $ejb_p2);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Same index 4 as the preInvoke call above.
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
     * Forwards under index 5 with the same two-exception handling as getCategory.
     */
    public java.util.Collection getAllAttributeNames(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, java.lang.String $ejb_p2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 5, s)).getAllAttributeNames($ejb_p1, $ejb_p2);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

        return result;
    }

    /**
     * Forwards under index 6; only the authentication object is passed to the bean.
     */
    public java.util.Collection getAllCategories(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 6, s)).getAllCategories($ejb_p1);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 7, with AuthorizationException rethrown ahead of ApplicationException.
     */
    public java.util.Collection getAuthorizationOwners(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 7, s)).getAuthorizationOwners($ejb_p1, $ejb_p2);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 8; null comes back if the bean call does not assign result.
     */
    public java.util.Collection getCustomClasses(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, java.lang.String $ejb_p2)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 8, s)).getCustomClasses($ejb_p1, $ejb_p2);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 9; with no return value, the caller learns of failure only through a
     * thrown exception.
     */
    public void addAccessRight(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2, com.ibm.itim.dataservices.model.AccessRight $ejb_p3)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 9, s)).addAccessRight($ejb_p1, $ejb_p2, $ejb_p3);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Index 9 must match the preInvoke call so the container closes the same
                // invocation it opened.
                container.postInvoke(this, 9, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards under index 10; the Collection argument is handed to the bean as received.
     */
    public void addAuthorizationOwner(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2, java.util.Collection $ejb_p3)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 10, s)).addAuthorizationOwner($ejb_p1, $ejb_p2, $ejb_p3);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 11; the two AccessRight arguments reach the bean in the order they
     * arrive.
     */
    public void modifyAccessRight(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2, com.ibm.itim.dataservices.model.AccessRight $ejb_p3, com.ibm.itim.dataservices.model.AccessRight $ejb_p4)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 11, s)).modifyAccessRight($ejb_p1, $ejb_p2, $ejb_p3, $ejb_p4);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Forwards under index 12 with the same handling as addAccessRight.
     */
    public void removeAccessRight(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2, java.util.Collection $ejb_p3)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 12, s)).removeAccessRight($ejb_p1, $ejb_p2, $ejb_p3);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Same index 12 as the preInvoke call above.
                container.postInvoke(this, 12, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards under index 13, the highest index used in this class, with AuthorizationException
     * and ApplicationException rethrown as checked.
     */
    public void removeAuthorizationOwner(com.ibm.itim.apps.ejb.home.AuthenticationObject $ejb_p1, com.ibm.itim.dataservices.model.DistinguishedName $ejb_p2, java.util.Collection $ejb_p3)
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((com.ibm.itim.apps.ejb.organization.ACIManagerBean) container.preInvoke(this, 13, s)).removeAuthorizationOwner($ejb_p1, $ejb_p2, $ejb_p3);
        }
        catch (java.rmi.RemoteException ex)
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
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 13, s);
            }
            finally
            {
                // The support object goes back to the container even if postInvoke above throws.
                putDeployedSupport(s);
            }
        }
    }
}
