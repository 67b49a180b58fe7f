package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.SystemConfigEventInfo;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.form.FormTemplate;
import com.ibm.itim.dataservices.model.form.FormTemplateEntity;
import com.ibm.itim.dataservices.model.form.FormTemplateFactory;
import com.ibm.itim.dataservices.model.form.FormTemplateSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Stateless session bean facade for Form Designer.
 * This bean provides access to 
 * <UL>
 * <LI>retrieval of saved form templates for a given object profile.
 * <LI>saving a form template.
 * <LI>removing a form template.
 * <LI>generation of a default form template for a given object profile and attribute
 * schema.
 * <LI>retrieval of the form tree data model.
 *</UL>
 */
public class FormManagerBean extends StatelessSessionBeanBase {

	// Constants for the message keys that reference resource bundle properties
	private static final String	REMOVE_ERROR				= "com.ibm.itim.apps.ejb.formdesigner.REMOVE_ERROR";
	private static final String	INVALID_OBJECT_PROFILE		= "com.ibm.itim.apps.ejb.formdesigner.INVALID_OBJECT_PROFILE";
	private static final String JNDI_LOOKUP_ERROR			= "com.ibm.itim.apps.ejb.formdesigner.JNDI_LOOKUP_ERROR";
	private static final String	ACCESS_DENIED 				= "com.ibm.itim.apps.ejb.formdesigner.ACCESS_DENIED";
	
	// Constants
	private static final String	CR = "\n";

	// Class names for logger
	private static final String CLASS_NAME 		 = FormManagerBean.class.getName();
	private static final PDLogger traceLogger 	 = JLogUtil.getTraceLogger	(CLASS_NAME);
	
	// Message logger instance
	private static SystemLog messageLogger 	= SystemLog.getInstance();
	
	/*
	 * This method handles the saving of a form template.
	 * It calls the private saveFormTemplate method to update the form template
	 * data store and then audits the modification.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String saveFormTemplate(AuthenticationObject signedToken, String objectProfile, String xmlTemplate) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		try {
			/*
			 * Verify the signed token.
			 */
			signer.verify(signedToken);
		
