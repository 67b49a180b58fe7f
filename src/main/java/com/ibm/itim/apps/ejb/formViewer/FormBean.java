package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.formdesigner.FormManager;
import com.ibm.itim.apps.ejb.formdesigner.FormManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.DirectoryObjectEntityFactory;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DataLabelsResolver;
import com.ibm.itim.util.EJBFactory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * <b>Purpose:</b><br>
 * The FormBean Session EJB implements the Form Viewer API.
 * </p>
 */
public class FormBean extends StatelessSessionBeanBase implements FormConstants
{
    /**
     * Assembles an xml form.
     * @param token the authentication object that represents the user.
     * @param formRequest this map parameter contains the form request criteria.
     * @param locale the client's locale.
     * @return an xml form.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public Map assembleForm(AuthenticationObject token, Map formRequest, Locale locale) 
        throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException 
    {
        // Verification sits outside the try so its exceptions reach the caller instead of being
        // logged and turned into an empty response.
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);

        Map response = new HashMap();
        try 
        {
            String operation = (String) formRequest.get("operation");
            // Any operation other than "add", ignoring case, takes the modify path. A missing
            // operation throws NullPointerException, which the catch below logs.
            if (operation.equalsIgnoreCase("add")) 
            {
                response = assembleAddForm(token, formRequest, operation, locale);
            } 
            else 
            {
                response = assembleModifyForm(token, formRequest, operation, locale);
            }
        } 
        catch (Exception e) 
        {
            logError(e);
        }
        // On any failure this is an empty map with no "xmlForm" entry.
        return response;
    }
    
    /**
     * Assembles an xml form from an enRole object.
     * @param token the authentication object that represents the user.
     * @param attributeValues the input attribute value map
     * @param attributePermissions the attribute permissions map
     * @param profileName the object profile name.
     * @param locale the client's locale.
     * @return a DSML form.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public String assembleForm(
        AuthenticationObject token, 
        Map attributeValues,
        Map attributePermissions, 
        String profileName, 
        Locale locale) 
        throws 
            RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);
        
        try 
        {
            // The template is fetched before the null check. A template failure therefore
            // suppresses even the "noAttributeRightsGranted" message, and the method returns null.
            String xmlTemplate = getFormTemplate(token, profileName, locale);

            // The message form is returned only when both maps are null. A single null map is
            // passed on to populateForm as it is.
            if (attributeValues == null && attributePermissions == null) 
            {
                return FormMessage.generate(
                    FormMessage.getMessage("noAttributeRightsGranted", locale),
                    attributeValues);
            }
            else 
            {
                FormProcessor formProcessor = new FormProcessor();
                // An unknown profile makes getAttributeMapping throw AppProcessingException. That
                // exception is logged, and null is returned.
                Map attributeMapping = 
                    getAttributeMapping(token.getTenantDN().toString(), profileName); 
                
                return formProcessor.populateForm(
                    xmlTemplate, 
                    attributeValues, 
                    attributePermissions, 
                    locale, 
                    profileName,
                    attributeMapping);
            }
        } 
        catch (Exception e) 
        {
            logError(e);
        }
        return null;
    }

    /**
     * Assembles an xml form from an enRole object.
     * @param token the authentication object that represents the user.
     * @param attributeValues the input attribute value map
     * @param attributePermissions the attribute permissions map
     * @param formRequest the map containing request parameters.
     * @param profileName the object profile name.
     * @param locale the client's locale.
     * @return a DSML form.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public String assembleForm(
        AuthenticationObject token,
        Map attributeValues, 
        Map attributePermissions, 
        Map formRequest,
        String profileName, 
        Locale locale)
        throws
            RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);
        
        try 
        {
            String formTemplate = getFormTemplate(token, profileName, locale);
            
            if (attributeValues == null && attributePermissions == null) 
            {
                return FormMessage.generate(
                    FormMessage.getMessage("noAttributeRightsGranted", locale),
                    formRequest);
            }
            else 
            {
                FormProcessor formProcessor = new FormProcessor();
                Map attributeMapping =
                    getAttributeMapping(token.getTenantDN().toString(), profileName);
                
                return formProcessor.populateForm(
                    formTemplate, 
                    attributeValues, 
                    attributePermissions, 
                    formRequest, 
                    locale, 
                    profileName,
                    attributeMapping);
            }
        } 
        catch (Exception e)
        {
            logError(e);
            // Unlike the overload above, failures come back as a message form built from the
            // exception text rather than as null.
            return FormMessage.generate(e.getMessage(), formRequest);
        }
    }

    /**
     * Assembles an xml form for a Request For Information.
     * @param authenticationObject the authentication object that represents the user.
     * @param directoryObject the directory object to populate the form from.
     * @param attributePermissions readwrite, readonly, hidden
     * @param pathParams the path parameters from the JSP (cue, path, finalPath)
     * @param locale the client's locale
     * @return a DSML form.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public String assembleRFIForm(
        AuthenticationObject authenticationObject, 
        DirectoryObject directoryObject, 
        Map attributePermissions, 
        Map pathParams,
        Locale locale) 
        throws 
            RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
    	// Passing false marks this as a modify request, so the read-only-on-modify and
    	// hidden-on-modify flags are set.
    	return assembleRFIForm(authenticationObject, directoryObject, attributePermissions, pathParams, locale, false); 
    }

    /**
     * Assembles an xml form for a Request For Information.
     * @param authenticationObject the authentication object that represents the user.
     * @param directoryObject the directory object to populate the form from.
     * @param attributePermissions readwrite, readonly, hidden
     * @param pathParams the path parameters from the JSP (cue, path, finalPath)
     * @param locale the client's locale
     * @param isAddOperation if true, the form is assembled for Request For Information (RFI)
     * 		  operation on an object (or account) that is being added to enRole.
     * @return a DSML form.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public String assembleRFIForm(
        AuthenticationObject authenticationObject, 
        DirectoryObject directoryObject, 
        Map attributePermissions, 
        Map pathParams,
        Locale locale,
        boolean isAddOperation) 
        throws 
            RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(authenticationObject);

        String xmlRFIForm = "";

        String objectProfileName = directoryObject.getProfileName();
        if (objectProfileName == null || objectProfileName.trim().equals(""))
        {
            throw new AppProcessingException("invalidFormRequest " +
            	"no object profile specified.");
        }
        else
        {
            Map formParams = new HashMap();
            // pathParams must not be null. Keys absent from it are stored here as null values.
            formParams.put("cue", (String)pathParams.get("cue"));
            formParams.put("path", (String)pathParams.get("path"));
            formParams.put("finalPath", (String)pathParams.get("finalPath"));
            
            // Extract the Service DN from the Service Hierarchy
            AttributeValue serviceDN = directoryObject.getAttribute("erservice");
            if (serviceDN != null)
            {
                // The object's erservice value becomes the form's search base.
                formParams.put("search_base", serviceDN.getValueString());
            }

            // For org-oriented service providers only.
            // Add the org_dn to the formRequest if available
            AttributeValue orgDN = directoryObject.getAttribute("org_dn");
            // An org_dn attribute on the object takes precedence over the org_dn property carried
            // by the token.
            if (orgDN != null)
            {
                formParams.put("org_dn", orgDN.getValueString());
            }
            else
            {
                DistinguishedName org_dn = (DistinguishedName) authenticationObject.getProperty("org_dn");
                if( org_dn != null )
                {
                    formParams.put("org_dn", org_dn.toString());
                }
            }
            
            // These flags are added only for modify requests; an add request leaves them out.
            if( isAddOperation == false )
            {
            	formParams.put("isReadOnlyOnModify", "true");
            	formParams.put("isHiddenOnModify", "true");
            }

            SystemUserEntity systemUser = null;
            String tenantDN = "";
            try 
            {
                // Here the tenant comes from the caller's own system user entry, looked up by the
                // verified DN, rather than from token.getTenantDN() as in the other methods. Both
                // lookup failures become AppProcessingException.
                SystemUserSearch systemUserSearch = new SystemUserSearch();
                SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
                tenantDN = systemUserEntity.getDirectoryObject().getTenantDN().getAsString();   
            } 
            catch (ModelCommunicationException mce)
            {
                throw new AppProcessingException("invalidFormRequest " +
                	"cannot find SystemUser caused by " + mce.getMessage());
            }
            catch (ObjectNotFoundException onfe)
            {
                throw new AppProcessingException("invalidFormRequest " +
                    "cannot find SystemUser caused by " + onfe.getMessage());
            }
            
            if (directoryObject == null || 
                attributePermissions == null) 
            {
                throw 
                    new AppProcessingException("invalidFormRequest " +
                    	"one or more params is null or empty.");          
            }
            else 
            {
                String category = 
                    getCustomClassName(tenantDN, objectProfileName);

                // Failures in the template or mapping lookups propagate to the caller. Only
                // failures inside populateForm are turned into a message form.
                String xmlFormTemplate = 
                    getFormTemplate(authenticationObject, objectProfileName, locale);

                Map attributeMapping =
                    getAttributeMapping(tenantDN, objectProfileName);

                FormProcessor formProcessor = new FormProcessor();

                try 
                {
                    xmlRFIForm = formProcessor.populateForm(
                        xmlFormTemplate, 
                        directoryObject.getAttributes().getMap(),
                        attributePermissions, 
                        formParams,
                        locale,
                        objectProfileName,
                        attributeMapping);
                } 
                catch (Exception e) 
                {
                    logError(e);
                    xmlRFIForm = FormMessage.generate(e.getMessage(), formParams);
                }
                return xmlRFIForm;
            }
        }
    }
    
    /**
     * Validates the input fields from a submitted DSML form.
     * @param token the authentication object that represents the user.
     * @param objectProfileName the object profile name.
     * @param inputFields a map containing user input.
     * @param attributePermissions readwrite, readonly, hidden
     * @param locale the client's locale
     * @return the validation response map, or null.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public Map validateFormData(
        AuthenticationObject token,
        String objectProfileName, 
        Map inputFields,
        Map attributePermissions, 
        Locale locale) 
        throws RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);

        String errorMessages = new String();
        Map response = new HashMap();
        
        // A null inputFields or objectProfileName yields null without any lookup.
        if (inputFields != null && objectProfileName != null) 
        {
            FormProcessor formProcessor = new FormProcessor();
            // The mapping and template lookups sit outside the try, so their exceptions reach the
            // caller. Only validation failures are logged and turned into null.
            Map attributeMapping =
                getAttributeMapping(token.getTenantDN().toString(), objectProfileName);
    
            String formTemplate = 
                getFormTemplate(token, objectProfileName, locale); 
                
            try
            {
                response = formProcessor.validateForm(
                    inputFields,
                    attributePermissions,
                    formTemplate, 
                    locale,
                    objectProfileName,
                    attributeMapping);
                return response;
            } 
            catch (Exception e)
            {
                logError(e);
            }
            return null;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Processes tab-switching.
     * @param token the authentication object that represents the user.
     * @param inputFields a map containing user input.
     * @param attributePermissions the attribute permissions map.
     * @param tabIndex values 0,1,2, etc.
     * @param locale the client's locale
     * @return an xml or DSML form.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public String switchTabs(
        AuthenticationObject token,
        Map inputFields, 
        Map attributePermissions, 
        int tabIndex, 
        Locale locale)
        throws RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
    	PlatformSigner pSigner = new PlatformSigner();
    	DistinguishedName userDN = pSigner.verify(token);

        String formTemplate = null;
        String tabSwitchedForm = null; 
        
        // inputFields must not be null. Besides the user input, it carries the object profile name
        // and optional override permissions.
        String checkAccess = (String) inputFields.get("checkAccessRights");
        Map attribPermissions = (Map) inputFields.get("attributePermissions");

        String objectProfile = (String) inputFields.get("object_profile");

        try 
        {
            // A template failure is only logged, and switchFormTab then receives a null template.
            formTemplate = getFormTemplate(token, objectProfile, locale);   
        } 
        catch (Exception e) 
        {
            logError(e);
        }

        FormProcessor formProcessor = new FormProcessor();
        Map attributeMapping =
            getAttributeMapping(token.getTenantDN().toString(), objectProfile);
    
        // When checkAccessRights is exactly "false" and inputFields holds a permissions map, that
        // map is used in place of the attributePermissions argument.
        if
        (
            checkAccess != null && 
            checkAccess.equals("false") && 
            attribPermissions != null
        )
        {
            try
            {
                tabSwitchedForm = 
                    formProcessor.switchFormTab(
                        formTemplate, 
                        inputFields, 
                        attribPermissions, 
                        tabIndex, 
                        locale, 
                        attributeMapping);
            } 
            catch (Exception e) 
            {
                logError(e);
            }
        }
        else 
        {
            try 
            {
                tabSwitchedForm = 
                    formProcessor.switchFormTab(
                        formTemplate, 
                        inputFields,
                        attributePermissions, 
                        tabIndex, 
                        locale, 
                        attributeMapping);
            } 
            catch (Exception e) 
            {
                logError(e);
            }
        }
        // This is null when switchFormTab failed.
        return tabSwitchedForm;
    }
    
    /**
     * Identifies the changes that the user has made to an attribute
     * value in the input form and updates the Directory Object.
     * @param authenticationObject the authentication object that represents the user.
     * @param dn the directory object's distinguished name.
     * @param category the custom class name of the directory object.
     * @param attributeValues a collection of Attribute Values that 
     * 			      represents the form data submitted by the user.
     * @param attributeRights the map of write related permissions.
     * @return a collection of the changes.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws ApplicationException
     */
    public Collection getFormDataChanges(
        AuthenticationObject authenticationObject, 
        DistinguishedName dn, 
        String category,
        Collection attributeValues, 
        Map attributeRights) 
        throws 
            AuthorizationException,
            RemoteException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(authenticationObject);

