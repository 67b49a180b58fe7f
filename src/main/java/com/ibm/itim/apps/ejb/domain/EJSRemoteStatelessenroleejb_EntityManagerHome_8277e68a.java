/*
 * Exposes the EntityManager operations remotely by forwarding each call to the EntityManagerBean
 * instance that the inherited container hands out, with every method following the same container
 * protocol. A method borrows an EJSDeployedSupport, calls preInvoke with a fixed method index from
 * 0 to 26 to obtain the bean, and calls the bean method of the same name with the caller's
 * arguments unchanged. On every exit from that try block it calls postInvoke with the same index
 * and then hands the support object back. Exceptions named in a method's throws clause, other than
 * RemoteException, are recorded with setCheckedException and rethrown as is. Any other Throwable
 * is recorded with setUncheckedException and rethrown wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.domain;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Holds no business logic of its own: every result and side effect comes from the bean returned by
 * preInvoke. The container field used throughout is inherited from EJSWrapper, not declared here.
 */
public class EJSRemoteStatelessenroleejb_EntityManagerHome_8277e68a extends EJSWrapper implements EntityManager
{
    /**
     * Adds nothing to the EJSWrapper setup and does not set the container reference, yet every
     * method below dereferences that reference.
     */
    public EJSRemoteStatelessenroleejb_EntityManagerHome_8277e68a() throws RemoteException
    {
        super();
    }

    /* 
     * Obtains the deployed support object from the container.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        // Each call hands out one support object that carries the exception record for a single
        // invocation. Every method in this class pairs it with exactly one putDeployedSupport call
        // in a finally block.
        return container.getEJSDeployedSupport(this);
    }

    /* 
     * Returns the deployed support object to the container.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        // Called only after postInvoke has run. No method here uses s again after passing it back.
        container.putEJSDeployedSupport(s);
    }

    /**
     * Implementation of the isDataExist method from the ejb-jar interfaces.
     *
     * @see EntityManager#isDataExist
     */
    public boolean isDataExist(AuthenticationObject aoUser, String name)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, RemoteException
    {
        // Borrowed before the try, so a failure here propagates unchanged, without the
        // RemoteException wrapping and without postInvoke or putDeployedSupport being run.
        EJSDeployedSupport s = getDeployedSupport();
        // Java's definite-assignment rule needs a value here because the return statement comes
        // after the whole try statement rather than inside it.
        boolean result = false;
        try
        {
            // Index 0 names isDataExist to the container, and preInvoke returns the bean instance
            // to call. The cast sits inside the try, so a ClassCastException would reach the
            // Throwable handler and leave as a RemoteException. The boolean the bean returns
            // becomes result.
            result = ((EntityManagerBean)container.preInvoke(this, 0, s)).isDataExist(aoUser, name);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            // The record is placed on s before rethrowing, and s is what postInvoke receives in
            // the finally block. The caller still gets the very same exception object, not a
            // wrapper.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            // Catch clauses are matched top-down, so an exception that is also an
            // AppProcessingException has already been taken by the clause above. Either way the
            // handling is identical: record as checked, rethrow.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            // Everything not matched above, including RuntimeException and Error, lands here. It
            // is recorded as unchecked and rethrown as a RemoteException that keeps the original
            // throwable as its cause, so the remote caller can still inspect it.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // Runs on every exit from the try, normal or exceptional, and uses the same index 0
            // that preInvoke received. If postInvoke itself throws, Java replaces whatever
            // exception was propagating from the try or a catch block with that new one.
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                // The nested finally returns the support object even when postInvoke throws.
                // Without it, such a failure would leave the borrowed object never handed back to
                // the container.
                putDeployedSupport(s);
            }
        }

