/*
 * Forwards every form operation to a FormBean supplied by the container. Each method borrows an
 * EJSDeployedSupport through getDeployedSupport, casts the result of container.preInvoke to
 * FormBean, and passes its arguments to the bean method of the same name unchanged. In a finally
 * block it calls postInvoke and then putDeployedSupport. The integer given to preInvoke and
 * postInvoke runs from 0 to 13 in declaration order, and each method uses one value for both
 * calls. Checked application exceptions are recorded with setCheckedException and rethrown as is;
 * anything not caught earlier is recorded with setUncheckedException and wrapped in a
 * RemoteException that keeps it as the cause.
 */
package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class EJSRemoteStatelessenroleejb_FormHome_0c42882d
   extends com.ibm.ejs.container.EJSWrapper
   implements Form
{

   public EJSRemoteStatelessenroleejb_FormHome_0c42882d() throws java.rmi.RemoteException {}

   /**
    * Each method below calls this helper to borrow its per-call record and returns the record
    * through putDeployedSupport inside a nested finally, so the record goes back even when
    * postInvoke throws.
    */
   public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport()
   {
      return container.getEJSDeployedSupport(this);
   }

   public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s)
   {
      container.putEJSDeployedSupport(s);
   }





    /**
     * Uses index 0 and takes the data as a ready DirectoryObject. AuthorizationException and
     * ApplicationException are the checked types passed through unchanged. A RemoteException from
     * the bean is recorded as unchecked rather than checked.
     */
    public DirectoryObject updateDirectoryObject(AuthenticationObject authData, DistinguishedName formDN, DirectoryObject data, Collection fieldPrivileges, Map options) throws AuthorizationException, java.rmi.RemoteException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();

        com.ibm.itim.dataservices.model.DirectoryObject result = null;

        try
        { 
            // The cast is inside the try, so a ClassCastException from an unexpected bean type
            // falls to the Throwable branch and reaches the caller as a RemoteException.
            FormBean beanRef = (FormBean) container.preInvoke(this, 0, s);
            result = beanRef.updateDirectoryObject(authData, formDN, data, fieldPrivileges, options);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            // Wrapping keeps the method within its throws clause; the caller can reach the bean's
            // original throwable through getCause.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The nested finally makes putDeployedSupport run even if postInvoke throws, so the
            // record borrowed at the top is always handed back.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }return result;

         } 

    /**
     * Uses index 1 and differs from the index 0 overload only in the type of the third parameter.
     * Because of this, a call passing a literal null there is ambiguous at compile time and needs
     * a cast to DirectoryObject or String.
     */
    public DirectoryObject updateDirectoryObject(AuthenticationObject authData, DistinguishedName formDN, String formTemplate, Collection fieldPrivileges, Map options) throws AuthorizationException, java.rmi.RemoteException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();

        com.ibm.itim.dataservices.model.DirectoryObject result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 1, s);
            result = beanRef.updateDirectoryObject(authData, formDN, formTemplate, fieldPrivileges, options);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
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
            try {
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }return result;

         } 

    /**
     * Uses index 2 and returns a String built by the bean. RemoteException is caught first, then
     * AuthorizationException, AppProcessingException and ApplicationException, each recorded as
     * checked and rethrown unchanged.
     */
    public String assembleForm(AuthenticationObject authData, Map fieldPrivileges, Map screenProperties, String formTemplate, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        String result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 2, s);
            result = beanRef.assembleForm(authData, fieldPrivileges, screenProperties, formTemplate, locale);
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
            try {
                container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 3. The three assembleForm overloads take five, six and three parameters, so the
     * argument count alone picks the one called. This one adds searchFilterMetadata ahead of the
     * template.
     */
    public String assembleForm(AuthenticationObject authData, Map formFieldPrivileges, Map formFieldMetadata, Map searchFilterMetadata, String formTemplate, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        String result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 3, s);
            result = beanRef.assembleForm(authData, formFieldPrivileges, formFieldMetadata, searchFilterMetadata, formTemplate, locale);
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
            try {
                container.postInvoke(this, 3, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 4. The five-argument assembleRFIForm has the same exception handling as
     * assembleForm and returns the bean's String.
     */
    public String assembleRFIForm(AuthenticationObject authData, DirectoryObject formData, Map fieldPrivileges, Map screenProperties, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        String result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 4, s);
            result = beanRef.assembleRFIForm(authData, formData, fieldPrivileges, screenProperties, locale);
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
            try {
                container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 5. The useFormTemplateInRFIFilter flag is passed to the bean untouched, and this
     * is the only difference from the index 4 overload.
     */
    public String assembleRFIForm(AuthenticationObject authData, DirectoryObject formData, Map fieldPrivileges, Map screenProperties, Locale locale, boolean useFormTemplateInRFIFilter) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        String result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 5, s);
            result = beanRef.assembleRFIForm(authData, formData, fieldPrivileges, screenProperties, locale, useFormTemplateInRFIFilter);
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
            try {
                container.postInvoke(this, 5, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 6. selectedTabIndex is forwarded without any range check, so negative or
     * out-of-range values reach the bean as given.
     */
    public String switchTabs(AuthenticationObject authData,Map formData,Map tabFields,int selectedTabIndex, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        String result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 6, s);
            result = beanRef.switchTabs(authData,formData,tabFields,selectedTabIndex, locale);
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
            try {
                container.postInvoke(this, 6, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 7 and returns the bean's Collection. Its catch order is AuthorizationException,
     * RemoteException, ApplicationException, with no AppProcessingException branch, matching its
     * throws clause.
     */
    public java.util.Collection getFormDataChanges(AuthenticationObject authData, com.ibm.itim.dataservices.model.DistinguishedName existingDN, String formTemplate, java.util.Collection formFieldPrivileges, Map formData) throws AuthorizationException, java.rmi.RemoteException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();

        java.util.Collection result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 7, s);
            result = beanRef.getFormDataChanges(authData, existingDN, formTemplate, formFieldPrivileges, formData);
        }
        catch (AuthorizationException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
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
            try {
                container.postInvoke(this, 7, s);
            } finally {
                putDeployedSupport(s);
            }
        }return result;

         } 

    /**
     * Uses index 8 and returns the bean's Collection for the given template. It has the same
     * four-way exception handling as assembleForm.
     */
    public java.util.Collection getFormFieldNames(AuthenticationObject authData, String formTemplate) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 8, s);
            result = beanRef.getFormFieldNames(authData, formTemplate);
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
            try {
                container.postInvoke(this, 8, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 9. This is the three-parameter assembleForm, and unlike the other two overloads
     * it returns a Map instead of a String.
     */
    public Map assembleForm(AuthenticationObject authData, Map fieldProperties, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        Map result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 9, s);
            result = beanRef.assembleForm(authData, fieldProperties, locale);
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
            try {
                container.postInvoke(this, 9, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 10 and returns the bean's Map for the template in the given locale. It has the
     * same exception handling as getFormFieldNames.
     */
    public java.util.Map getFormFieldNamesAndLabels(AuthenticationObject authData, String formTemplate, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Map result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 10, s);
            result = beanRef.getFormFieldNamesAndLabels(authData, formTemplate, locale);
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
            try {
                container.postInvoke(this, 10, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 11. Although ApplicationException is declared, this method has no branch for it.
     * Any exception that matches neither the AuthorizationException nor the AppProcessingException
     * branch goes to the Throwable branch and is wrapped in a RemoteException.
     */
    public java.util.Map getSearchFilterResults(AuthenticationObject authData, Map formData) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();

        java.util.Map result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 11, s);
            result = beanRef.getSearchFilterResults(authData, formData);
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
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 11, s);
            } finally {
                putDeployedSupport(s);
            }
        }return result;

         } 

    /**
     * Uses index 12 and declares no AppProcessingException. Only AuthorizationException and
     * ApplicationException pass through unchanged.
     */
    public Map resolveSupportingDataLabels(AuthenticationObject authData, String key, Map contextInfo, String formExtension, Locale locale) throws java.rmi.RemoteException, ApplicationException, AuthorizationException { 
        EJSDeployedSupport s = getDeployedSupport();
        Map result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 12, s);
            result = beanRef.resolveSupportingDataLabels(authData, key, contextInfo, formExtension, locale);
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
            try {
                container.postInvoke(this, 12, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 13, the highest index in this class. formData and dirtyCheckMap are forwarded as
     * given, and the bean's Map is returned.
     */
    public Map validateFormData(AuthenticationObject authData, String formTemplate, Map formData, Map dirtyCheckMap, Locale locale) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException { 
        EJSDeployedSupport s = getDeployedSupport();
        Map result = null;

        try
        { 
            FormBean beanRef = (FormBean) container.preInvoke(this, 13, s);
            result = beanRef.validateFormData(authData, formTemplate, formData, dirtyCheckMap, locale);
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
            try {
                container.postInvoke(this, 13, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result; } 

}
