/*
 * Client-facing object for form-designer operations. Each of its ten business methods forwards its
 * arguments to a FormManagerBean obtained through the EJB container; nine return the bean's String
 * result and removeFormTemplate returns nothing. Per call it borrows an EJSDeployedSupport via
 * getDeployedSupport and passes it to preInvoke with a fixed method index, from 0 for
 * fetchFormTemplate up to 9 for removeFormTemplate. After the bean call it calls postInvoke with
 * that same index and gives the support object back through putDeployedSupport. Declared
 * application exceptions are marked checked and rethrown as they are; any other throwable is
 * marked unchecked and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;

import java.util.Locale;

public class EJSRemoteStatelessenroleejb_FormManagerHome_815baec2 extends com.ibm.ejs.container.EJSWrapper implements FormManager
{
    public EJSRemoteStatelessenroleejb_FormManagerHome_815baec2()
        throws java.rmi.RemoteException
    {
    }

    /**
     * The business methods below borrow their support object through this helper and return it
     * through putDeployedSupport, so borrowing and returning stay in one place.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport()
    {
        return (com.ibm.ejs.container.EJSDeployedSupport) container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    /**
     * Index 0. The authentication object, template name and locale pass straight to the bean; this
     * wrapper does no checking of its own, so a null argument reaches the bean as null.
     */
    public String fetchFormTemplate(AuthenticationObject authObject, String name, Locale locale)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        // Taken before the try block so the finally block can hand it to postInvoke and
        // putDeployedSupport on any exit from the try.
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            // preInvoke is given index 0 and returns the bean instance, which is cast to
            // FormManagerBean before the business call.
            result = ((FormManagerBean) container.preInvoke(this, 0, s)).fetchFormTemplate(authObject, name, locale);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            // Each of the three declared application exceptions is marked with setCheckedException
            // and rethrown as the same object, so a caller can catch it by type. Listing these
            // branches ahead of Throwable keeps them out of the wrapping branch below.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            // Anything not caught above, such as an IllegalStateException from the bean, is marked
            // unchecked and reaches the caller only as the cause of a new RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // postInvoke gets the same index 0 as preInvoke. The inner finally returns the support
            // object even if postInvoke throws, and in that case the exception from postInvoke
            // replaces any exception already on its way out.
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
     * Index 1; the extra attribute argument goes to the bean along with the name and locale, and
     * exception handling matches fetchFormTemplate.
     */
    public String getAttributeSchemaNodes(AuthenticationObject authObject, String name, Locale locale, String attribute)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 1, s)).getAttributeSchemaNodes(authObject, name, locale, attribute);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 2; takes only the authentication object. AuthorizationException is not declared, so it
     * has no branch here; if one reached this wrapper it would fall to the Throwable branch and
     * arrive as a RemoteException.
     */
    public String getCategoryNodes(AuthenticationObject authObject)
        throws java.rmi.RemoteException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 2, s)).getCategoryNodes(authObject);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 3; passes a name and a value, with the same three checked exceptions as
     * fetchFormTemplate.
     */
    public String getCustomClassNodes(AuthenticationObject authObject, String name, String value)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 3, s)).getCustomClassNodes(authObject, name, value);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 4. Like getCategoryNodes it declares no AuthorizationException, so only
     * AppProcessingException and ApplicationException keep their type for the caller.
     */
    public String getFormTemplate(AuthenticationObject authObject, String name, Locale locale)
        throws java.rmi.RemoteException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 4, s)).getFormTemplate(authObject, name, locale);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 5; same arguments and exception handling as fetchFormTemplate, returning whatever
     * string the bean's getFormTemplateURI gives.
     */
    public String getFormTemplateURI(AuthenticationObject authObject, String name, Locale locale)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 5, s)).getFormTemplateURI(authObject, name, locale);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 6; takes no template name, only the authentication object and locale.
     */
    public String getFormTree(AuthenticationObject authObject, Locale locale)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 6, s)).getFormTree(authObject, locale);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 7; same arguments and exceptions as fetchFormTemplate.
     */
    public String resetFormTemplate(AuthenticationObject authObject, String name, Locale locale)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 7, s)).resetFormTemplate(authObject, name, locale);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 8; the third argument is a template string rather than a locale, and the bean's String
     * result is passed back as is.
     */
    public String saveFormTemplate(AuthenticationObject authObject, String name, String template)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        String result = null;
        try
        {
            result = ((FormManagerBean) container.preInvoke(this, 8, s)).saveFormTemplate(authObject, name, template);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
     * Index 9, the only void business method here. There is no result variable, so after a
     * successful bean call the method simply completes once the finally block has run.
     */
    public void removeFormTemplate(AuthenticationObject authObject, String name)
        throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) getDeployedSupport();
        try
        {
            ((FormManagerBean) container.preInvoke(this, 9, s)).removeFormTemplate(authObject, name);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (AppProcessingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (ApplicationException ex)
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
                // As in every method above, the index given to postInvoke equals the one given to
                // preInvoke.
                container.postInvoke(this, 9, s);
            }
            finally
            {
                putDeployedSupport(s);
            }

        }
    }
}