			String template = saveFormTemplate(signedToken.getTenantDN(), objectProfile, xmlTemplate);
			auditSaveFormTemplateEvent(signedToken, objectProfile);
			return template;
		} 
		catch (AuthorizationException ae) {
			// rethrow the exception
			throw ae;
		}
	}
	
	/**
	 * Audits an event for modifying a form template.
	 * 
	 * @param signedToken The authentication object that represents the authenticated user.
	 * @param objectProfile The object profile of the form template.
	 */
	private void auditSaveFormTemplateEvent(AuthenticationObject signedToken, String objectProfile) 
	{    	
		String templateName = null;
    	try {
    		if (AuditLog.isEventAuditable("ITIMConfiguration", "FormTemplate", "Modify"))
    		{
    			String customClass = getCustomClassName(signedToken.getTenantDN().toString(), objectProfile);
    			Collection col = findTemplatesByClass(signedToken.getTenantDN().toString(), customClass);
    			
    			// initialize the iterator if necessary
				Iterator it = null;

				// if a form template is retrieved
				if ( col != null && col.size() > 0 ){
					it = col.iterator();
				}

	    		// Get the FormTemplateEntity from the iterator.
	    		FormTemplateEntity formTemplateEntity = (FormTemplateEntity) it.next();
	    		
    			// Create the SystemConfigEventInfo to hold needed event information for the audit.
    			SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
    			
    			// Grab the form template name for logging cases of exceptions.
    			templateName = formTemplateEntity.getDirectoryObject().getName();
    			
    			// Create the FormTemplate configuration event information.
    			configEventInfo.setFormTemplateEvent(
    					formTemplateEntity.getDirectoryObject().getName(),
    					formTemplateEntity.getDistinguishedName().toString(),
    					signedToken.getTenantId(),
    					signedToken.getTenantDN().toString(),
    					signedToken.getUserId(),
    					signedToken.getUserDN().toString());
    			
    			// Audit the modify Form Template event.
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
    	} catch (Exception e) {
    		traceLogger.exception(Level.DEBUG_MIN, this, "auditSaveFormTemplateEvent", e);
    		String event = "Modify FormTemplate";
    		String[] params = {event, "ITIMConfiguration",  templateName};

    		messageLogger.logError(
        			this, 
        			"auditSaveFormTemplateEvent",
        			"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
        			params);
    	}
	}

	/*
	 * This method handles the removal of a form template.
	 * It calls the private removeFormTemplate method to remove the template
	 * from the data store.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public void removeFormTemplate(AuthenticationObject signedToken, String objectProfile) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		try {
			/*
			 * Verify the signed token.
			 */
			signer.verify(signedToken);
		
			removeFormTemplate(signedToken.getTenantDN(), objectProfile);
		} 
		catch (AuthorizationException ae) {
			// rethrow the exception
			throw ae;
		}
	}

	/*
	 * This method handles the retrieval of a form template for a given object profile.
	 * It calls the private getFormTemplate method to access the data store.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String getFormTemplate(AuthenticationObject signedToken, String objectProfile, Locale locale) 
		throws AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
		
		return getFormTemplate(signedToken.getTenantDN(), objectProfile, locale);
	}
	
	/*
	 * This method handles the retrieval of a form template for a given object profile.
	 * It calls the private fetchFormTemplate method to access the data store.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String fetchFormTemplate(AuthenticationObject signedToken, String objectProfile, Locale locale) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		try {
			/*
			 * Verify the signed token.
			 */
			signer.verify(signedToken);
		
			return fetchFormTemplate(signedToken.getTenantDN(), objectProfile, locale);
		} 
		catch (AuthorizationException ae) {
			// rethrow the exception
			throw ae;

		}
	}
	
	/*
	 * This method handles the creation of a default form template.
	 * It calls the private resetFormTemplate method.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String resetFormTemplate(AuthenticationObject signedToken, String objectProfile, Locale locale) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
		
		return resetFormTemplate(signedToken.getTenantDN(), objectProfile, locale);
	}
	
	/*
	 * This method handles the retrieval of the form template for a given object profile.
	 * It calls the private getFormTemplateURI method to access the data store.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String getFormTemplateURI(AuthenticationObject signedToken, String objectProfile, Locale locale) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
		
		return getFormTemplateURI(signedToken.getTenantDN(), objectProfile, locale);
	}
	
	/*
	 * This method returns the form tree for the tenant of the signed token.
	 * Only system administrators may retrieve it; other users get an
	 * AppProcessingException.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String getFormTree(AuthenticationObject signedToken, Locale locale) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
		
		if ( userIsInSystemAdminRole(signedToken) )
		{
			String tenantDN = signedToken.getTenantDN().toString();
			return FormTreeAssembler.getTree(tenantDN, locale);
		}
		else
		{
			logAndThrow(ACCESS_DENIED);
		}
		return null;
	}
	
	/*
	 * This method returns the category sub tree of the form tree.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String getCategoryNodes(AuthenticationObject signedToken) 
		throws AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
			
		return getCategoryNodes();
	}
	
	/*
	 * This method returns the custom class sub tree for the given category.
	 * The tenant of the signed token is used; the tenantDN parameter is ignored.
	 * The signed token is verified by the PlatformSigner object first.
	 */
	public String getCustomClassNodes(AuthenticationObject signedToken, String tenantDN, String category) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
		
		return getCustomClassNodes(signedToken.getTenantDN().toString(), category);
	}
	
	public String getAttributeSchemaNodes(AuthenticationObject signedToken, String tenantDN, Locale locale, String profileName) 
		throws AuthorizationException, AppProcessingException, ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		/*
		 * Verify the signed token.
		 */
		signer.verify(signedToken);
		
		return getAttributeSchemaNodes(signedToken.getTenantDN().toString(), locale, profileName);
	}
	
	private String saveFormTemplate(DistinguishedName tenantDN, String objectProfile, String xmlTemplate) 
		throws RemoteException, AppProcessingException, AuthorizationException {

		String customClass = getCustomClassName(tenantDN.toString(), objectProfile);
		
		Collection col = findTemplatesByClass(tenantDN.toString(), customClass);

		// if a form template is retrieved, update it
		if ( col != null && col.size() > 0 ){
			
			// Retrieve the iterator
			Iterator it = col.iterator();
			
			// Get the FormTemplateEntity from the iterator.
			FormTemplateEntity formTemplateEntity = (FormTemplateEntity) it.next();
			
			try {
				// Get the already defined FormTemplate from the FormTemplateEntity
				FormTemplate formTemplate = (FormTemplate) formTemplateEntity.getDirectoryObject();
			
				// Update the FormTemplate with new XML.
				formTemplate.setXML(xmlTemplate);
			
				// Update the FormTemplateEntity.
				formTemplateEntity.update(formTemplate);
				
			} 
			catch (ModelCommunicationException mce){
				logAndThrow( mce.getMessage() );
			} 
			catch (ObjectNotFoundException onfe) {
				logAndThrow( onfe.getMessage() );
			} 
		}
		// else no template is stored yet - store one with the new XML
		else {
			Collection vals = new Vector(3);
			vals.add(new AttributeValue(FormTemplate.FORM_TEMPLATE_ATTR_NAME, customClass));
			vals.add(new AttributeValue(FormTemplate.FORM_TEMPLATE_ATTR_DEFINITION, xmlTemplate));
			vals.add(new AttributeValue(FormTemplate.OBJ_PROFILE_ATTR_CUSTOM_CLASS, TextUtility.escapeSpecialCharacters(customClass)));
			createNewFormTemplate(tenantDN.toString(), new FormTemplate(new AttributeValues(vals)));
		}
		return xmlTemplate;
	}
	
	private void removeFormTemplate(DistinguishedName tenantDN, String objectProfile) 
		throws RemoteException, AppProcessingException, AuthorizationException {

		String formTemplateXML = null;

		String customClass = getCustomClassName(tenantDN.toString(), objectProfile);
		
		Collection col = findTemplatesByClass(tenantDN.toString(), customClass);

		// if a form template is retrieved, remove it
		if ( col != null && col.size() > 0 ){
			
			// Retrieve the iterator
			Iterator it = col.iterator();
			
			// Get the FormTemplateEntity from the iterator.
			FormTemplateEntity formTemplateEntity = (FormTemplateEntity) it.next();
			
			try {
				formTemplateEntity.remove();
			} 
			catch (ModelCommunicationException mce){
				logError( mce );
				logAndThrow( REMOVE_ERROR );
			} 
			catch (ObjectNotFoundException onfe) {
				logError( onfe );
			} 
			catch (ModelRemoveException mre) {
				logError( mre );
				logAndThrow( REMOVE_ERROR );
			}
		}
	}
		
	private String getFormTemplate(DistinguishedName tenantDN, String objectProfile, Locale locale) 
		throws RemoteException, AppProcessingException {

		String xmlTemplate = null;
		
		String customClass = getCustomClassName(tenantDN.toString(), objectProfile);
		
		Collection col = findTemplatesByClass(tenantDN.toString(), customClass);
		
		// if a form template is retrieved, use it 
		if ( col != null && col.size() > 0 ){
			
			// Retrieve the iterator.
			Iterator it = col.iterator();
			
			// Get the FormTemplateEntity from the iterator.
			FormTemplateEntity formTemplateEntity = (FormTemplateEntity) it.next();
			
			// Get the already defined FormTemplate from the FormTemplateEntity.
			FormTemplate formTemplate = (FormTemplate) formTemplateEntity.getDirectoryObject();
			
			// Get the XML template.
			xmlTemplate = formTemplate.getXML();
		}
		// else no template is available - generate a default template
		else {
			// Generate a default form template.
			xmlTemplate = createNewFormTemplate(tenantDN.toString(), customClass, objectProfile, locale);
		}
		
		return xmlTemplate;
	}
	
	private String fetchFormTemplate(DistinguishedName tenantDN, String objectProfile, Locale locale) 
		throws RemoteException, AppProcessingException, AuthorizationException {

		String xmlTemplate = null;
		
		String customClass = getCustomClassName(tenantDN.toString(), objectProfile);
		
		Collection col = findTemplatesByClass(tenantDN.toString(), customClass);
		
		// if a form template is retrieved, use it 
		if ( col != null && col.size() > 0 ){
			
			// Retrieve the iterator.
			Iterator it = col.iterator();
			
			// Get the FormTemplateEntity from the iterator.
			FormTemplateEntity formTemplateEntity = (FormTemplateEntity) it.next();
			
			// Get the already defined FormTemplate from the FormTemplateEntity.
			FormTemplate formTemplate = (FormTemplate) formTemplateEntity.getDirectoryObject();
			
			// Get the XML template.
			xmlTemplate = formTemplate.getXML();
		}
		// else no template is available - generate a default template
		else {
			// Generate a default form template.
			xmlTemplate = createNewFormTemplate(tenantDN.toString(), customClass, objectProfile, locale);
		}
		
		return xmlTemplate;
	}
	
	private String resetFormTemplate(DistinguishedName tenantDN, String objectProfile, Locale locale) 
		throws RemoteException, AppProcessingException {

		String xmlTemplate = null;
		
		String customClass = getCustomClassName(tenantDN.toString(), objectProfile);
		
		Collection col = findTemplatesByClass(tenantDN.toString(), customClass);
		
		// if a form template is retrieved, replace it with a default one
		if ( col != null && col.size() > 0 ){
			
			// Retrieve the iterator.
			Iterator it = col.iterator();
			
			// Get the FormTemplateEntity from the iterator.
			FormTemplateEntity formTemplateEntity = (FormTemplateEntity) it.next();
			
			// Generate a default form template.
			xmlTemplate = generateDefaultFormTemplate(tenantDN.toString(), objectProfile, locale);
		}
		// else no template is available - generate a default template
		else {
			// Generate a default form template.
			xmlTemplate = createNewFormTemplate(tenantDN.toString(), customClass, objectProfile, locale);
		}
		
		return xmlTemplate;
	}
	
	private String getFormTemplateURI(DistinguishedName tenantDN, String objectProfile, Locale locale) 
		throws RemoteException, AppProcessingException {

		return getFormTemplate(tenantDN, objectProfile, locale);
	}
	
	private String getCategoryNodes() 
		throws RemoteException, AppProcessingException {

		return FormTreeAssembler.getCategorySubTree();
	}
	
	private String getCustomClassNodes(String tenantDN, String category) 
		throws RemoteException, AppProcessingException {

		return FormTreeAssembler.getCustomClassSubTree(tenantDN, category);
	}
	
	private String getAttributeSchemaNodes(String tenantDN, Locale locale, String profileName)
		throws RemoteException, AppProcessingException {

		return FormTreeAssembler.getObjectProfileAttributesSubTree(tenantDN, profileName, locale);
	}
	
	/**
	 * Looks up the form template with the given class name. Returns an empty
	 * collection if the lookup fails.
	 */ 
	private static Collection findTemplatesByClass(String tenantDN, String className)
	{
		Collection result = new Vector(0);
		FormTemplateSearch formTemplateSearch = new FormTemplateSearch();
		DistinguishedName tenant = new DistinguishedName(tenantDN);
		
		try
		{
			FormTemplateEntity formTemplateEntity = formTemplateSearch.searchByName(new CompoundDN(tenant), className);
			result.add(formTemplateEntity);
		}
		catch (ModelCommunicationException mce)
		{
			SystemLog.getInstance().logError(FormManagerBean.class, mce.getMessage());
		}
		catch (ObjectNotFoundException onfe) 
		{
			SystemLog.getInstance().logError(FormManagerBean.class, onfe.getMessage());
		}
		return result;
	}
	
	private String createNewFormTemplate(String tenantDN, String customClass, String objectProfile, Locale locale) {
		
		String formTemplateXML = null;
		
		try {
			// Generate a default form template
			formTemplateXML = generateDefaultFormTemplate(tenantDN, objectProfile, locale);
			
			// Create a new AttributeValues object
			Collection vals = new Vector(3);
			
			// Set the Name
			vals.add(new AttributeValue(FormTemplate.FORM_TEMPLATE_ATTR_NAME, customClass));
			
			// Set the XML
			vals.add(new AttributeValue(FormTemplate.FORM_TEMPLATE_ATTR_DEFINITION, formTemplateXML));
			
			// Set the custom class name
			vals.add(new AttributeValue(FormTemplate.OBJ_PROFILE_ATTR_CUSTOM_CLASS, TextUtility.escapeSpecialCharacters(customClass)));
			
			// Create the new attribute values
			AttributeValues attrVals = new AttributeValues(vals);
			
			// Create the new FormTemplate
			FormTemplate formTemplate = new FormTemplate(attrVals);
			
			// Persist the form template
			FormTemplateEntity formTemplateEntity = createNewFormTemplate(tenantDN, formTemplate);
			formTemplate = (FormTemplate) formTemplateEntity.getDirectoryObject();
			
			// Retrieve the persisted XML
			String xmlTemplate = formTemplate.getXML();
			return xmlTemplate;
			
		} catch (Exception e) {
			logError(e);
		}
		return formTemplateXML;
	}
	
	private FormTemplateEntity createNewFormTemplate(String tenantDN, FormTemplate formTemplate) {
		
		FormTemplateEntity formTemplateEntity = null;
		
		CompoundDN compoundDN = new CompoundDN();
		compoundDN.append(new DistinguishedName(tenantDN));
				
		try {
			FormTemplateFactory factory = new FormTemplateFactory();
			formTemplateEntity = factory.create(compoundDN, formTemplate);
		}
		catch (ModelCommunicationException mce) {
			logError( mce );
		} catch (ModelCreationException mce) {
			logError( mce );
		}

		return formTemplateEntity;
	}
	
	/**
	 * This method returns the custom class name based upon a provided ObjectProfile
	 * Throws an exception if the object profile is not found.
	 */ 
	private String getCustomClassName(String tenantDN, String objectProfile) 
		throws RemoteException, AppProcessingException {
		
		String result = "";

		// get object profile
		ProfileLocator functionLocator = new ProfileLocator();
		ObjectProfile objProfile = functionLocator.getProfileByName(new DistinguishedName(tenantDN), objectProfile);
		if(objProfile != null)
		{
			result = objProfile.getCustomClass();	
		}
		else
		{
			String errMsg = INVALID_OBJECT_PROFILE +" : " +objectProfile;
			AppProcessingException ape = new AppProcessingException(errMsg);
			logAndThrow(ape.getMessage());
		}

		return result;
	}
	
	/**
	 * This method returns a Collection containing the attribute names
	 * returned by a search of the objectclass (specified by "objectProfile")
	 * for this tenant.
	 * If this method fails for any reason, we return an empty collection.
	 */ 
	private Collection getObjectProfileAttributes(String tenantDN, String objectProfile) {

		Collection attributes = new HashSet();

		ModelSchema modelSchema = new ModelSchema();
		try {
			DistinguishedName tenant = new DistinguishedName(tenantDN);
			attributes = modelSchema.getObjectSchemaAttributes(tenant, objectProfile);
		} catch (Exception e) {
			logError(e);
		}
		
		return attributes;
	}
	
	/**
	 * This method returns a String, that represents the name of object profile category, 
	 * to which the given object profile name belongs, or null if no category contains it.
	 */ 
	private String getObjectProfileCategory(String tenantDN, String objectProfile) 
		throws RemoteException, AppProcessingException {

		Collection objectCategories = FormTreeAssembler.getObjectProfileCategories();
		
		Iterator iterator = objectCategories.iterator();
		
		while (iterator.hasNext()) {
			
			String category = (String) iterator.next();
			
			Collection col = getObjectProfileNames(tenantDN, category);
			
			Iterator it = col.iterator();
			while (it.hasNext()) {
				String schemaObjectProfile = (String) it.next();
				if (schemaObjectProfile.equals(objectProfile)) {
					return category;		
				}
			}
		}
		return null;
	}
	
	private Collection getObjectProfileNames(String tenantDN, String objectCategory) {
		
		ProfileLocator functionLocator = new ProfileLocator();
		Collection col = functionLocator.getProfileByCategory(new DistinguishedName(tenantDN), objectCategory);		
		return col;
	}
	
	/**
	 * Builds a default form template string.
	 */ 
	private String generateDefaultFormTemplate(String tenantDN, String objectProfile, Locale locale) 
		throws RemoteException, AppProcessingException {

		// Get default schema and transform it
		Collection col = getObjectProfileAttributes(tenantDN, objectProfile);
		
		FormGenerator fgen = new FormGenerator();
		String xmlTemplate = fgen.generateDefaultTemplate(col, locale);

		return xmlTemplate;	
	}
		
	/**
	 * Returns TRUE if the specified user is in the administrator role
	 */ 
	private boolean userIsInSystemAdminRole(AuthenticationObject signedToken)
		throws RemoteException, AppProcessingException, ApplicationException
	{
		try
		{
			SystemUserEntity systemUser = new SystemUserSearch().lookup(signedToken.getUserDN());
			
			if ( ! (systemUser.isSystemAdmin()) ) 
			{
				return false;
			}
			
			return true;
		}
		catch (ObjectNotFoundException onfe) 
		{
			logAndThrow(onfe.getMessage());
		} 
		catch (ModelCommunicationException mce) 
		{
			logAndThrow(mce.getMessage());
		} 
		catch (ModelIntegrityException mie) 
		{
			logAndThrow(mie.getMessage());
		}
		
		return false;
	}
	
	private void logAndThrow(String errorKey)
		throws AppProcessingException
	{
		AppProcessingException ape = new AppProcessingException(errorKey);
		logError(ape);
		throw ape;
	}
	
	private void logError(Exception e)
	{
		SystemLog.getInstance().logError(this, "Exception: ", e);
	}
	
}