        try 
        {
            DirectoryObject dirObj = 
                updateDirectoryObject
                (
                    authenticationObject, 
                        dn, 
                        category, 
                        attributeValues, 
                        attributeRights
                );
            // The caller gets the change set recorded on the updated object, not the object
            // itself. Every failure is logged and rethrown as ApplicationException.
            return dirObj.getChanges().values();
        } 
        catch (Exception e) 
        {
            SystemLog.getInstance().logError(this, e.getMessage());
            throw new ApplicationException(e.getMessage(), e);
        }
    }
    
    /**
     * Updates the DirectoryObject's attribute values with the form data.
     * @param token the authentication object that represents the user.
     * @param dn the directory object's distinguished name.
     * @param category the custom class name of the directory object.
     * @param attributeValues a collection of Attribute Values that 
     * 			      represents the form data submitted by the user.
     * @param attributeRights is the map of write related permissions. 
     * @return the updated DirectoryObject.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws ApplicationException
     */
    public DirectoryObject updateDirectoryObject(
        AuthenticationObject token, 
        DistinguishedName dn, 
        String category, 
        Collection attributeValues, 
        Map attributeRights) 
        throws
            AuthorizationException, 
            RemoteException, 
            ApplicationException 
    {
        // First, lookup the directory object entity
        DirectoryObjectEntity dirObjEntity = 
            DirectoryObjectEntityFactory.findObject(dn, category);
        // The token is verified in the overload called below, after this lookup.
        DirectoryObject dirObj = dirObjEntity.getDirectoryObject();       
        return 
            updateDirectoryObject(
                token, 
                dn,
                dirObj, 
                attributeValues, 
                attributeRights);
    }

    /**
     * Updates the DirectoryObject's attribute values with the form data.
     * @param token the authentication object that represents the user.
     * @param dn the directory object's distinguished name.
     * @param originalDirObj the original DirectoryObject before
     * 			   the update.
     * @param attributeValues a collection of Attribute Values that 
     * 			      represents the form data submitted by the user.
     * @param attributeRights is the map of write related permissions.
     * @return the updated DirectoryObject.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws ApplicationException
     */
    public DirectoryObject updateDirectoryObject(
        AuthenticationObject token, 
        DistinguishedName dn, 
        DirectoryObject originalDirObj, 
        Collection attributeValues, 
        Map attributeRights) 
        throws
            AuthorizationException, 
            RemoteException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);
        
        try
        {
            DistinguishedName tenantDN = token.getTenantDN();
            // These are the names of the profile's attributes that are not single-valued. The set
            // decides below whether a change is merged per value or replaced whole.
            Collection multiValAttrCol = getMultivalueAttributes(tenantDN, 
                                                                 originalDirObj.getProfileName());

            // Get the DirectoryObject AttributeValues object
            AttributeValues dirVals = originalDirObj.getAttributes();
            
            Iterator it1 = attributeValues.iterator();
            while (it1.hasNext()) 
            {
                AttributeValue av = (AttributeValue) it1.next();
                String attrName = av.getName();

                // Submitted attributes that are not writeable under attributeRights are skipped
                // without any error.
                if (FormSecurityHelper.isWriteable(attrName, attributeRights))
                {
                    //Process modified attribute entries
                    if (dirVals.containsKey(attrName))
                    {
                        AttributeValue dirVal = dirVals.get(attrName);

                        // Compare the two values					
                        ComparableFactory compFactory = new TIMComparableFactory();
                        AttributeValueComparator comp = 
                            new AttributeValueComparator(compFactory);
                        // Equality follows the TIMComparableFactory comparator, not equals(). When
                        // it reports 0, the stored value is left untouched.
                        int compareTo = comp.compare(av, dirVal);
                        
                        if (compareTo != 0)
                        {
                            // Multi-valued attributes are merged value by value. Single-valued
                            // ones are replaced whole by the submitted value.
                            if (multiValAttrCol.contains(attrName))
                            {
                                updateMultiValuedAttributes(originalDirObj, dirVal, av);
                            }
                            else
                            {
                                originalDirObj.setAttribute(av);
                            }
                        }
                    } 
                    // Process new entries
                    else if (!dirVals.containsKey(av.getName()))
                    {
                        originalDirObj.addAttribute(av);
                    }
                }
            }
            
            //Process deleted attribute entries
            AttributeValues formVals = new AttributeValues(attributeValues);
			// getFormFieldNames returns an empty collection when the template cannot be read or
			// parsed. In that case this pass removes nothing.
			Collection formFieldNames = getFormFieldNames(token, originalDirObj.getProfileName());
			Collection hiddenAttributes = getHiddenAttributes();
            Iterator it = dirVals.values().iterator();
            while (it.hasNext()) 
            {
                AttributeValue dirVal = (AttributeValue) it.next();
                String name = dirVal.getName();
                
                // An attribute is removed only when all four hold: it is missing from the
                // submitted values, it is a field on this profile's form, it is not listed in
                // enrole.hiddenattributes, and it is writeable. Attributes the form never showed
                // are therefore kept even though the submission omitted them.
                if
                (
					(! formVals.containsKey(dirVal.getName())) &&
                    formFieldNames.contains(name) &&
                    (! hiddenAttributes.contains(name)) &&
                    FormSecurityHelper.isWriteable(name, attributeRights)
                )
                    originalDirObj.removeAttribute(dirVal);
            }
        } 
        catch (Exception e) 
        {
            SystemLog.getInstance().logError(this, e.getMessage());
            throw new ApplicationException(e.getMessage(), e);
        }
        
        return originalDirObj;
    }

    /**
     * Retrieve all the multivalued attributes for a given profile
     * @param tenantDN the current tenant's DN.
     * @param profileName the profile name e.g. eruser
     * @return a collection of multivalued attribute names.
     * @throws none
     */
    private Collection getMultivalueAttributes(DistinguishedName tenantDN, 
                                               String profileName)
    {
        Collection multiValAttrCollection = new HashSet();
        try
        {
            ModelSchema ms = new ModelSchema();
            Collection collection = ms.getObjectSchemaAttributes(tenantDN, profileName);
            
            // Null is returned when the schema gives no attribute collection for the profile. A
            // SchemaException instead leaves the result as an empty set.
            if (collection == null) 
                return null;

            Iterator it = collection.iterator();
            while (it.hasNext()) 
            {
                SchemaAttribute schemaAttribute = (SchemaAttribute) it.next();
                // Any attribute not marked single-valued counts as multi-valued.
                if (! schemaAttribute.isSingleValued())
                {
                    String attrName = schemaAttribute.getName();
                    multiValAttrCollection.add(attrName);
                }
            }
            ms = null;
        }
        catch (SchemaException e)
        {
            SystemLog.getInstance().logError(this, e.getMessage());
        }

        return multiValAttrCollection;
    }

    /**
     * Update a multivalued attribute.
     * Compare values in the original directory object with the input form
     * and remove or add only those values that have changed.
     * @param dirObj the directory object that corresponds to the user.
     * @param origAV the AttributeValue element that was obtained from the original directory object.
     * @param newAV the Attribute value element obtained from the user's input
     *
     * @throws none
     */
    private void updateMultiValuedAttributes(DirectoryObject dirObj, 
                                             AttributeValue origAV, 
                                             AttributeValue newAV)
    {
        String attrName = origAV.getName();
        // This is copied into a new Vector so the removals below only shrink this working list and
        // never the collection held by origAV.
        Collection origVals = new Vector(origAV.getValues());
        Collection newVals = newAV.getValues();

        //
        // If an original value currently available in
        // the new attribute values, remove this value 
        // from the original values list. Otherwise,
        // we have'nt come across this value so add
        // it to the directory object attribute value
        // list.
        //
        if (newVals != null && ! newVals.isEmpty())
        {
            Iterator it = newVals.iterator();
            while (it.hasNext())
            {
                Object obj = it.next();
                // Matching uses equals() on the raw values. For example, with stored {a, b} and
                // submitted {b, c}, b is dropped from the working list and c is added. The
                // leftover a is then removed below, leaving {b, c}.
                if (origVals.contains(obj))
                    origVals.remove(obj);
                else
                {
                    AttributeValue addAV = new AttributeValue(attrName, obj);
                    dirObj.addAttribute(addAV);
                }
            }
        }

        //
        // If there are any remaining values that are in
        // the original but not in the new values,
        // delete those values from the directory object. 
        //
        // Note: If the collection of original values WAS empty,
        //       then the remaining new values are now added
        //       to the directory object because the original
        //       attribute does NOT exist at all in the directory
        //       object.
        if (! origVals.isEmpty())
        {
            // When the submitted list is null or empty, the loop above is skipped, so every stored
            // value is removed here.
            Iterator it = origVals.iterator();
            while (it.hasNext())
            {
                Object obj = it.next();
                AttributeValue deleteAV = new AttributeValue(attrName, obj);
                dirObj.removeAttribute(deleteAV);
            }
        }
    }

    /**
     * Convenience method to return the field names
     * provided on the input form corresponding to the
     * input of the object profile name.
     * @param token the authentication object that represents the user.
     * @param objectProfile the object profile name.
     * @return a collection of field names.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public Collection getFormFieldNames(
        AuthenticationObject token, 
        String objectProfile) 
        throws RemoteException, 
            AuthorizationException, 
            AppProcessingException, 
            ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);
        Collection fieldNames = new Vector();
        try
        {
            String formTemplate = 
                getFormTemplate(token, objectProfile, null);
                
            // Parse the input form and extract form element names        
            FormParser formParser = new FormParser();
            List formElementNames =
                formParser.getFormElementNames(FormParser.parse(formTemplate));
            Iterator it = formElementNames.iterator();
            while (it.hasNext())
            {
                String fieldName = (String) it.next();
                fieldNames.add(fieldName);
            }
            // On any failure the error is logged, and the names gathered so far, normally none,
            // are returned instead of an exception.
            return fieldNames;
        }
        catch (Exception e)
        {
            logError(e);
        }
        return fieldNames;
    }
    
    /**
     * Convenience method to retrieve the form field names
     * and corresponding labels for a given form template.
     * @param token the authentication object that represents the user.
     * @param objectProfile the object profile name.
     * @param locale the client's locale.
     * @return a map of field names and labels.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     * @throws ApplicationException
     */
    public Map getFormFieldNamesAndLabels(
        AuthenticationObject token,
        String objectProfile,
        Locale locale)
        throws RemoteException, 
               AuthorizationException, 
               AppProcessingException, 
               ApplicationException 
    {
        PlatformSigner pSigner = new PlatformSigner();
        DistinguishedName userDN = pSigner.verify(token);

        FormParser formParser = new FormParser();
        Map fieldNamesAndLabels = new HashMap();

        try
        {
            String formTemplate = 
                getFormTemplate(token, objectProfile, locale);

            Map namesAndKeys =
                formParser.getFormElementNamesAndLabelKeys(FormParser.parse(formTemplate));
            // If the CustomLabels bundle cannot be loaded, the outer catch leaves the map empty. A
            // null label key throws NullPointerException past the inner catch and ends the loop,
            // leaving a partial map.
            ResourceBundle labels = ResourceBundle.getBundle(
                "com.ibm.itim.bundles.CustomLabels", locale);
            Set keySet = namesAndKeys.keySet();
            Iterator it = keySet.iterator();
            String fieldName;
            String fieldLabel;

            while (it.hasNext()) 
            {
                // Set field name
                fieldName = (String) it.next();

                // Set field label
                String fieldLabelKey = (String) namesAndKeys.get(fieldName);
                String label = fieldLabelKey;
                fieldLabel = "";
                try
                {
                    // A leading "$" is stripped before the bundle lookup, so "$title" is looked up
                    // as "title".
                    if (fieldLabelKey.startsWith("$"))
                    {
                        label = fieldLabelKey.substring(1, fieldLabelKey.length());
                    }

                    fieldLabel = labels.getString(label);
                }
                catch (MissingResourceException mre)
                {
                    // A key missing from CustomLabels is shown as the raw key, including any "$".
                    fieldLabel = fieldLabelKey;
                }
                // An empty label falls back to the field name itself.
                if (fieldLabel == null || fieldLabel.equals(""))
                    fieldNamesAndLabels.put(fieldName, fieldName);
                else
                    fieldNamesAndLabels.put(fieldName, fieldLabel);
            }
        }
        catch (Exception e)
        {
            logError(e);
        }
        
        return fieldNamesAndLabels;
    }
    
    /**
     * Search filter results are not supported; this always returns null.
     * @param token the authentication object that represents the user.
     * @param searchFilterRequest contains request parameters for search filter query.
     * @return always null.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AuthorizationException is thrown if the user does not have authority
     * to perform the operation.
     * @throws AppProcessingException is thrown with details of application specific problems.
     */
    public Map getSearchFilterResults(
        AuthenticationObject token, 
        Map searchFilterRequest) 
        throws RemoteException, 
            AuthorizationException, 
            AppProcessingException 
    {
        return null;
    }

    private Map assembleModifyForm(
        AuthenticationObject token, 
        Map formRequest, 
        String operation,
        Locale locale) 
        throws AppProcessingException 
    {
        String targetType = (String) formRequest.get("target_type");
        String rawTargetDn = (String) formRequest.get("target_dn");
        String targetDn = TextUtility.escapeCharacter(rawTargetDn, "%20", " ");
        String xmlForm = null;
        Map response = new HashMap();
            
		//Object profile name is supplied as the target type
		if (targetType == null || targetType.equals(""))
		{
			// An empty or missing target_type falls back to object_profile.
			targetType = (String) formRequest.get("object_profile");
		}

        // The message form is produced only when both values are null. A null targetType alone
        // makes getTargetEntity throw NullPointerException, which prepareFormToModify turns into a
        // message form.
        if (targetType == null && targetDn == null) 
        {
            xmlForm = 
                FormMessage.generate(
                    FormMessage.getMessage("invalidFormRequest", locale),
                    formRequest);
            response.put("xmlForm", xmlForm);
            return response;
        }
            return prepareFormToModify(
                token, 
                formRequest, 
                targetType, 
                targetDn, 
                operation, 
                locale);
    }  

    private Map prepareFormToModify(
        AuthenticationObject token,
        Map formRequest, 
        String targetType, 
        String targetDn, 
        String operation, 
        Locale locale) 
        throws AppProcessingException 
    {
        String xmlForm = null;
        Map response = new HashMap();
        Map attributePermissions = new HashMap();

        try 
        {
            // Obtain the target entity object
            DirectoryObjectEntity targetEntity = getTargetEntity(targetDn, targetType);
            
            if (targetEntity == null) 
            {
                xmlForm = 
                    FormMessage.generate(
                        FormMessage.getMessage("invalidEntity",locale), 
                        formRequest);
                response.put("xmlForm", xmlForm);
                return response;
            }

            // Add the directory object to the response
            DirectoryObject targetDirObj = targetEntity.getDirectoryObject();
            // The catch below returns this same map, so dirObject stays in the response even when
            // a later step fails.
            response.put("dirObject", targetDirObj);
                
            // Extract the attribute values from the target entity
            Map attributeValues = new HashMap();
            // When default_values is present, it replaces the entity's stored values entirely
            // rather than being merged with them.
            Map defaultValues = (Map) formRequest.get("default_values");
            if (defaultValues != null)
            {
                attributeValues = defaultValues;
            }
            else
            {
                attributeValues = getAttributeValues(targetEntity);
            }
                
            String objectProfile = targetDirObj.getProfileName();
            String customClass = 
                getCustomClassName(token.getTenantDN().toString(),
                                   objectProfile);

            String formTemplate = 
                getFormTemplate(token, objectProfile, locale);

            // A target DN containing "orphans" gets every attribute read-only through overrideACL,
            // and the ACL evaluation is skipped.
            if (isOrphanedAccount(targetDn))
            {
                attributePermissions.put("overrideACL", "readOnlyAll");
            }
            else
            {
                try 
                {
                    attributePermissions = 
                        getAttributePermissionsToModify(
                            token.getUserDN(), 
                            targetEntity, 
                            operation);
                } 
                catch (AppProcessingException ape) 
                {
                    // A permission failure becomes the form message instead of propagating.
                    xmlForm = FormMessage.generate(ape.getMessage(), formRequest);
                    response.put("xmlForm", xmlForm);
                    return response;
                }
            }

            // Null and empty permissions are reported differently. Null is shown as no rights
            // granted, and empty as an authorization error.
            if (attributePermissions == null)
            {
                xmlForm = 
                    FormMessage.generate(
                        FormMessage.getMessage("noAttributeRightsGranted", locale),
                        formRequest);
            }
            else if (attributePermissions.size() == 0)
            {
                xmlForm =
                    FormMessage.generate(
                        FormMessage.getAuthorizationErrorMessage(locale),
                        formRequest); 
            }
            else
            { 
                FormProcessor formProcessor = new FormProcessor();
                Map attributeMapping = 
                    getAttributeMapping(token.getTenantDN().toString(), objectProfile);               
                
                xmlForm = formProcessor.populateForm(
                    formTemplate,
                    attributeValues, 
                    attributePermissions, 
                    formRequest,
                    locale, 
                    objectProfile,
                    attributeMapping);
                response.put("permissions", attributePermissions);
                // This is read after populateForm, so it reflects the attributes found invalid
                // during this run.
                response.put("invalidAttributeLabels", 
                             formProcessor.getInvalidAttributeLabels());
            }
        }
        catch (Exception e) 
        {
            xmlForm = FormMessage.generate(e.getMessage(), formRequest);
            response.put("xmlForm", xmlForm);
            SystemLog.getInstance().logError(this, "Exception: ", e);
            return response; 
        }

        response.put("xmlForm", xmlForm);
        return response;
    }
    
    private Map assembleAddForm(
        AuthenticationObject token, 
        Map formRequest, 
        String operation, 
        Locale locale) 
        throws AppProcessingException 
    {
        String rawContainerDn = (String) formRequest.get("container_dn");
        String containerType = (String) formRequest.get("container_type");
        String containerDn = TextUtility.escapeCharacter(rawContainerDn, "%20", " ");
        String objectProfile = (String) formRequest.get("object_profile");
        String xmlForm = null;
        Map response = new HashMap();
        
        // Only null counts as missing; empty strings are passed on to the container lookup.
        if (requiredParametersAreNull(containerType, containerDn, objectProfile))
        {
            xmlForm =
                FormMessage.generate(
                    FormMessage.getMessage("invalidFormRequest", locale),
                    formRequest);
            response.put("xmlForm", xmlForm);
            return response;
        } 
        else
        { 
            return prepareFormToAdd(
                token, 
                formRequest, 
                containerType, 
                containerDn, 
                objectProfile, 
                operation, 
                locale);
        }
    }
   
    private Map prepareFormToAdd(
        AuthenticationObject token, 
        Map formRequest, 
        String containerType, 
        String containerDn, 
        String objectProfile, 
        String operation, 
        Locale locale) 
        throws AppProcessingException 
    {
        String xmlForm = null;
        Map response = new HashMap();
        Map attributePermissions = new HashMap();
        Map defaultValues = (Map) formRequest.get("default_values");

        try 
        {
            // Obtain the target container entity
            DirectoryObjectEntity targetEntity = getTargetEntity(containerDn, containerType);

            if (targetEntity == null) 
            {
                // The cue sends the user to bu_mgr with operation=invalid_add.
                String containerCue =
                    "bu_mgr?operation=invalid_add";
                xmlForm = 
                    FormMessage.generate(
                        FormMessage.getMessage("invalidContainer",locale),
                        containerCue,
                        formRequest);
            } 
            else 
            {              
                // Obtain the custom class of the selected object profile 
                String customClass = 
                    getCustomClassName(token.getTenantDN().toString(),
                                       objectProfile);

                String xmlFormTemplate = 
                    getFormTemplate(token, objectProfile,locale);

                // Process the attribute permissions
                try 
                {
                    // Permissions are computed against the container entity, using the custom
                    // class of the profile about to be created.
                    attributePermissions = 
                        getAttributePermissionsToAdd(
                            token.getUserDN(), 
                            targetEntity, 
                            customClass, 
                            operation);
                } 
                catch (AppProcessingException ape) 
                {
                    xmlForm = FormMessage.generate(ape.getMessage(), formRequest);
                    response.put("xmlForm", xmlForm);
                    return response;
                }

                if (attributePermissions == null)
                {
                    xmlForm = 
                        FormMessage.generate(
                            FormMessage.getMessage("noAttributeRightsGranted",locale),
                            formRequest);
                }
                else if (attributePermissions.size() == 0)
                {
                    xmlForm = 
                        FormMessage.generate(
                            FormMessage.getAuthorizationErrorMessage(locale),
                            formRequest);
                }
                else
                { 

                    FormProcessor formProcessor = new FormProcessor();
                    Map attributeMapping =
                        getAttributeMapping(token.getTenantDN().toString(), objectProfile);                  
                    
                    // An add form is filled from default_values only, which may be null.
                    xmlForm = formProcessor.populateForm(
                        xmlFormTemplate, 
                        defaultValues, 
                        attributePermissions, 
                        formRequest,
                        locale, 
                        objectProfile,
                        attributeMapping);
                    response.put("permissions", attributePermissions);
                }
            }
        } 
        catch (Exception e) 
        {
            SystemLog.getInstance().logError(this, "Exception: ", e);
            xmlForm = FormMessage.generate(e.getMessage(), formRequest);
            response.put("xmlForm", xmlForm);
            return response; 
        }
        
        response.put("xmlForm", xmlForm);
        return response;
    }
                    
    /**
     * This returns null when attributeMapping is null. When the name has no mapping entry, it is
     * returned unchanged.
     */
    public String getMappedAttributeName(Map attributeMapping,
                                         String attributeName)
    {
        String mappedAttributeName = null;
        if (attributeMapping != null)
        {
            mappedAttributeName = (String) attributeMapping.get(attributeName);
            
            if (mappedAttributeName == null)
                mappedAttributeName = attributeName;
        }
        return mappedAttributeName;    
    }
    
    /**
     * Obtains the collection of hidden attribute names.
     * @return a collection of hidden attribute names.
     */
    private Collection getHiddenAttributes() 
    {
        // Only the property names are used; the values in enrole.hiddenattributes are ignored. An
        // IOException leaves the list empty.
        Collection hidden = new Vector(0); 
        try {
            Properties props = PropertiesManager.gInstance().getProperties("enrole.hiddenattributes");
                Enumeration e = props.propertyNames();
                while (e.hasMoreElements())
            {
                    hidden.add((String)e.nextElement());
            }
        } catch (IOException ioe) {
                SystemLog.getInstance().logError(this, ioe.getMessage());
        }

        return hidden;
    }
    
    /**
     * Obtain the attributes and values from the Directory Object Entity
     * @param targetEntity Directory Object Entity of the object or account target.
     * @return an attribute value map.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AppProcessingException
     */
    public Map getAttributeValues(DirectoryObjectEntity targetEntity) 
        throws RemoteException, AppProcessingException 
    {
        Map deMap = null;
        try 
        {
            // Obtain the attributes and values from the Directory Object Entity
            deMap = targetEntity.getDirectoryObject().getAttributes().getMap();
            Iterator it = deMap.values().iterator();
           
            // Obtain the ldap attributes of the entity's object profile
            Collection attrs = getLdapClassAttributes(targetEntity);

       	    // We need to assign the first attribute to the directory object value
            // if it is empty
       	    it = attrs.iterator();	
       	    // If the schema lookup failed or returned nothing, attrs is empty and next() throws
       	    // NoSuchElementException. The catch logs it, and the map is returned without the
       	    // placeholder.
       	    String attrName = (String) it.next();
               	    
            // Only the first schema attribute receives an empty placeholder value, and only when
            // it is absent.
            if (!deMap.containsKey(attrName))
            {
            	AttributeValue av = new AttributeValue(attrName, "");
            	deMap.put(attrName, av);
            }
        } 
        catch (Exception e) 
        {
            // If the failure happened before the map was read, null is returned.
            logError(e);
        }
        return deMap;
    }

    /**
     * Convenience method to retrieve the Directory Object Entity.
     * @param targetDn the distinguished name of the Directory Object being searched.
     * @param targetType the object profile name of the Directory Object being searched.
     * @return the Directory Object Entity.
     * @throws RemoteException is thrown with details of RMI specific problems.
     * @throws AppProcessingException
     */
    private DirectoryObjectEntity getTargetEntity(
        String targetDn, 
        String targetType) 
        throws RemoteException, AppProcessingException
    {
        // An empty target type is rejected here. A null one throws NullPointerException, outside
        // the try.
        if (targetType.equals("")) 
        {
            throw new AppProcessingException("Invalid Object Profile Category. None specified.");
        }
        DirectoryObjectEntity targetEntity = null;
        try
        {
            targetEntity = DirectoryObjectEntityFactory.findObject(new DistinguishedName(targetDn),
               targetType);
            return targetEntity;
        } 
        catch (Exception e)
        {
            // Every lookup failure, including a malformed DN, maps to null, which callers report
            // as an invalid entity or container.
            return null;
        }
    }

    /**
     * Convenience method to retrieve the LDAP 
     * attributes of the Directory Object.
     * @param targetEntity the Directory Object Entity of the object or account being searched.
     * @return a collection of LDAP attributes.
     */
    private Collection getLdapClassAttributes(DirectoryObjectEntity targetEntity) 
    {
        // Names are kept in the schema's iteration order. The collection is empty when the lookup
        // fails.
        Collection attrs = new Vector();
        ModelSchema modelSchema = new ModelSchema();
        try
        {
            // First, we need to obtain the object profile name
            // and get the tenant dn
            String objProfileName = 
                targetEntity.getDirectoryObject().getProfileName();
            DistinguishedName tenantDN = 
                targetEntity.getDirectoryObject().getTenantDN();

            // Obtain the ldap attributes for the given profile name
            Collection col = 
                modelSchema.getObjectSchemaAttributes(tenantDN, objProfileName);
            Iterator it = col.iterator();
            while (it.hasNext())
            {
                SchemaAttribute schemaAttr = (SchemaAttribute) it.next();
                attrs.add(schemaAttr.getName());
            }
        } 
        catch (Exception e) 
        {
            logError(e);
        }
        return attrs;
    }
    
    private Map getAttributePermissionsToAdd(
        DistinguishedName userDN,
        DirectoryObjectEntity targetEntity, 
        String customClass, 
        String operation) 
        throws RemoteException, AppProcessingException, EnroleAuthorizationException 
    {
        return FormSecurityHelper.getAttributePermissionsToAdd(
            userDN, 
            targetEntity,
            customClass, 
            operation);
    }
    
    private Map getAttributePermissionsToModify(
        DistinguishedName userDN,
        DirectoryObjectEntity targetEntity, 
        String operation) 
        throws RemoteException, AppProcessingException, EnroleAuthorizationException
    {
        return FormSecurityHelper.getAttributePermissionsToModify(
            userDN,
            targetEntity,
            operation);
    }

    private String getFormTemplate(
        AuthenticationObject token,
        String objectProfile, 
        Locale locale) 
        throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException 
    {
        FormManager formManagerBean = 
            getFormManagerBeanRemoteInterface();
        // getFormManagerBeanRemoteInterface returns null on failure, which surfaces here as
        // NullPointerException.
        String template = 
            formManagerBean.getFormTemplateURI(token, objectProfile, locale);
        try 
        {
            // Each call creates its own FormManager instance and removes it after this one use. A
            // failed remove is only logged, and the template is still returned.
            formManagerBean.remove();
        } 
        catch (Exception re) 
        {
            logError(re);
        }
        return template;
    }
    
    private String getCategory(String tenantDN, String objectProfileName) 
        throws RemoteException, AppProcessingException
    {
        ProfileLocator profileLocator = new ProfileLocator();
        // The tenant string is parsed into a DistinguishedName. An unknown profile raises
        // AppProcessingException("invalidObjectProfile"), as in getAttributeMapping and
        // getCustomClassName.
        ObjectProfile objectProfile = 
            ProfileLocator.getProfileByName(
                new DistinguishedName(tenantDN),
                objectProfileName);
        if (objectProfile != null) 
        {
            return objectProfile.getCategory();
        }
        throw new AppProcessingException("invalidObjectProfile");
    }
    
    private Map getAttributeMapping(String tenantDN, String objectProfileName) 
        throws RemoteException, AppProcessingException
    {
        ProfileLocator profileLocator = new ProfileLocator();
        ObjectProfile objectProfile = 
            ProfileLocator.getProfileByName(
                new DistinguishedName(tenantDN),
                objectProfileName);
        if (objectProfile != null) 
        {
            return objectProfile.getAttributeMap();
        }
        throw new AppProcessingException("invalidObjectProfile");
    }

    private String getCustomClassName(String tenantDN, String objectProfileName)
        throws RemoteException, AppProcessingException 
    {
        ProfileLocator profileLocator = new ProfileLocator();
        ObjectProfile objectProfile = 
            ProfileLocator.getProfileByName(
                new DistinguishedName(tenantDN),
                objectProfileName);
        if (objectProfile != null) 
        {
            return objectProfile.getCustomClass();
        }
        throw new AppProcessingException("invalidObjectProfile");
    }

    private FormManager getFormManagerBeanRemoteInterface() 
    {
        try 
        {
            // The Class is resolved once and cached in a static field. Concurrent first calls
            // simply resolve and store it twice.
            FormManagerHome formManagerHome = 
            (
                FormManagerHome)EJBFactory.getHome("enroleejb.FormManagerHome",
                formManagerHomeClass == null ? formManagerHomeClass = classForName("com.ibm.itim.apps.ejb.formdesigner.FormManagerHome") : formManagerHomeClass);
                FormManager formManagerBean = formManagerHome.create();
                return formManagerBean;
        }
        catch (Exception e) 
        {
            logError(e);
            return null;
        }
    }
    
    private Map removeHiddenAttributes(Map attributeValues) 
    {
        try 
        {
           // Remove any hidden attributes
            PropertiesManager propsMgr = PropertiesManager.gInstance();
            // Hidden names are removed from the given map in place, and the same map is returned.
            // Any failure is ignored, leaving the map partly or wholly unfiltered.
            Properties hiddenAttribs = 
                propsMgr.getProperties("enrole.hiddenattributes");
            Enumeration e = hiddenAttribs.propertyNames();
            while (e.hasMoreElements()) 
            {
                String hiddenAttrib = (String) e.nextElement();
                if (attributeValues.containsKey(hiddenAttrib)) 
                {
                    attributeValues.remove(hiddenAttrib);
                }
            }
        }
        catch (Exception e) 
        {
        }
        return attributeValues;
    }
    
    private Collection convertMapToCollection(Map map) 
    {
        Collection coll = new Vector();
        
        // Values come out in the map's key iteration order, and the keys themselves are dropped.
        Set keySet = map.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            Object val = map.get(obj);
            coll.add(val);
        }
        return coll;
    }
    
    private boolean isOrphanedAccount(String targetDn)
    {
        boolean result = false;
        if (targetDn != null)
        {
            // This is a case-sensitive substring test anywhere in the DN; "cn=a,ou=orphans,o=x"
            // matches. A null DN gives false.
            if (targetDn.indexOf("orphans") != -1)
            {   
                result = true;
            }
        }
        return result;
    }
    
    private boolean requiredParametersAreNull(
        String param1, 
        String param2, 
        String param3) 
    {
        // Empty strings count as present.
        if (param1 == null || param2 == null || param3 == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void logError(Exception e) 
    {
        // Errors go both to standard error and to SystemLog.
        e.printStackTrace();
        SystemLog.getInstance().logError(this, "Exception: ", e);
    }
    
    /**
     * Resolves the data labels required for displaying the supporting data
     * information on the form.
     * @param signedToken the authentication token of the current user.
     * @param profileName the object profile name of the form.
     * @param attributeValuesMap containing the map of attribute names and values
     * @param serviceDN a string containing information on the service base to 
     * be used for search.
     * @param locale    locale to be used for getting the data label.
     * @return a Map containing attribute names and their respective data labels.
     * @throws ApplicationException
     */
    public Map resolveSupportingDataLabels(
        AuthenticationObject signedToken,
        String profileName,
        Map attributeValuesMap,
        String serviceDN,
        Locale locale)
    throws RemoteException, ApplicationException, AuthorizationException
    {
    	PlatformSigner pSigner = new PlatformSigner();
    	DistinguishedName userDN = pSigner.verify(signedToken);
    	Map returnMap = new HashMap(0);
    	try
    	{
    		// Only AppProcessingException is wrapped in ApplicationException. The other declared
    		// exceptions propagate unchanged.
    		String formTemplate = getFormTemplate(signedToken, profileName, locale);
    		returnMap = DataLabelsResolver.resolveSupportingDataLabels(profileName, 
    			attributeValuesMap, serviceDN, locale, formTemplate);
    	} 
    	catch (AppProcessingException ape)
    	{
    		throw new ApplicationException(ape.getMessage(), ape);
    	}
    	return returnMap;
    }
    
	static Class formManagerHomeClass;
    /**
     * This wraps the checked ClassNotFoundException so the lookup can be written inline inside an
     * expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // NoClassDefFoundError is an Error, so the catch (Exception) in
            // getFormManagerBeanRemoteInterface does not catch it, and it reaches the caller.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