        // Reached only after postInvoke and putDeployedSupport have both completed.
        return result;
    }

    /**
     * Implementation of the getDetails method from the ejb-jar interfaces.
     *
     * @see EntityManager#getDetails
     */
    public com.ibm.itim.dataservices.model.ObjectProfile getDetails(AuthenticationObject aoUser, String enroleName)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.dataservices.model.ObjectProfile result = null;
        try
        {
            // Index 1 ties this call to getDetails. The same literal 1 appears in the postInvoke
            // call below, and the two must change together if the methods are ever renumbered.
            result = ((EntityManagerBean)container.preInvoke(this, 1, s)).getDetails(aoUser, enroleName);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // Here AuthorizationException is tested before AppProcessingException and
            // ApplicationException. Only the first matching clause runs, but every checked clause
            // does the same record-and-rethrow, so the order changes which clause runs, not the
            // outcome.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
            // Same conversion as in isDataExist: an unexpected failure in getDetails reaches the
            // caller as a RemoteException carrying the original as its cause.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Must repeat index 1 from preInvoke so the container closes the same method it
                // opened.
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
     * Implementation of the getObjectProfileByCustomClass method from the ejb-jar interfaces.
     *
     * @see EntityManager#getObjectProfileByCustomClass
     */
    public com.ibm.itim.dataservices.model.ObjectProfile getObjectProfileByCustomClass(AuthenticationObject aoUser, String customClassName)
        throws com.ibm.itim.apps.ApplicationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.dataservices.model.ObjectProfile result = null;
        try
        {
            // Index 2. ApplicationException is the only checked type this method forwards, so
            // AuthorizationException gets no clause of its own. It would reach the
            // ApplicationException clause only if it were a subclass of that type; otherwise it
            // would be wrapped as unchecked.
            result = ((EntityManagerBean)container.preInvoke(this, 2, s)).getObjectProfileByCustomClass(aoUser, customClassName);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            // Recorded as checked and rethrown unchanged, so a caller gets back the bean's own
            // ApplicationException rather than a RemoteException.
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
                // Index 2 again, matching preInvoke above.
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
     * Implementation of the getRuleSpec method from the ejb-jar interfaces.
     *
     * @see EntityManager#getRuleSpec
     */
    public com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec getRuleSpec(AuthenticationObject aoUser, String enroleType, String category, long ruleId)
        throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec result = null;
        try
        {
            // Index 3. ruleId is a primitive long, so it cannot be null. The three String
            // arguments are forwarded without any check, so any null handling happens in the bean.
            result = ((EntityManagerBean)container.preInvoke(this, 3, s)).getRuleSpec(aoUser, enroleType, category, ruleId);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // AuthorizationException is listed first and ApplicationException second, so an
            // exception that is both is handled by this clause. Both clauses record it as checked
            // and rethrow it.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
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
                // Index 3, paired with the preInvoke call for getRuleSpec.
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
     * Implementation of the getAllAttributes method from the ejb-jar interfaces.
     *
     * @see EntityManager#getAllAttributes
     */
    public Collection getAllAttributes(AuthenticationObject aoUser, String enroleTypeName)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 4 selects getAllAttributes. The Collection the bean returns is passed back as
            // the result without any change in this wrapper.
            result = ((EntityManagerBean)container.preInvoke(this, 4, s)).getAllAttributes(aoUser, enroleTypeName);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // This clause and the two after it record and rethrow in the same way. Together they
            // cover every checked type in the throws clause apart from RemoteException.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 4, matching preInvoke.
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
     * Implementation of the getAllCategory method from the ejb-jar interfaces.
     *
     * @see EntityManager#getAllCategory
     */
    public Collection getAllCategory(AuthenticationObject aoUser)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 5. getAllCategory takes only the authentication object, and that object is
            // forwarded exactly as received.
            result = ((EntityManagerBean)container.preInvoke(this, 5, s)).getAllCategory(aoUser);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 5, the same value given to preInvoke for getAllCategory.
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
     * Implementation of the getAllEntity method from the ejb-jar interfaces.
     *
     * @see EntityManager#getAllEntity
     */
    public Collection getAllEntity(AuthenticationObject aoUser)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 6 for getAllEntity. Like the other single-argument queries, the only input
            // passed through is aoUser.
            result = ((EntityManagerBean)container.preInvoke(this, 6, s)).getAllEntity(aoUser);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 6. The nested finally below still returns s if this call fails.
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
     * Implementation of the getAllServiceProfileNames method from the ejb-jar interfaces.
     *
     * @see EntityManager#getAllServiceProfileNames
     */
    public Collection getAllServiceProfileNames(AuthenticationObject aoUser)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 7. Only AuthorizationException and ApplicationException are declared here, so
            // an AppProcessingException from the bean is matched only if it is an
            // ApplicationException subtype. Otherwise it falls to the Throwable clause and is
            // wrapped.
            result = ((EntityManagerBean)container.preInvoke(this, 7, s)).getAllServiceProfileNames(aoUser);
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
                // Index 7, paired with the preInvoke for getAllServiceProfileNames.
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
     * Implementation of the getAttributesForProfile method from the ejb-jar interfaces.
     *
     * @see EntityManager#getAttributesForProfile
     */
    public Collection getAttributesForProfile(AuthenticationObject ao, String profile)
        throws RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 8. The parameters are named ao and profile here rather than aoUser, but they
            // are forwarded in the same positions to the bean's getAttributesForProfile.
            result = ((EntityManagerBean)container.preInvoke(this, 8, s)).getAttributesForProfile(ao, profile);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            // ApplicationException is tested before AppProcessingException in this method. If
            // AppProcessingException were a subclass of ApplicationException, the later clause
            // could not be reached, since Java rejects a catch clause that an earlier one fully
            // covers. Both clauses record the exception as checked and rethrow it.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 8, matching preInvoke.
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
     * Implementation of the getCustomClasses method from the ejb-jar interfaces.
     *
     * @see EntityManager#getCustomClasses
     */
    public Collection getCustomClasses(AuthenticationObject aoUser)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 9 selects getCustomClasses. The returned Collection becomes result once the
            // bean call completes.
            result = ((EntityManagerBean)container.preInvoke(this, 9, s)).getCustomClasses(aoUser);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 9, paired with preInvoke above.
                container.postInvoke(this, 9, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the getEnroleAttributes method from the ejb-jar interfaces.
     *
     * @see EntityManager#getEnroleAttributes
     */
    public Collection getEnroleAttributes(AuthenticationObject aoUser, String enroleTypeName)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 10 for getEnroleAttributes. The enroleTypeName String is passed through
            // unchanged; an empty or null name is left for the bean to handle.
            result = ((EntityManagerBean)container.preInvoke(this, 10, s)).getEnroleAttributes(aoUser, enroleTypeName);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 10, matching preInvoke.
                container.postInvoke(this, 10, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the getObjectProfilesByCategory method from the ejb-jar interfaces.
     *
     * @see EntityManager#getObjectProfilesByCategory
     */
    public Collection getObjectProfilesByCategory(AuthenticationObject aoUser, String categoryName)
        throws com.ibm.itim.apps.ApplicationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 11. Only ApplicationException is forwarded as checked, the same shape as
            // getObjectProfileByCustomClass at index 2.
            result = ((EntityManagerBean)container.preInvoke(this, 11, s)).getObjectProfilesByCategory(aoUser, categoryName);
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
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
                // Index 11, the value given to preInvoke for getObjectProfilesByCategory.
                container.postInvoke(this, 11, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the getOperations method from the ejb-jar interfaces.
     *
     * @see EntityManager#getOperations
     */
    public Collection getOperations(AuthenticationObject aoUser, String profileName, String accountProfileName)
        throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 12. The two profile names are forwarded in declared order, profileName then
            // accountProfileName, so swapping arguments at a call site changes which profile the
            // bean receives.
            result = ((EntityManagerBean)container.preInvoke(this, 12, s)).getOperations(aoUser, profileName, accountProfileName);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // Record-and-rethrow for AuthorizationException. The ApplicationException clause below
            // handles its type in the same way.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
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
                // Index 12, matching preInvoke.
                container.postInvoke(this, 12, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the getRdnAttributes method from the ejb-jar interfaces.
     *
     * @see EntityManager#getRdnAttributes
     */
    public Collection getRdnAttributes(AuthenticationObject aoUser, String entityTypeName, String enroleType)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 13 for getRdnAttributes. entityTypeName and enroleType are forwarded in that
            // order.
            result = ((EntityManagerBean)container.preInvoke(this, 13, s)).getRdnAttributes(aoUser, entityTypeName, enroleType);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 13, matching preInvoke.
                container.postInvoke(this, 13, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the getRules method from the ejb-jar interfaces.
     *
     * @see EntityManager#getRules
     */
    public Collection getRules(AuthenticationObject aoUser, String enroleTypeName, String serviceProfileName)
        throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 14 selects getRules. Its two String arguments mirror those of addRule,
            // modifyRule and removeRules, which take the same enroleTypeName and
            // serviceProfileName pair.
            result = ((EntityManagerBean)container.preInvoke(this, 14, s)).getRules(aoUser, enroleTypeName, serviceProfileName);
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
                // Index 14, paired with the preInvoke for getRules.
                container.postInvoke(this, 14, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the getServiceProfileNames method from the ejb-jar interfaces.
     *
     * @see EntityManager#getServiceProfileNames
     */
    public Collection getServiceProfileNames(AuthenticationObject aoUser)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try
        {
            // Index 15 for getServiceProfileNames. The result type and exception handling are the
            // same as getAllServiceProfileNames at index 7, except that AppProcessingException is
            // also declared here.
            result = ((EntityManagerBean)container.preInvoke(this, 15, s)).getServiceProfileNames(aoUser);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 15, matching preInvoke.
                container.postInvoke(this, 15, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the isValidMapping method from the ejb-jar interfaces.
     *
     * @see EntityManager#isValidMapping
     */
    public java.util.Vector isValidMapping(AuthenticationObject ao, java.util.Map mappingSpec)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Vector result = null;
        try
        {
            // Index 16. isValidMapping returns a Vector rather than a Collection, and the bean's
            // Vector is passed back as is. The mappingSpec Map is forwarded without inspection.
            result = ((EntityManagerBean)container.preInvoke(this, 16, s)).isValidMapping(ao, mappingSpec);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            // The declared order is AppProcessingException then ApplicationException, as in
            // isDataExist. Both record the exception as checked and rethrow it.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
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
                // Index 16 is the last index used by a method that returns a value. Indices 17 to
                // 26 belong to void methods.
                container.postInvoke(this, 16, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Implementation of the addEntity method from the ejb-jar interfaces.
     *
     * @see EntityManager#addEntity
     */
    public void addEntity(AuthenticationObject aoUser, com.ibm.itim.dataservices.model.ObjectProfile entityProfile)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Void methods skip the result variable, so the bean call below is a plain statement and
        // the method ends right after the finally block runs.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 17, s)).addEntity(aoUser, entityProfile);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // Checked failures from addEntity reach the caller unchanged after being recorded.
            // Nothing is returned on any path.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 17, matching the preInvoke call for addEntity inside the try.
                container.postInvoke(this, 17, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the addOperation method from the ejb-jar interfaces.
     *
     * @see EntityManager#addOperation
     */
    public void addOperation(AuthenticationObject aoUser, com.ibm.itim.dataservices.model.ObjectProfileOperation operation, String profileName, String accountProfileName)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, RemoteException
    {
        // Index 18 is used for addOperation. The operation object and both profile names are
        // forwarded in the order the interface declares them.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 18, s)).addOperation(aoUser, operation, profileName, accountProfileName);
        }
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
        {
            // The three checked types are listed in this method's throws order. Each is recorded
            // and rethrown with the same effect.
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
                // Index 18, matching preInvoke.
                container.postInvoke(this, 18, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the addRule method from the ejb-jar interfaces.
     *
     * @see EntityManager#addRule
     */
    public void addRule(AuthenticationObject aoUser, String enroleTypeName, String serviceProfileName, com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec ruleSpec)
        throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, RemoteException
    {
        // Index 19 selects addRule. The LifecycleRuleSpec comes last, after the enroleTypeName and
        // serviceProfileName pair that getRules also takes.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 19, s)).addRule(aoUser, enroleTypeName, serviceProfileName, ruleSpec);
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
                // Index 19, paired with preInvoke for addRule.
                container.postInvoke(this, 19, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the evaluateRules method from the ejb-jar interfaces.
     *
     * @see EntityManager#evaluateRules
     */
    public void evaluateRules(AuthenticationObject aoUser, String enroleTypeName, String serviceProfileName, Collection objectIds)
        throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, RemoteException
    {
        // Index 20 selects evaluateRules. The objectIds Collection is handed to the bean without
        // any check, so an empty or null collection reaches the bean as is.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 20, s)).evaluateRules(aoUser, enroleTypeName, serviceProfileName, objectIds);
        }
        catch (com.ibm.itim.apps.AuthorizationException ex)
        {
            // Recorded as checked and rethrown. The remote caller sees the AuthorizationException
            // itself.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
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
                // Index 20, matching preInvoke.
                container.postInvoke(this, 20, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the modifyEntity method from the ejb-jar interfaces.
     *
     * @see EntityManager#modifyEntity
     */
    public void modifyEntity(AuthenticationObject aoUser, com.ibm.itim.dataservices.model.ObjectProfile entityProfile)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Index 21 for modifyEntity, with the same argument types and exception set as addEntity
        // at index 17.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 21, s)).modifyEntity(aoUser, entityProfile);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
            // Any unexpected failure while modifying is recorded as unchecked and rethrown as a
            // RemoteException whose cause is the original throwable.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Index 21, matching preInvoke.
                container.postInvoke(this, 21, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the modifyOperation method from the ejb-jar interfaces.
     *
     * @see EntityManager#modifyOperation
     */
    public void modifyOperation(AuthenticationObject aoUser, com.ibm.itim.dataservices.model.ObjectProfileOperation operation, String profileName, String accountProfileName)
        throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, RemoteException
    {
        // Index 22 for modifyOperation, with the same argument order as addOperation at index 18.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 22, s)).modifyOperation(aoUser, operation, profileName, accountProfileName);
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
                // Index 22, matching preInvoke.
                container.postInvoke(this, 22, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the modifyRule method from the ejb-jar interfaces.
     *
     * @see EntityManager#modifyRule
     */
    public void modifyRule(AuthenticationObject aoUser, String enroleTypeName, String serviceProfileName, com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec ruleSpec)
        throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, RemoteException
    {
        // Index 23 for modifyRule, with the same argument order as addRule at index 19.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 23, s)).modifyRule(aoUser, enroleTypeName, serviceProfileName, ruleSpec);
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
                // Index 23, matching preInvoke.
                container.postInvoke(this, 23, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the removeEntity method from the ejb-jar interfaces.
     *
     * @see EntityManager#removeEntity
     */
    public void removeEntity(AuthenticationObject aoUser, String enroleName)
        throws RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException
    {
        // Index 24 for removeEntity. The entity is identified by the enroleName String alone, the
        // same key getDetails takes at index 1.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 24, s)).removeEntity(aoUser, enroleName);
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
        catch (com.ibm.itim.apps.exception.AppProcessingException ex)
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
                // Index 24, matching preInvoke.
                container.postInvoke(this, 24, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the removeOperation method from the ejb-jar interfaces.
     *
     * @see EntityManager#removeOperation
     */
    public void removeOperation(AuthenticationObject aoUser, String profileName, String accountProfileName, String operation)
        throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, RemoteException
    {
        // Index 25 for removeOperation. Unlike add and modify, the operation is named by a String
        // and comes last, after the two profile names.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 25, s)).removeOperation(aoUser, profileName, accountProfileName, operation);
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
                // Index 25, matching preInvoke.
                container.postInvoke(this, 25, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Implementation of the removeRules method from the ejb-jar interfaces.
     *
     * @see EntityManager#removeRules
     */
    public void removeRules(AuthenticationObject aoUser, String enroleType, String serviceProfileName, Collection ruleNames)
        throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, RemoteException
    {
        // Index 26 is the highest index in this class. The numbering 0 through 26 gives one index
        // to each of the 27 methods that forward to the bean.
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            ((EntityManagerBean)container.preInvoke(this, 26, s)).removeRules(aoUser, enroleType, serviceProfileName, ruleNames);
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
                // Index 26, paired with preInvoke for removeRules. The nested finally below
                // returns s even if this call throws.
                container.postInvoke(this, 26, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }
}
