/*
 * Exposes per-tenant management of entity profiles as a stateless session bean: creating,
 * modifying, removing and listing profiles, reading schema classes and attributes for them,
 * managing operations and lifecycle rules on profiles or categories, and checking attribute
 * mappings. Each public method first checks the signed token, either with PlatformSigner alone or
 * with verifyIsAdminUser, which also requires a system administrator. It then hands the tenant DN
 * to a private helper of the same name or to a model or rule-engine class. After a successful
 * configuration change it writes an audit event, and audit failures are only logged. ejbCreate
 * fills vCat, which getAllEntity and getCustomClasses iterate, so it must run before them.
 */
package com.ibm.itim.apps.ejb.domain;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.AuthenticationTimeoutException;
import com.ibm.itim.apps.ejb.home.InvalidSignatureException;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.home.UnableToVerifyException;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.ExceptionHandler;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.EntityOperationEventInfo;
import com.ibm.itim.auditing.eventmodel.SystemConfigEventInfo;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileFactory;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.lifecycle.LifecycleException;
import com.ibm.itim.orchestration.lifecycle.LifecycleRuleEngine;
import com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class EntityManagerBean extends StatelessSessionBeanBase
{
	/**
	 * Message ids used when raising AppProcessingException from the profile and schema helpers
	 * below.
	 */
	private static final String CONFIG_ERROR = "com.ibm.itim.apps.ejb.domain.CONFIG_ERROR";
	/**
	 * Attribute name that isAllowed compares case-insensitively on both sides of a mapping.
	 */
	private static final String ER_SHARED_SECRET = "ersharedsecret";
	/**
	 * Sentinel returned by isAllowed; isValidMapping compares against it to decide whether to run
	 * the syntax check.
	 */
	private static final String SHARED_SECRET_WARNING_MESSAGE = "SHARED_SECRET_WARNING_MESSAGE";
	private static final String SINGLE_VALUE = "SINGLE_VALUE";
	private static final String MULTI_VALUE = "MULTI_VALUE";
	private static final String CANNOT_MAP_TO = "CANNOT_MAP_TO";
	private static final String CREATE_ERROR = "com.ibm.itim.apps.ejb.domain.CREATE_ERROR";
	private static final String REMOVE_ERROR = "com.ibm.itim.apps.ejb.domain.REMOVE_ERROR";
	private static final String MODIFY_ERROR = "com.ibm.itim.apps.ejb.domain.MODIFY_ERROR";
	private static final String ACCESS_ERROR = "com.ibm.itim.apps.ejb.domain.ACCESS_ERROR";
	private static final String NAME_ERROR = "com.ibm.itim.apps.ejb.domain.NAME_ERROR";
	private static final String OPERATION_IS_NULL = "com.ibm.itim.apps.ejb.domain.OPERATION_IS_NULL";
	private static final String CATEGORY_IS_NULL = "com.ibm.itim.apps.ejb.domain.CATEGORY_IS_NULL";
	/**
	 * Category names scanned, in this order, by getAllEntity and getCustomClasses; stays null
	 * until ejbCreate fills it.
	 */
	private Vector vCat = null;
	/**
	 * When true, both ejbCreate and getAllCategory also include the Role category.
	 */
	private static boolean isRoleProfile = false;
	
	private static final String PROPERTY_KEY = "enrole.entityhiddenattributes";
		
	/**
	 * Message ids for the operation and lifecycle-rule methods; most are raised as
	 * ApplicationException, some with a name or id list as token.
	 */
	private static final String USER_NOT_FOUND = "com.ibm.itim.apps.ejb.domain.EntityManager.SYS_USER_NOT_FOUND";
	private static final String PROFILE_NOT_FOUND = "com.ibm.itim.apps.ejb.domain.EntityManager.PROFILE_NOT_FOUND";
	private static final String CATEGORY_NOT_FOUND = "com.ibm.itim.apps.ejb.domain.EntityManager.CATEGORY_NOT_FOUND";
	private static final String RULE_EVALUATE_PARTIAL = "com.ibm.itim.apps.ejb.domain.EntityManager.RULE_EVALUATE_PARTIAL";
	private static final String RULE_REMOVE_ERROR = "com.ibm.itim.apps.ejb.domain.EntityManager.RULE_REMOVE_ERROR";
	private static final String UNABLE_TO_VERIFY_RULE_REFERENCE = "com.ibm.itim.apps.ejb.domain.EntityManager.UNABLE_TO_VERIFY_RULE_REFERENCE";
	private static final String LIFECYLE_RULE_DEPENDENCY = "com.ibm.itim.apps.ejb.domain.EntityManager.LIFECYLE_RULE_DEPENDENCY";
	private static final String SYSTEM_OPERATION_REMOVAL_NOT_ALLOWED = "com.ibm.itim.apps.ejb.domain.EntityManager.SYSTEM_OPERATION_REMOVAL_NOT_ALLOWED";
	private static final String WORKFLOW_DESIGN_REMOVAL_ERROR = "com.ibm.itim.apps.ejb.domain.EntityManager.WORKFLOW_DESIGN_REMOVAL_ERROR";
	private static final String BEAN_CREATION_ERROR = "com.ibm.itim.apps.ejb.domain.EntityManager.BEAN_CREATION_ERROR";
	private static final String OPERATION_REMOVAL_ERROR = "com.ibm.itim.apps.ejb.domain.EntityManager.OPERATION_REMOVAL_ERROR";
	private static final String OPERATION_NOT_FOUND_IN_ENTITY = "com.ibm.itim.apps.ejb.domain.EntityManager.OPERATION_NOT_FOUND_IN_ENTITY";

	/**
	 * Used as the source name when the audit helpers trace an exception.
	 */
	private static final String CLASS_NAME = EntityManagerBean.class
		.getName();
	    
	private PDLogger trace = JLogUtil.getTraceLogger(this);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	
	
	
	/**
	 * Runs once per bean instance and builds that instance's category list; getAllEntity returns
	 * profiles grouped in exactly this order.
	 */
	public void ejbCreate() throws CreateException
	{
	    // A new Vector per instance, so instances share no list state, only the static flag.
	    vCat = new Vector();
		vCat.add("Organization");
		vCat.add("BusinessPartnerOrganization");
		vCat.add("Person");
		vCat.add("BPPerson");
		vCat.add("Account");
		vCat.add("SystemUser");
		// Role is appended last and only when the static flag is set.
		if (isRoleProfile)
			vCat.add("Role");
		
	}
	
	/**
	 * Adds a profile for the token's tenant and then audits it. If verification or the add throws,
	 * nothing is audited. The private add returns normally when a profile with that name already
	 * exists, so the audit call also runs in that case.
	 */
	public void addEntity(AuthenticationObject signedToken, ObjectProfile objProfile)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	// Throws for a bad, unverifiable or expired token, so no change is made without a valid
    	// signature.
    	signer.verify(signedToken);
    	addEntity(signedToken.getTenantDN(), objProfile);
		auditAddEntityEvent(signedToken, objProfile);
	}
	/**
	 * Records an Add DomainEntity event with the profile name, the tenant id and DN, and the user
	 * id and DN, but only when that event is auditable. Any exception, including one from a null
	 * profile or token field, is traced and logged under the profile name and then swallowed, so
	 * auditing cannot fail the add.
	 */
	private void auditAddEntityEvent(AuthenticationObject signedToken, ObjectProfile objProfile) 
	{
		// Declared outside the try so the catch can name the profile; it stays null if getName
		// itself failed.
		String objProfileName = null;
		try {
    		objProfileName = objProfile.getName();
    		if (AuditLog.isEventAuditable("ITIMConfiguration",
    										"DomainEntity",
    										"Add")) 
    		{
    			SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
    			configEventInfo.addDomainEntityEventInfo(objProfile.getName(), 
						signedToken.getTenantId(), 
						signedToken.getTenantDN().toString(),
						signedToken.getUserId(),
    					signedToken.getUserDN().toString());
    			
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
		}
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditAddEntityEvent", e);
			
			String event = "Add DomainEntity";
			String[] params = { event, "ITIMConfiguration",
					objProfileName };
			messageLogger.logError(this, "auditAddEntityEvent",
									"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
									params);
    	}
	}
	
	  
	/**
	 * Same verify, change and audit order as addEntity. The private modifyEntity takes no tenant
	 * DN because it writes through the profile object itself.
	 */
	public void modifyEntity(AuthenticationObject signedToken, ObjectProfile newProfile)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	modifyEntity( newProfile);
		auditModifyEntityEvent(signedToken, newProfile);
	}
	/**
	 * Like the add audit, but also records the profile's DN; failures are traced, logged and
	 * swallowed.
	 */
	private void auditModifyEntityEvent(AuthenticationObject signedToken,	ObjectProfile objProfile) {
	
		String objProfileName = null;
		try {
    		objProfileName = objProfile.getName();
    		if (AuditLog.isEventAuditable("ITIMConfiguration",
    										"DomainEntity",
    										"Modify")) 
    		{
    			SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
    			configEventInfo.modifyDomainEntityEventInfo(objProfile.getName(),
    					objProfile.getDistinguishedName().toString(),
						signedToken.getTenantId(), 
						signedToken.getTenantDN().toString(),
						signedToken.getUserId(),
    					signedToken.getUserDN().toString());
    			
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
		}
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditModifyEntityEvent", e);
			
			String event = "Modify DomainEntity";
			String[] params = { event, "ITIMConfiguration",
					objProfileName };
			messageLogger.logError(this, "auditModifyEntityEvent",
									"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
									params);
    	}
	
	}
	
	  
	/**
	 * The profile is read before removal because afterwards it can no longer be looked up for the
	 * audit record.
	 */
	public void removeEntity(AuthenticationObject signedToken,  String profileName)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	ObjectProfile profile = null;
    	// Any lookup failure is ignored and leaves profile null. The removal still proceeds, and
    	// the audit helper then logs an audit error instead of writing an event.
    	try{
    		ObjectProfileSearch search = new ObjectProfileSearch();
    		ObjectProfileEntity profileEntity = search.lookup(
    				signedToken.getTenantDN(), profileName);
    		profile = profileEntity.getProfile();
    	}catch(Exception e){
    		
    	}
    	// Throws when the profile is missing, when directory data of its class exists, or when it
    	// belongs to an organization category. In all these cases the audit call is skipped.
    	removeEntity(signedToken.getTenantDN(), profileName);
		auditDeleteEntityEvent(signedToken, profile);
	}
	/**
	 * Records a Delete DomainEntity event using the profile read before removal. A null profile
	 * makes getName throw, and that is logged and swallowed here.
	 */
	private void auditDeleteEntityEvent(AuthenticationObject signedToken, ObjectProfile objProfile) {
		String objProfileName = null;
		try {
    		objProfileName = objProfile.getName();
    		if (AuditLog.isEventAuditable("ITIMConfiguration",
    										"DomainEntity",
    										"Delete")) 
    		{
    			SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
    			configEventInfo.deleteDomainEntityEventInfo(objProfile.getName(),
    					objProfile.getDistinguishedName().toString(),
						signedToken.getTenantId(), 
						signedToken.getTenantDN().toString(),
						signedToken.getUserId(),
    					signedToken.getUserDN().toString());
    			
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
		}
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditDeleteEntityEvent", e);
			
			String event = "Delete DomainEntity";
			String[] params = { event, "ITIMConfiguration",
					objProfileName };
			messageLogger.logError(this, "auditDeleteEntityEvent",
									"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
									params);
    	}
	}
	  
	/**
	 * Lists the profiles of every category in vCat for the token's tenant.
	 */
	public Collection getAllEntity(AuthenticationObject signedToken)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getAllEntity(signedToken.getTenantDN());
	}
	  
	/**
	 * Returns one profile by name. An unknown name surfaces as NAME_ERROR from the private helper.
	 */
	public ObjectProfile getDetails(AuthenticationObject signedToken, String profileName)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getDetails(signedToken.getTenantDN(), profileName);
	}
	  
	/**
	 * Resolves the profile whose custom class matches, through ProfileLocator directly after the
	 * signature check.
	 */
	public ObjectProfile getObjectProfileByCustomClass(AuthenticationObject signedToken, String customClass)
	throws ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return ProfileLocator.getProfileByClass(signedToken.getTenantDN(), customClass);
	}
  /**
   * Returns ProfileLocator's profiles for the named category in the token's tenant.
   */
  public Collection getObjectProfilesByCategory(AuthenticationObject signedToken, String category) 
  throws ApplicationException
  {
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return ProfileLocator.getProfileByCategory(signedToken.getTenantDN(), category);
  }
	  
	/**
	 * Returns schema classes still available for new profiles; see the private overload for the
	 * filtering rules.
	 */
	public Collection getCustomClasses(AuthenticationObject signedToken)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getCustomClasses(signedToken.getTenantDN());
	}
	  
	/**
	 * The tenant is not involved; attributes come from the LDAP schema class of that name, or null
	 * if the class is unknown.
	 */
	public Collection getAllAttributes(AuthenticationObject signedToken, String customClassName)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getAllAttributes(customClassName);
	}
	  
	/**
	 * Returns either all attributes or only the required ones, depending on whether the class is
	 * the category's model class.
	 */
	public Collection getRdnAttributes(AuthenticationObject signedToken, String category, String customClassName)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getRdnAttributes(category, customClassName);
	}
	  
	/**
	 * Returns the schema attributes of the model class mapped to the category.
	 */
	public Collection getEnroleAttributes(AuthenticationObject signedToken, String category)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getEnroleAttributes(category);
	}
	  
	/**
	 * Returns the fixed list of categories a custom entity may be created in.
	 */
	public Collection getAllCategory(AuthenticationObject signedToken)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getAllCategory();
	}
	  
	/**
	 * Names are collected from ObjectProfileSearch entities; a null result from the search becomes
	 * an empty list.
	 */
	public Collection getServiceProfileNames(AuthenticationObject signedToken)
	throws AuthorizationException, AppProcessingException,ApplicationException
	{
		
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getServiceProfileNames(signedToken.getTenantDN());
	}

	
	/**
	 * Unlike getServiceProfileNames, this reads the Service category through ProfileLocator.
	 */
	public Collection getAllServiceProfileNames(AuthenticationObject signedToken)
	throws AuthorizationException,ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	return getAllServiceProfileNames( signedToken.getTenantDN());
	}
	
	
	/**
	 * Requires a system administrator. A non-blank profile name selects that profile's operations,
	 * otherwise the category's operations are returned. Model errors are traced, logged and
	 * rethrown as ApplicationException with a not-found message id.
	 */
	public Collection getOperations(
			AuthenticationObject signedToken,
			String categoryName,
			String profileName) throws ApplicationException, AuthorizationException {
				
				SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
				// The tenant comes from the verified user's directory entry, not from the token.
				DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
				Collection collection = new Vector(0);
				
				try {
					
					// A null, empty or whitespace-only profile name, such as "  ", falls through
					// to the category branch.
					if((profileName != null) && (profileName.trim().length() > 0)) 
					{
						ObjectProfileSearch profileSearch = new ObjectProfileSearch();
						// The result is discarded. The lookup serves as an existence check that
						// throws ObjectNotFoundException for an unknown name.
						profileSearch.lookup(tenantDN, profileName);
						ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
						// Guards the ProfileLocator result, which can be null even after the
						// search lookup succeeded.
						if (objProfile == null)
						{
							String[] params = {profileName};
							SystemLog.getInstance().logWarning(this, "[getOperations()]",
									PROFILE_NOT_FOUND, params);
							throw new ApplicationException(PROFILE_NOT_FOUND);
						}
						
						collection = objProfile.getOperations();
						
					}
					else 
					{
						// getCategory is used here, while the rule and removal paths use
						// retrieveCategory.
						CategoryTable catTable = CategoryTable.getInstance(tenantDN);
						ObjectProfileCategory category = 
							catTable.getCategory(categoryName); 
						collection = category.getOperations();	
					}
					
					return collection;
					
				} catch (ModelCommunicationException e) {
					
					// Communication failures are reported as PROFILE_NOT_FOUND with the profile
					// name as token, whichever branch ran.
					trace.exception(Level.DEBUG_MIN, this, "[getOperations()]",
							e);
					SystemLog.getInstance().logError(this, "[getOperations()]",
							e.getMessageId(), e.getTokens());
					
					String [] params = { profileName };
					throw new ApplicationException(PROFILE_NOT_FOUND, params);
					
				} catch (ObjectNotFoundException e) {
					
					// An unknown profile or category lands here and is reported as
					// CATEGORY_NOT_FOUND with the category name as token.
					trace.exception(Level.DEBUG_MIN, this, "[getOperations()]",
							e);
					SystemLog.getInstance().logError(this, "[getOperations()]",
							e.getMessageId(), e.getTokens());
					
					String [] params = { categoryName };
					throw new ApplicationException(CATEGORY_NOT_FOUND, params);
					
				} catch (ModelIntegrityException e) {
					
					// Integrity errors are reported the same way as a missing category.
					trace.exception(Level.DEBUG_MIN, this, "[getOperations()]",
							e);
					SystemLog.getInstance().logError(this, "[getOperations()]",
							e.getMessageId(), e.getTokens());
					
					String [] params = { categoryName };
					throw new ApplicationException(CATEGORY_NOT_FOUND, params);
					
				}
	}

	/**
	 * Needs only a valid signature, not administrator rights. The private overload requires a
	 * non-null operation and a non-empty category name.
	 */
	public void addOperation(
			AuthenticationObject signedToken, 
			ObjectProfileOperation operation, 
			String categoryName, 
			String profileName) 
		throws AppProcessingException, AuthorizationException, ApplicationException {
					
					PlatformSigner signer = new PlatformSigner();
			    	signer.verify(signedToken);
			    	
			    	addOperation(operation, signedToken.getTenantDN(), categoryName, profileName);
			    	
					
					
				}
		
		/**
		 * Same checks as addOperation, but the private overload replaces the operation through
		 * setOperation.
		 */
		public void modifyOperation(
				AuthenticationObject signedToken, 
				ObjectProfileOperation operation, 
				String categoryName, 
				String profileName) 
			throws AppProcessingException, AuthorizationException, ApplicationException {
						
						PlatformSigner signer = new PlatformSigner();
				    	signer.verify(signedToken);
				    	
				    	modifyOperation(operation, signedToken.getTenantDN(), categoryName, profileName);
				    	
						
						
					}

	/**
	 * Requires a system administrator and refuses with LIFECYLE_RULE_DEPENDENCY when any lifecycle
	 * rule names the operation. Otherwise the operation is located on the profile, or on the
	 * category when the profile name is blank. System operations are rejected. The operation's
	 * workflow definition is deleted first, then the operation is removed, the container is saved
	 * and the removal is audited. An operation whose definition DN is null is left in place and
	 * the method returns normally.
	 */
	public void removeOperation(
			AuthenticationObject signedToken, 
			String categoryName, 
			String profileName, 
			String operationName) throws AuthorizationException,
						ApplicationException {
		
		verifyIsAdminUser(signedToken);
		// The tenant comes from the token here, while the read methods take it from the user's
		// directory entry.
		DistinguishedName tenantDN = signedToken.getTenantDN();
		
		// The rule check runs before any lookup, so a referenced operation is never touched.
		boolean ruleReferenced = 
			isOperationUsedByRule(signedToken, categoryName, profileName, operationName);
		
		if (!ruleReferenced) {
			
					
			if((profileName != null) && (profileName.trim().length() > 0)) 
			{
				ObjectProfileSearch search = new ObjectProfileSearch();
				try {
					ObjectProfileEntity proEntity = 
						search.lookup(tenantDN, profileName);
					
					ObjectProfile objProfile = proEntity.getProfile();
					ObjectProfileOperation objProOperation = 
						objProfile.getOperation(operationName);
					
					// The system check comes before the null check, and both throw before anything
					// is changed.
					if (objProOperation != null && (objProOperation.isSystem())) {
						throw new ApplicationException(
								SYSTEM_OPERATION_REMOVAL_NOT_ALLOWED);
					}
					
					// On a profile an unknown operation is an error; the category branch returns
					// quietly instead.
					if(objProOperation == null) 
					{
						throw new ApplicationException(OPERATION_NOT_FOUND_IN_ENTITY);
					}
					
					
					DistinguishedName wfDN = objProOperation.getDefinitionDN();
					if (wfDN != null) 
					{
						// The workflow design is removed before the operation. If that throws, the
						// operation stays on the profile. If a later step fails, the design has
						// already been removed.
						removeWFDesign(signedToken, wfDN);
						try 
						{
							// The operation is removed from the in-memory profile, and the update
							// on the next line writes the profile back.
							objProfile.removeOperation(operationName);
							proEntity.update();
							// The profile name is recorded as the entity type of the audit event.
							auditDeleteEntityOperationEvent(signedToken, operationName, wfDN.toString(), profileName);
						} catch(ModelException e) 
						{
							trace.exception(Level.DEBUG_MIN, this, "[removeOperation()]",
									e);
							
							throw new ApplicationException(OPERATION_REMOVAL_ERROR);
						}
					}
					
				} catch(ObjectNotFoundException e) {
					
					// An unknown profile is reported as a generic OPERATION_REMOVAL_ERROR without
					// the profile name.
					trace.exception(Level.DEBUG_MIN, this, "[removeOperation()]",
							e);
					SystemLog.getInstance().logError(this, "[removeOperation()]",
							e.getMessageId(), e.getTokens());
					throw new ApplicationException(OPERATION_REMOVAL_ERROR);
					
				} catch(ModelCommunicationException e) {
					
					trace.exception(Level.DEBUG_MIN, this, "[removeOperation()]",
							e);
					SystemLog.getInstance().logError(this, "[removeOperation()]",
							e.getMessageId(), e.getTokens());
					throw new ApplicationException(OPERATION_REMOVAL_ERROR);
				}
				 
				
			}
			else 
			{
				try 
				{
					// retrieveCategory loads the category so it can be changed and written back
					// through the same table.
					CategoryTable catTable = CategoryTable.getInstance(tenantDN);
					ObjectProfileCategory category = 
						catTable.retrieveCategory(categoryName);
					
					ObjectProfileOperation objOperation = category.getOperation(operationName);
					if (objOperation != null && (objOperation.isSystem())) {
						throw new ApplicationException(
								SYSTEM_OPERATION_REMOVAL_NOT_ALLOWED);
					}
					// A missing operation on a category is not treated as an error.
					if (objOperation == null)
					{
						return;
					}
					
					DistinguishedName wfDN = objOperation.getDefinitionDN();
					if (wfDN != null) 
					{
						removeWFDesign(signedToken, wfDN);
						try
						{
							// The operation is removed from the category object, and
							// updateCategory on the next line writes the change back to the table.
							category.removeOperation(operationName);
							catTable.updateCategory(category);
							// For category operations the category name is recorded as the entity
							// type.
							auditDeleteEntityOperationEvent(signedToken, operationName, wfDN.toString(), categoryName);
						}
						catch(ModelException e)
						{
							trace.exception(Level.DEBUG_MIN, this, "[removeOperation()]",
									e);
							
							throw new ApplicationException(OPERATION_REMOVAL_ERROR);
						
						}
					}
					
				} catch(ModelIntegrityException e) 
				{
					e.printStackTrace();
					trace.exception(Level.DEBUG_MIN, this, "[removeOperation()]",
							e);
					SystemLog.getInstance().logError(this, "[removeOperation()]",
							e.getMessageId(), e.getTokens());
					throw new ApplicationException(OPERATION_REMOVAL_ERROR);
					
				} catch(ModelCommunicationException e) 
				{
					trace.exception(Level.DEBUG_MIN, this, "[removeOperation()]",
							e);
					SystemLog.getInstance().logError(this, "[removeOperation()]",
							e.getMessageId(), e.getTokens());
					throw new ApplicationException(OPERATION_REMOVAL_ERROR);
				}
			}
		
		} else {
			// Reached when isOperationUsedByRule found at least one rule naming this operation.
			throw new ApplicationException(LIFECYLE_RULE_DEPENDENCY);
		}	
	}

	/**
	 * Writes a Delete event for entity-operation management with the operation name, its workflow
	 * DN, the profile or category name, and user and tenant identity, in that argument order. Any
	 * exception is traced and logged with the operation name and then swallowed.
	 */
	private void auditDeleteEntityOperationEvent(
			AuthenticationObject signedToken,
			String opName,
			String opDN,
			String entityType) {
	
		try {
			// The auditable check here uses a two-part key, unlike the three-part configuration
			// checks.
			if (AuditLog.isEventAuditable("EntityOperationManagement", "Delete")) 
			{
				EntityOperationEventInfo entityOperationEventInfo = new EntityOperationEventInfo();
				entityOperationEventInfo.deleteEntityOperationEventInfo(
						opName, 
						opDN, 
						entityType,
						signedToken.getUserId(),
    					signedToken.getUserDN().toString(),
						signedToken.getTenantId(),
						signedToken.getTenantDN().toString());
				
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(entityOperationEventInfo);
				
			}
		}
		catch(Exception e)
		{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditDeleteEntityOperationEvent", e);
			
			String[] params = {"Delete", "EntityOperationManagement",
					opName};
			messageLogger.logError(this, "auditDeleteEntityOperationEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);
		}
	}

	/**
	 * Requires a system administrator. It returns the lifecycle rules of the profile when the
	 * profile name is non-blank, otherwise those of the category. isOperationUsedByRule also calls
	 * it, so the administrator check runs again on that path.
	 */
	public Collection getRules(
			AuthenticationObject signedToken,
			String categoryName,
			String profileName) throws ApplicationException, AuthorizationException {	
		
		SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
		DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
		Collection collection = new Vector(0);
		
		try {
			
			if((profileName != null) && (profileName.trim().length() > 0)) 
			{
				ObjectProfileSearch profileSearch = new ObjectProfileSearch();
				ObjectProfileEntity profileEntity = profileSearch.lookup(tenantDN, profileName);
				ObjectProfile objProfile = profileEntity.getProfile();
				// Guards a profile entity that wraps no profile; the warning and the exception
				// carry the profile name.
				if (objProfile == null)
				{
					String[] params = {profileName};
					SystemLog.getInstance().logWarning(this, "[getRules()]",
							PROFILE_NOT_FOUND, params);
					throw new ApplicationException(PROFILE_NOT_FOUND, params);
				}
				collection = objProfile.getRules();
				
			}
			else 
			{			
			
				// retrieveCategory throws ObjectNotFoundException for an unknown category, which
				// the first catch reports.
				CategoryTable catTable = CategoryTable.getInstance(tenantDN);
				ObjectProfileCategory category = 
					catTable.retrieveCategory(categoryName);
				collection = category.getRules();
			}
			
			
			
		} catch(ObjectNotFoundException e) {
			
			// A missing profile also lands here and is reported with the category name as token,
			// which may be null or empty in the profile branch.
			trace.exception(Level.DEBUG_MIN, this, "[getRules()]",
					e);
			SystemLog.getInstance().logError(this, "[getRules()]",
					e.getMessageId(), e.getTokens());
			
			String [] params = { categoryName };
			throw new ApplicationException(CATEGORY_NOT_FOUND, params);
			
		} catch(ModelIntegrityException e) {
			
			trace.exception(Level.DEBUG_MIN, this, "[getRules()]",
					e);
			SystemLog.getInstance().logError(this, "[getRules()]",
					e.getMessageId(), e.getTokens());
			
			String [] params = { categoryName };
			throw new ApplicationException(CATEGORY_NOT_FOUND, params);
			
		} catch(ModelCommunicationException e) {
					
					// Communication failures are reported as PROFILE_NOT_FOUND, even for the
					// category branch.
					trace.exception(Level.DEBUG_MIN, this, "[getRules()]",
							e);
					SystemLog.getInstance().logError(this, "[getRules()]",
							e.getMessageId(), e.getTokens());
					
					String [] params = { profileName };
					throw new ApplicationException(PROFILE_NOT_FOUND, params);
				}
		
		return collection;
	}

	
	/**
	 * Requires a system administrator, then fetches one rule by id from the lifecycle engine for
	 * the given category and profile. LifecycleException is rethrown as ApplicationException
	 * keeping its message id and tokens.
	 */
	public LifecycleRuleSpec getRuleSpec(
			AuthenticationObject signedToken,
			String categoryName, 
			String profileName, 
			long ruleID) throws ApplicationException,AuthorizationException  {
		
		
		SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
		DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
		
		
		// Returned as is, so it is null only if the engine returns null.
		LifecycleRuleSpec ruleSpec = null;
		
		try {
			
			LifecycleRuleEngine lcEngine = 
				LifecycleRuleEngine.getInstance();
			
			ruleSpec = lcEngine.
				getRule(tenantDN, categoryName, profileName, ruleID);
			
		} catch(LifecycleException e){
			
			trace.exception(Level.DEBUG_MIN, this, "[getRuleSpec()]",
					e);
			
			throw new ApplicationException(e.getMessageId(), e.getTokens());
				
		}
		
		return ruleSpec;
	}

	/**
	 * Adds a rule through the lifecycle engine. The engine's returned spec replaces the argument,
	 * so the audit records what the engine stored. On failure no rollback is requested, unlike
	 * modifyRule and removeRules.
	 */
	public void addRule(
			AuthenticationObject signedToken,
			String categoryName, 
			String profileName, 
			LifecycleRuleSpec ruleSpec) throws ApplicationException, AuthorizationException {
		
		
		SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
		DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
		
		try {
			
			LifecycleRuleEngine lcEngine = 
				LifecycleRuleEngine.getInstance();
			
			ruleSpec = lcEngine.addRule(tenantDN, categoryName, profileName, ruleSpec);
			// Runs only after a successful add, and cannot throw, because the audit helper
			// swallows its own errors.
			auditAddRuleEvent( signedToken, ruleSpec, categoryName, profileName );
				
		} catch(LifecycleException e){
			trace.exception(Level.DEBUG_MIN, this, "[addRule()]",
					e);
			
			throw new ApplicationException(e.getMessageId(), e.getTokens());
				
		}
	}

	/**
	 * Writes an Add LifeCycleRule event naming the rule and the container that holds it. The
	 * container is the profile when the profile name is non-blank, otherwise the category. Lookup
	 * or audit failures are traced and logged with the rule name and then swallowed.
	 */
	private void auditAddRuleEvent(AuthenticationObject signedToken,
			LifecycleRuleSpec ruleSpec, String categoryName,
			String profileName) {
		
		String ruleName = null;
		try {
    		// Read before the auditable check so the catch can name the rule even when auditing
    		// fails later.
    		ruleName = ruleSpec.getLifecycleRule().getName();
    		if (AuditLog.isEventAuditable("ITIMConfiguration",
    										"LifeCycleRule",
    										"Add")) 
    		{
    			String containerName = null;
    			String containerDN = null;
    			if((profileName != null) && (profileName.trim().length() > 0)) 
    			{
    				ObjectProfile profile = null;
    				ObjectProfileSearch search = new ObjectProfileSearch();
    				ObjectProfileEntity profileEntity = search.lookup(
    					    				signedToken.getTenantDN(), profileName);
    				profile = profileEntity.getProfile();
    				
    				containerName = profile.getName();
    				containerDN = profile.getDistinguishedName().toString();
    			}
    			else 
    			{			
    			
    				CategoryTable catTable = CategoryTable.getInstance(signedToken.getTenantDN());
    				ObjectProfileCategory category = 
    					catTable.retrieveCategory(categoryName);
    				
    				containerName = category.getName();
    				containerDN = category.getDistinguishedName().toString();
    			}
    			SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
    			configEventInfo.addLifeCycleRuleEventInfo(ruleSpec.getLifecycleRule().getName(), containerName,containerDN,
						signedToken.getUserId(),
    					signedToken.getUserDN().toString());
    			
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
		}
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditAddRuleEvent", e);
			
			String event = "Add LifeCycleRule";
			String[] params = { event, "ITIMConfiguration",
					ruleName };
			messageLogger.logError(this, "auditAddRuleEvent",
									"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
									params);
    	}
		
	}

	/**
	 * Changes a rule through the lifecycle engine and audits it with the spec the engine returns.
	 */
	public void modifyRule(
			AuthenticationObject signedToken,
			String categoryName, 
			String profileName, 
			LifecycleRuleSpec ruleSpec) throws ApplicationException, AuthorizationException {
		
		
		SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
		DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
		
		try {
			
			LifecycleRuleEngine lcEngine = 
				LifecycleRuleEngine.getInstance();
			
			ruleSpec = lcEngine.modifyRule(tenantDN, categoryName, profileName, ruleSpec);
			auditModifyRuleEvent( signedToken, ruleSpec, categoryName, profileName );
				
		} catch(LifecycleException e) {
			
			// Marks the current container transaction for rollback before reporting failure, so
			// the container will not commit it.
			ctx.setRollbackOnly();
			trace.exception(Level.DEBUG_MIN, this, "[modifyRule()]",
					e);
			
			throw new ApplicationException(e.getMessageId(), e.getTokens());
				
		} 
		
	}

	/**
	 * Same container resolution as auditAddRuleEvent, but writes a Modify LifeCycleRule event.
	 */
	private void auditModifyRuleEvent(AuthenticationObject signedToken,
			LifecycleRuleSpec ruleSpec, String categoryName,
			String profileName) {
		
		String ruleName = null;
		try {
    		ruleName = ruleSpec.getLifecycleRule().getName();
    		if (AuditLog.isEventAuditable("ITIMConfiguration",
    										"LifeCycleRule",
    										"Modify")) 
    		{
    			String containerName = null;
    			String containerDN = null;
    			if((profileName != null) && (profileName.trim().length() > 0)) 
    			{
    				ObjectProfile profile = null;
    				ObjectProfileSearch search = new ObjectProfileSearch();
    				ObjectProfileEntity profileEntity = search.lookup(
    					    				signedToken.getTenantDN(), profileName);
    				profile = profileEntity.getProfile();
    				
    				containerName = profile.getName();
    				containerDN = profile.getDistinguishedName().toString();
    			}
    			else 
    			{			
    			
    				CategoryTable catTable = CategoryTable.getInstance(signedToken.getTenantDN());
    				ObjectProfileCategory category = 
    					catTable.retrieveCategory(categoryName);
    				
    				containerName = category.getName();
    				containerDN = category.getDistinguishedName().toString();
    			}
    			SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
    			configEventInfo.modifyLifeCycleRuleEventInfo(ruleSpec.getLifecycleRule().getName(),containerName,containerDN,
						signedToken.getUserId(),
    					signedToken.getUserDN().toString());
    			
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
		}
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditModifyRuleEvent", e);
			
			String event = "Modify LifeCycleRule";
			String[] params = { event, "ITIMConfiguration",
					ruleName };
			messageLogger.logError(this, "auditModifyRuleEvent",
									"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
									params);
    	}
	}

	/**
	 * Removes the rules with the given ids one by one, and every element must be a Long. For each
	 * id the audit record is built first, then the rule is removed, then the event is written. The
	 * first failure marks the transaction for rollback and throws, so later ids are not attempted.
	 */
	public void removeRules(
			AuthenticationObject signedToken,
			String categoryName, 
			String profileName,
			Collection rulesIDs) throws ApplicationException, AuthorizationException 
	{
		
		SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
		DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
		
		Collection badIDs = new Vector(5);	
		
		LifecycleRuleEngine lcEngine = 
			LifecycleRuleEngine.getInstance();
		
		for(Iterator it = rulesIDs.iterator(); it.hasNext();) 
		{
				Long idLong = (Long) it.next();
				long id = idLong.longValue();
					
				try 
				{
					// Built before removal because afterwards the rule can no longer be found in
					// its profile or category to read its name.
					SystemConfigEventInfo configEventInfo = getAuditDeleteRuleObject(
					signedToken,
					categoryName,
					profileName,
					id);
					lcEngine.removeRule(tenantDN, categoryName, profileName, id);
					auditDeleteRuleEvent(configEventInfo);
				} 
				catch(LifecycleException e) 
				{
					// Rolling back here also covers removals done for earlier ids in this call, as
					// far as the transaction manages them.
					ctx.setRollbackOnly();
					trace.exception(Level.DEBUG_MIN, this, "[removeRules()]",
							e, new StringBuffer()
							.append("Remove rule id# ")
							.append(idLong.toString())
							.append(" error.").toString());
					SystemLog.getInstance().logError(this, "[removeRules()]",
							e.getMessageId(), e.getTokens());
					
					
						// The token lists every requested id, not just the failing one; for ids 3
						// and 7 it reads "[3, 7]".
						throw new ApplicationException(RULE_REMOVE_ERROR, 
								new String[] {rulesIDs.toString()});
					
				}					
		}
	}
	
	/**
	 * Always returns a non-null event object. It is filled in only when rule deletion is auditable
	 * and the container and rule lookups succeed; otherwise it stays empty. Errors are only
	 * traced.
	 */
	private SystemConfigEventInfo getAuditDeleteRuleObject(AuthenticationObject signedToken,
			String categoryName, String profileName, long ruleId) {
		
		SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
		try{
		    if (AuditLog.isEventAuditable("ITIMConfiguration",
					"LifeCycleRule",
					"Delete")) 
		    {
				String containerName = null;
				String containerDN = null;
				LifecycleRule rule = null;
				if((profileName != null) && (profileName.trim().length() > 0)) 
				{
					ObjectProfile profile = null;
					ObjectProfileSearch search = new ObjectProfileSearch();
					ObjectProfileEntity profileEntity = search.lookup(
								    				signedToken.getTenantDN(), profileName);
					profile = profileEntity.getProfile();
					
					containerName = profile.getName();
					containerDN = profile.getDistinguishedName().toString();
		
					// Looks up the rule by id in the profile; an unknown id leaves the rule null,
					// and the getName call below then falls into the catch.
					rule = profile.getRule(ruleId);
				}
				else 
				{			
				
					CategoryTable catTable = CategoryTable.getInstance(signedToken.getTenantDN());
					ObjectProfileCategory category = 
						catTable.retrieveCategory(categoryName);
					
					containerName = category.getName();
					containerDN = category.getDistinguishedName().toString();
					
					// Looks up the rule by id in the category, with the same outcome for an
					// unknown id.
					rule = category.getRule(ruleId);
				}//else
				configEventInfo.deleteLifeCycleRuleEventInfo(rule.getName(), containerName,containerDN,
						signedToken.getUserId(),
				    	signedToken.getUserDN().toString());
		     }    																									    			
		}//try
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getAuditDeleteRuleObject", e);
		}
		return configEventInfo;
	}

	/**
	 * Writes the event prepared before removal, after checking again that rule deletion is
	 * auditable.
	 */
	private void auditDeleteRuleEvent(SystemConfigEventInfo configEventInfo) {
		
		String ruleName = null;
		try {
    		// Read first so that a failure can be logged under the rule's name, which may be null
    		// when the event object was never filled.
    		ruleName = configEventInfo.getEntityName();
    		if (AuditLog.isEventAuditable("ITIMConfiguration",
    										"LifeCycleRule",
    										"Delete")) 
    		{
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(configEventInfo);
    		}
		}
		catch(Exception e) {
			trace.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditDeleteRuleEvent", e);
			
			String event = "Delete LifeCycleRule";
			String[] params = { event, "ITIMConfiguration",
					ruleName };
			messageLogger.logError(this, "auditDeleteRuleEvent",
									"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
									params);
    	}
		
	}

	/**
	 * Requires a system administrator, then asks the lifecycle engine to evaluate each listed rule
	 * id. A failure is traced and logged, and the loop goes on. After the loop, failed ids are
	 * reported together. For ids [1, 2, 3] where only 2 fails, rules 1 and 3 are evaluated and the
	 * exception token is "[2]". No rollback is requested.
	 */
	public void evaluateRules(
			AuthenticationObject signedToken,
			String categoryName, 
			String profileName,
			Collection rulesIDs) throws ApplicationException, AuthorizationException 
	{
		
		SystemUserEntity userEntity = verifyIsAdminUser(signedToken);
		DistinguishedName tenantDN = userEntity.getDirectoryObject().getTenantDN();
		
		
		Collection notEvaluatedIds = new Vector(5);		
		LifecycleRuleEngine lcEngine = 
			LifecycleRuleEngine.getInstance();
		
		for(Iterator it = rulesIDs.iterator(); it.hasNext();) {
			
				Long idLong = (Long) it.next();
				long id = idLong.longValue();
					
				try {
					
					lcEngine.evaluateRule(tenantDN, categoryName, profileName, id);
					
				} catch(LifecycleException e) {
					
					trace.exception(Level.DEBUG_MIN, this, "[evaluateRules()]",
							e, new StringBuffer()
							.append("Evaluate rule id# ")
							.append(idLong.toString())
							.append(" error.").toString());
					SystemLog.getInstance().logError(this, "[evaluateRules()]",
							e.getMessageId(), e.getTokens());
					
					notEvaluatedIds.add(idLong);
				}
		}
		if (!notEvaluatedIds.isEmpty()) {
			String[] params = {notEvaluatedIds.toString()};
			throw new ApplicationException(RULE_EVALUATE_PARTIAL,params);
		}		
	}

	/**
	 * Returns whether any directory object of the given class exists in the token's tenant.
	 */
	public boolean isDataExist(
					AuthenticationObject signedToken,
					String customClass)
			throws AppProcessingException, ApplicationException {
				PlatformSigner signer = new PlatformSigner();
		    	signer.verify(signedToken);
		    	return isDataExist(signedToken.getTenantDN(), customClass);
			}
	
	/**
	 * verify returns the caller's DN, and the helper derives the tenant from it instead of reading
	 * the token.
	 */
	public Collection getAttributesForProfile(
						AuthenticationObject signedToken, 
						String serviceProfile) throws ApplicationException, AppProcessingException {
							PlatformSigner signer = new PlatformSigner();
					    	DistinguishedName userDN = signer.verify(signedToken);
					    	return getAllAttributesOfServiceProfile(userDN, serviceProfile);
						}
	/**
	 * Returns the schema attributes of the account profile belonging to
	 * the given service profile.
	 * @param userDN
	 * @param serviceProfile
	 * @return Collection of attribute names
	 * @throws AppProcessingException
	 */
	private Collection getAllAttributesOfServiceProfile(DistinguishedName userDN, String serviceProfile)
	throws  AppProcessingException
	{	
		Collection accountAttrNames = null;
		SystemLog log = SystemLog.getInstance();
		try {
			// The naming authority of the current directory layout maps the user DN to its tenant
			// DN.
			NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		
			DistinguishedName tenantDN = namer.getTenantDN(userDN);
			
			ProfileLocator pl = new ProfileLocator();
			// The named profile must be a ServiceProfile for the cast to succeed.
			ServiceProfile op = (ServiceProfile) pl.getProfileByName(tenantDN, serviceProfile);
			
			String accountProfile = op.getAccountProfileName();
			op = null; //release all resources for op.
			// A null or blank account profile name is rejected with a plain-text message instead
			// of a message id.
			if (accountProfile ==null || accountProfile.trim().length() ==0)
					throw new AppProcessingException("There is no account profile");
			else
			{
				ModelSchema ms = new ModelSchema();
				// The attribute names come from the model schema of the account profile in that
				// tenant.
				accountAttrNames = ms.getObjectSchemaAttributes(tenantDN, accountProfile);
				
				ms = null; //release all resources for ms.
			}			
		} catch (SchemaException ne) {
				// Schema errors are logged and then converted through ExceptionHandler using only
				// the message text.
				log.logError(this, "Exception: ", ne);		
				throw ExceptionHandler.generateAppException(ne.getMessage());
		
		}
		return accountAttrNames;
	}

	/**
	 * Creates the profile unless one with the same name already exists.
	 */
	private void addEntity(DistinguishedName tenantDN, ObjectProfile objProfile) 
		throws AppProcessingException
	{
		// Debug trace only; objProfile must be non-null here because getName is called on it.
		SystemLog.getInstance().logDebug(this,
			"\n[EntityManagerBean]Add Profile: " + objProfile.getName());
		try {
			// The profile's class must be one of the still-unused, non-"er" schema classes. A
			// class that another profile in a vCat category already uses is therefore rejected
			// with CREATE_ERROR.
			Collection customClasses = getCustomClasses(tenantDN);
			if (!customClasses.contains(objProfile.getCustomClass()))
				throw new AppProcessingException(CREATE_ERROR);
				
			try{
				ObjectProfileSearch profileSearch = new ObjectProfileSearch();
				// The lookup acts as an existence test. The profile is created only in the catch
				// when the name is unknown; otherwise nothing is written and no error is raised.
				profileSearch.lookup(tenantDN, objProfile.getName());
			}catch(ObjectNotFoundException e){
				ObjectProfileFactory factory = new ObjectProfileFactory();
				factory.create(tenantDN, objProfile);
			}
		
		} catch(ModelCommunicationException ce) {
			throw new AppProcessingException(ACCESS_ERROR, ce);
		}catch(ModelCreationException mce){
			throw new AppProcessingException(CREATE_ERROR, mce);
		}
	}	

	/**
	 * Updates the stored profile.
	 */
	private void modifyEntity(ObjectProfile newProfile)
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this,
			"\n[EntityManagerBean]Modify Profile: " + newProfile.getName());

		try {
			// The entity is wrapped around the new profile and updated in place. An unknown
			// profile surfaces as MODIFY_ERROR, and communication failures as ACCESS_ERROR.
			ObjectProfileEntity profileEntity = new ObjectProfileEntity(newProfile);
			profileEntity.update(newProfile);
		
		} catch(ModelCommunicationException me) {
			throw new AppProcessingException(ACCESS_ERROR, me);
		} catch (ObjectNotFoundException oe){
			throw new AppProcessingException(MODIFY_ERROR, oe);
		}
	}	
	
	/**
	 * Removes the profile if no data of its class exists.
	 */
	private void removeEntity(DistinguishedName tenantDN, String profileName)
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this,
			"\n[EntityManagerBean]Remove Profile: " + profileName);

		try {
			    // An unknown name throws ObjectNotFoundException, which is reported as
			    // REMOVE_ERROR.
			    ObjectProfileEntity profileEntity = new ObjectProfileSearch().
				    lookup(tenantDN, profileName);

            ObjectProfile profile = profileEntity.getProfile();
					
			// Removal is refused while any directory object of the profile's custom class exists
			// in the tenant.
			if(this.isDataExist(tenantDN, profile.getCustomClass())) {			
				throw new AppProcessingException(REMOVE_ERROR);
			}
			String category = profile.getCategory();
			// Do not allow the deletion of profiles belonging to the organization categories
			if (category.equalsIgnoreCase("Organization") || category.equalsIgnoreCase("BusinessPartnerOrganization") ) {
				throw new AppProcessingException(REMOVE_ERROR);
			}
			
			// Reached only after both guards pass; removal failures are reported as REMOVE_ERROR
			// with the cause attached.
			profileEntity.remove();
		
		} catch (ObjectNotFoundException oe){
			throw new AppProcessingException(REMOVE_ERROR, oe);
		
		} catch (ModelRemoveException re) {
			throw new AppProcessingException(REMOVE_ERROR, re);
		
		} catch (ModelCommunicationException ce) {
			throw new AppProcessingException(ACCESS_ERROR, ce);
		
		}
	}	

	/**
	 * Returns the profiles of all managed categories.
	 */
	private Collection getAllEntity(DistinguishedName tenantDN) 
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this, 
			"\n[EntityManager]Get all entity maps");
		
		// Profiles are flattened into one list in vCat order: all Organization profiles first,
		// then BusinessPartnerOrganization, and so on through SystemUser, then Role if enabled.
		Vector rtnVector = new Vector();
		ObjectProfileSearch pSearch = new ObjectProfileSearch();
		try {
			// vCat must already be filled by ejbCreate.
			for (int i = 0; i<vCat.size(); i++){
				String cat = (String) vCat.elementAt(i);
				Collection profileEntities = pSearch.getProfilesInCategory(
					tenantDN, cat);
				Iterator iter = profileEntities.iterator();
				while (iter.hasNext()){
					ObjectProfileEntity profile = (ObjectProfileEntity) iter.next();
					rtnVector.add(profile.getProfile());
				}				
			}
		} catch (ModelCommunicationException ce) {
			throw new AppProcessingException(ACCESS_ERROR, ce);
		
		}
		return rtnVector;
	}

	/**
	 * Looks up the profile with the given name.
	 */
	private ObjectProfile getDetails(DistinguishedName tenantDN, String profileName) 
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this,
			"\n[EntityManagerBean]Get Profile: " + profileName);		
		
		try {
			// The search lookup returns the stored entity, and its profile is returned.
			ObjectProfileEntity profileEntity = new ObjectProfileSearch().
				lookup(tenantDN, profileName);

			return profileEntity.getProfile();
	
		} catch (ModelCommunicationException ce) {
			// Unlike the other helpers, these two conversions do not attach the underlying cause.
			throw new AppProcessingException(ACCESS_ERROR);

		} catch (ObjectNotFoundException e) {
			throw new AppProcessingException(NAME_ERROR);
		} 
	}	

	/**
	 * Returns the schema classes not yet used by a profile and not starting with "er".
	 */
	private Collection getCustomClasses(DistinguishedName tenantDN) 
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this, 
			"\n[EntityManager]Enter getCustomClasses(): ");
		try {
			// Gathers the custom class of every existing profile in the vCat categories; these
			// classes are excluded from the result.
			Vector customClasses = new Vector();
			ObjectProfileSearch pSearch = new ObjectProfileSearch();
			for (int i = 0; i<vCat.size(); i++){
				String cat = (String) vCat.elementAt(i);
				Collection profileEntities = pSearch.getProfilesInCategory(
					tenantDN, cat);
				Iterator iter = profileEntities.iterator();
				while (iter.hasNext()){
					ObjectProfileEntity profile = (ObjectProfileEntity) iter.next();
					customClasses.add(profile.getProfile().getCustomClass());
				}				
			}
			LDAPSchema ldapschema = new LDAPSchema();
			// Example: schema classes [person, erPersonItem, inetOrgPerson] with used classes
			// [InetOrgPerson] give [person]. The "er" prefix removes erPersonItem, and the used
			// class is matched case-insensitively.
			Collection allowClasses = getAllowedObjectClasses(
					ldapschema.getClassNames(), customClasses);
			return allowClasses;
		} catch (SchemaException se) {
			throw new AppProcessingException(ACCESS_ERROR, se);
		} catch (ModelCommunicationException ce) {
			throw new AppProcessingException(ACCESS_ERROR, ce);		
		} 
	}	

	/**
	 * Returns null when the class is not in the schema; schema failures become ACCESS_ERROR.
	 */
	private Collection getAllAttributes(String customClassName) 
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this,
			"\n[EntityManagerBean]Get all attrs: "+customClassName);
		
		Collection col = null;
		try {
			LDAPSchema ldapSchema = new LDAPSchema();
			SchemaClass schema = ldapSchema.getClassSchema(customClassName);
			if (schema == null) return col;
			return schema.getAttributes();
		} catch(SchemaException se) {
			throw new AppProcessingException(ACCESS_ERROR, se);
		}				
	}	

	
	private Collection getRdnAttributes(String category,
		String customClassName) throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this, 
			"\n[EntityManagerBean]Get RDN: "+category+'$'+customClassName);
		Collection col = null;
		try {
			ModelSchema mSchema = new ModelSchema();
			// Maps the category to its model class, which is then compared case-insensitively with
			// the requested class.
			String enRoleClass = mSchema.getModelClass(category);
			SchemaClass schema;
			LDAPSchema ldapSchema;
			// For the category's own model class every attribute is returned, while any other
			// class contributes only its required attributes.
			if (enRoleClass.equalsIgnoreCase(customClassName)){
				ldapSchema = new LDAPSchema();
				schema = ldapSchema.getClassSchema(enRoleClass);
				if (schema == null) return col;
				return schema.getAttributes();
			}else{
				ldapSchema = new LDAPSchema();
				schema = ldapSchema.getClassSchema(customClassName);
				if (schema == null) return col;
				return schema.getRequiredAttributes();
			}
		}catch(SchemaException se) {
			throw new AppProcessingException(ACCESS_ERROR, se);
		}				
	}	

	
	private Collection getEnroleAttributes(String category) 
		throws AppProcessingException
	{
		SystemLog.getInstance().logDebug(this,
			"\n[EntityManagerBean]Get enRole attrs: "+category);
		try {
			ModelSchema mSchema = new ModelSchema();
			// The attributes are those of the model class for the category, read from the LDAP
			// schema.
			String enRoleClass = mSchema.getModelClass(category);
			LDAPSchema ldapSchema = new LDAPSchema();
			return ldapSchema.getClassSchemaAttributes(enRoleClass);
		}catch(SchemaException se) {
		
			throw new AppProcessingException(ACCESS_ERROR, se);
		}
	}	
	
	private Collection getAllCategory() throws AppProcessingException
	{
		// A new list is built on each call, so callers may change it. Role appears only when the
		// static flag is set.
		Collection addCat = new Vector();
		addCat.add("Person");
		addCat.add("BPPerson");
		if (isRoleProfile) 
			addCat.add("Role");
		return addCat;		
	}	
	
    
	private Collection getServiceProfileNames(DistinguishedName tenantDN)
		throws AppProcessingException
	{
		try {
			ObjectProfileSearch pSearch = new ObjectProfileSearch();	
			Collection col = pSearch.getAllServiceProfiles(tenantDN);
		
			
			Vector v = null;
			
		    // A null search result is treated as no service profiles.
		    if (col != null) {
		    	// Sized to the result so no resizing is needed while the names are copied.
		    	v = new Vector(col.size());
		        Iterator e = col.iterator();
		         while (e.hasNext()) {
		         	ObjectProfileEntity profile = (ObjectProfileEntity) e.next();
		          	v.add(profile.getProfile().getName());
		        }
		    }
			else
		    	v = new Vector(); // just return an empty list
		    
		    return v;
		    	
		} catch (ModelException me) {
			throw new AppProcessingException(ACCESS_ERROR, me);
		}
		
	}	
	
	
	private Collection getAllServiceProfileNames(DistinguishedName tenantDN)
	{
		// Every element returned for the Service category must be a ServiceProfile for the cast
		// below to succeed.
		Collection serviceProfiles = ProfileLocator.getProfileByCategory(tenantDN, "Service");
		Vector serviceProfileNames = new Vector(serviceProfiles.size());
		
		Iterator i = serviceProfiles.iterator();
		while ( i.hasNext() ) {
			ServiceProfile serviceProfile = (ServiceProfile)i.next();
			String spName = serviceProfile.getName();
			
			serviceProfileNames.add(spName);
		} // while
		
		return serviceProfileNames;
	}
	

	/**
	 * Method to check if there is enRole data for certain class exist in
	 * LDAP server.
	 */
	private boolean isDataExist(DistinguishedName tenantDN, String customClass) 
		throws AppProcessingException
	{		
		SystemLog log = SystemLog.getInstance();
		
		boolean isExist = false;
		
		// A null or empty class name is rejected before any search, as ACCESS_ERROR.
		if (customClass == null || customClass.length() ==0){
	        throw new AppProcessingException(ACCESS_ERROR);
		}
				
		SearchResults results = null;
		try {
			// A subtree search of the whole tenant that fetches only the objectclass attribute,
			// because only whether anything matches matters.
			SearchParameters params = new SearchParameters();
    		params.setScope(SearchParameters.SUBTREE_SCOPE);
    		Vector attrs = new Vector(1);
    		attrs.add("objectclass");
    		params.setAttributes(attrs);

    		DirectoryObjectSearch search = new DirectoryObjectSearch();
    		results = search.searchByClass(tenantDN, customClass, params);
    		
    	
    		// Any single match is enough to report that data exists.
    		if (results.isEmpty()){				
    			isExist = false;
    		}else{				
    			isExist = true;
    		}
		} catch (ModelException me) {
		
			throw new AppProcessingException(ACCESS_ERROR, me);
		} finally {
			// The results are closed whether the method returns or throws, once the search has
			// returned them.
			if (results != null) {
				results.close();
			}
		}
		
		return isExist;
	}


	
	/**
	 * The purpose of this method is said to find out if an attribute is
	 * reserved or not requiring differentiation in terms of single value
	 * or multi-value.<br>
	 * <b>0</b> means fine no matter to which one of the attributes is applied, 
	 * single value or multi value<br>
	 * <b>1</b> means the attribute would require same SV (single value) MV
	 *          (multi-value) property to be mapped.<br> 
	 * <b>2</b> means the attribute would require same syntax to be mapped.
	 * 
	 */
	private boolean isValidAttribute(
		String enroleAttr,
		int validateType)
	{
		try{
			// Reads the per-attribute setting from the enrole.entityvalidateattributes properties.
			// "0" exempts the attribute from both checks, while "1" or "2" exempts it only from
			// the matching check. For example, "1" with validateType 1 returns true, but with
			// validateType 2 it returns false, so the syntax check still runs. A missing setting
			// or any exception gives false.
			String findAttribute = PropertiesManager.gInstance().getProperty(
				"enrole.entityvalidateattributes", enroleAttr);
			if (findAttribute == null)
				return false;
			if (findAttribute.equals("0"))
				return true;
			else if ((findAttribute.equals("1") && (validateType == 1)))
				return true;
			else if ((findAttribute.equals("2") && (validateType == 2)))
				return true;
			else
				return false;
		}catch(Exception e){
			SystemLog.getInstance().logError(this, 
				"Cannot find property file for enrole.entityvalidateattributes.", e);
			return false;
		}
	}		
	
	private String isValid(String enroleAttr, String ldapAttr, int validateType)
		throws AppProcessingException
	{
		try{
			// Schema errors become AppProcessingException carrying the schema message and cause.
			return isAllowed(enroleAttr, ldapAttr, validateType);
		}catch(SchemaException se){
			throw new AppProcessingException(se.getMessage(), se);
		}
	}
	
	
	/**
	 * Takes a map from model attribute names to LDAP attribute names, both Strings. It runs the
	 * value-count check and then the syntax check on each pair and collects every non-empty
	 * message. For example, mapping erSharedSecret to userPassword yields only
	 * SHARED_SECRET_WARNING_MESSAGE, because the warning suppresses the syntax check. The order of
	 * messages follows the map's key order.
	 */
	public Vector isValidMapping(
				AuthenticationObject signedToken,	
				Map map) 
				throws AppProcessingException,ApplicationException
				{
					PlatformSigner signer = new PlatformSigner();
			    	signer.verify(signedToken);
					Iterator lit = map.keySet().iterator();
					Vector errorVec = new Vector();
					while (lit.hasNext()){
						String enroleAttr = (String)lit.next();
						String ldapAttr = (String) map.get(enroleAttr);
						// validateType 1 is the single-value versus multi-value check.
						String result =  isValid(enroleAttr, ldapAttr, 1);
						if (!result.equals("")) 
							errorVec.addElement(result);
						// Skipping on the sentinel keeps a shared-secret mismatch from also
						// producing a syntax message.
						if (!result.equals(SHARED_SECRET_WARNING_MESSAGE)){ 	
							//Don't do the second validation if the sharedsecrets are not the same, because it will always report an error as they will be of different types
							result =  isValid(enroleAttr, ldapAttr, 2);
							if (!result.equals("")) 
								errorVec.addElement(result);
						}
					}
					return errorVec;				
				}
		

	
	
	/**
	 * A multi-valued attribute cannot be mapped to a single-valued one,
	 * and the syntax has to match in order to be mapped.
	 * @param enroleAttr
	 * @param ldapAttr
	 * @param validateType: 1 means only validating single value, 2 means only validating syntax
	 * @return String
	 * @exception SchemaException
	 */
	private String isAllowed(
		String enroleAttr,
		String ldapAttr,
		int validateType) throws SchemaException
	{	
		// The empty string means the mapping passed; isValidMapping only collects non-empty
		// results.
		String message = "";
		
		//if the attribute is a special one, don't do the validation..
		if (isValidAttribute(enroleAttr, validateType)) return message; 
		
		//warn if the sharedsecrets are not the same
		if ((enroleAttr.equalsIgnoreCase(ER_SHARED_SECRET)) && (!ldapAttr.equalsIgnoreCase(ER_SHARED_SECRET)))
			return SHARED_SECRET_WARNING_MESSAGE;
			
		// Both attributes are read from the LDAP schema, and the checks below call methods on both
		// results.
		LDAPSchema schema = new LDAPSchema();
	    SchemaAttribute enroleAttrSchema = schema.getAttributeSchema(enroleAttr);
	    SchemaAttribute ldapAttrSchema = schema.getAttributeSchema(ldapAttr);
		   
	    boolean isAllowed = false;
	    switch (validateType){
	    case 1:	    	
		    boolean enroleSingValue = enroleAttrSchema.isSingleValued();
		    boolean ldapSingValue = ldapAttrSchema.isSingleValued();
		    // Only a multi-valued model attribute mapped onto a single-valued LDAP attribute
		    // fails. For example, multi onto single gives "'mail'[multi-value] cannot map to
		    // 'cn'[single value]", while single onto multi passes.
		    if (enroleSingValue!=ldapSingValue && !enroleSingValue){		   
		        message = "'" + enroleAttr + "'[" 
		        + (enroleSingValue ? "single value" : "multi-value") 
		        + "] cannot map to '" + ldapAttr + "'[" 
		        + (ldapSingValue ? "single value" : "multi-value") +"]";
		        return message;
		    }else{ 
		    	isAllowed = true;	    	
		    }
	    	break;
	    case 2:
		    String enroleSyntax = enroleAttrSchema.getSyntax();		    
		    String ldapSyntax = ldapAttrSchema.getSyntax();
		    // Syntaxes are compared as strings, ignoring case.
		    if (enroleSyntax.equalsIgnoreCase(ldapSyntax)){ 	    
		    	isAllowed = true;
		    }else{
		    	message = "'" + enroleAttr + "' and '" + ldapAttr + "' syntax do not match";
		    	return message;
		    }	 
	    	break;
	    }
		// Reached when the check passed or validateType is neither 1 nor 2, and returns the empty
		// message.
		return message;
	}	
	
	/**
	 * Filters objClasses in place through its iterator and returns that same collection, so the
	 * caller's collection must support Iterator.remove.
	 */
	private Collection getAllowedObjectClasses(
		Collection objClasses, 
		Collection customClasses)
	{
		Iterator e = objClasses.iterator();		
		
		// Keys are lower-cased so a used class matches a schema class regardless of case.
		Hashtable ht = new Hashtable(customClasses.size());
		Iterator it = customClasses.iterator();		
		while (it.hasNext()){
			String customClass = (String)it.next();
			ht.put(customClass.toLowerCase(), customClass);
		}
		
		Vector aMap = new Vector(customClasses);
		while (e.hasNext()) {
			String str = (String) e.next();
			// The "er" prefix test is case-sensitive, so a name such as "ErFoo" is kept unless it
			// is already used.
			if(str.startsWith("er")) {
				e.remove();
			}
			else if (ht.containsKey(str.toLowerCase())){
				e.remove();
			}			
		}
		return objClasses;
	}

	/**
	 * Returns an empty Vector when both names are null or empty, or when the lookup returns null.
	 * Unlike the public methods, only exact "" counts as empty here, not whitespace.
	 */
	private Collection getOperations(
		DistinguishedName tenantDN,		
		String categoryName,
		String profileName) throws AppProcessingException {
			
		Collection operations = new Vector(0);
			
		try {
			if ((profileName != null) && !(profileName.equals(""))) {
				ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, profileName);
				if (profile != null)
					operations = profile.getOperations();
			} else if ((categoryName != null) && !(categoryName.equals(""))) {
				ObjectProfileCategory category = CategoryTable.getInstance(tenantDN).getCategory(categoryName);
				if (category != null)
					operations = category.getOperations();
			}
		} catch (ModelIntegrityException e) {
			// logAndThrow always throws, so the return below is reached only on success or the
			// empty cases.
			logAndThrow(e);
		} catch (ObjectNotFoundException e) {
			logAndThrow(e);
		}
		
		return operations;
	}

	private void addOperation(
		ObjectProfileOperation operation,			
		DistinguishedName tenantDN, 
		String categoryName, 
		String profileName) throws AppProcessingException {		
	
		try {
			// Both the operation and the category name are required, even when a profile is named.
			if (operation == null )
				throw new AppProcessingException(OPERATION_IS_NULL);
			if ((categoryName == null ) || (categoryName.equals("")))
				throw new AppProcessingException(CATEGORY_IS_NULL);
		
			if ((profileName != null) && !(profileName.equals(""))) {
				// The profile is changed in memory, wrapped in an entity and written back with
				// update.
				ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, profileName);			
				profile.addOperation(operation);
				ObjectProfileEntity entity = new ObjectProfileEntity(profile);
				entity.update(profile);
			} else {			
				// The category is loaded and stored through the tenant's CategoryTable so the
				// change is persisted.
				ObjectProfileCategory category = CategoryTable.getInstance(tenantDN).retrieveCategory(categoryName);			
				category.addOperation(operation);		
				CategoryTable.getInstance(tenantDN).updateCategory(category);
			}
		} catch (ModelIntegrityException e) {
			logAndThrow(e);
		} catch (ObjectNotFoundException e) {
			logAndThrow(e);
		} catch (ModelCommunicationException e) {
			logAndThrow(e);
		}		
	}

	private void modifyOperation(
		ObjectProfileOperation operation,			
		DistinguishedName tenantDN, 
		String categoryName, 
		String profileName) throws AppProcessingException {		
	
		try {
			if (operation == null )
				throw new AppProcessingException(OPERATION_IS_NULL);
			if ((categoryName == null ) || (categoryName.equals("")))
				throw new AppProcessingException(CATEGORY_IS_NULL);
			if ((profileName != null) && !(profileName.equals(""))) {
				ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, profileName);
				// setOperation is used instead of addOperation, and the profile is persisted the
				// same way as on add.
				profile.setOperation(operation);				
				ObjectProfileEntity entity = new ObjectProfileEntity(profile);
				entity.update(profile);
			} else {
				ObjectProfileCategory category = CategoryTable.getInstance(tenantDN).retrieveCategory(categoryName);
				// The category is changed and stored back through updateCategory, as on add.
				category.setOperation(operation);		
				CategoryTable.getInstance(tenantDN).updateCategory(category);
			}

		} catch (ModelIntegrityException e) {
			logAndThrow(e);
		} catch (ObjectNotFoundException e) {
			logAndThrow(e);
		} catch (ModelCommunicationException e) {
			logAndThrow(e);
		}		
	}

	/**
	 * Returns true when any lifecycle rule names the operation, comparing names case-sensitively.
	 * With a profile only that profile's rules are checked. Without one, the category's rules are
	 * checked first and then the rules of every profile in the category. Any ApplicationException
	 * from getRules becomes UNABLE_TO_VERIFY_RULE_REFERENCE with the operation name.
	 */
	private boolean isOperationUsedByRule(
			AuthenticationObject authObj,
			String categoryName, 
			String profileName,
			String operationName) throws ApplicationException {
		
		boolean isUsed = false;
		
		try {
		
			if ((profileName != null) && (profileName.trim().length() > 0)) {
				
				// getRules checks administrator rights again and looks up the profile.
				Collection rules = getRules(authObj, categoryName, profileName);
				for(Iterator it = rules.iterator(); it.hasNext(); ) {
					LifecycleRule rule = (LifecycleRule) it.next();
					String opName = rule.getOperation();
					if (opName != null && opName.equals(operationName)) 
					{
						isUsed = true;
						break;
					}				 
				}
				
			}
		
			else { // no profile given: check the category's rules and those of its profiles
			
			// profileName is blank here, so getRules returns the category's own rules.
			Collection rules = getRules(authObj, categoryName, profileName);
			for(Iterator it = rules.iterator(); it.hasNext(); ) {
				LifecycleRule rule = (LifecycleRule) it.next();
				String opName = rule.getOperation();
				if (opName != null && opName.equals(operationName)) 
				{
					isUsed = true;
					break;
				}				 
			}//for
			
			// The category's profiles are checked only when no category-level rule matched.
			if (!isUsed) {
                Collection objProfiles = ProfileLocator.getProfileByCategory(
                        authObj.getTenantDN(), categoryName);
                for (Iterator iter = objProfiles.iterator(); iter.hasNext();) {
                    ObjectProfile objProfile = (ObjectProfile) iter.next();
                    Collection objProRules = objProfile.getRules();

                    for (Iterator iter1 = objProRules.iterator(); iter1
                            .hasNext();) {
                        String opName = ((LifecycleRule) iter1.next())
                                .getOperation();
                        if (opName != null && opName.equals(operationName)) {
                            isUsed = true;
                            // This break leaves only the inner loop, so later profiles are still
                            // scanned, but isUsed stays true.
                            break;
                        }
                    }
                }
            }
			
		}//else 
		}//try
		catch(ApplicationException e) {
			trace.exception(Level.DEBUG_MIN, this, "[isOperationUsedByRule()]",
					e);
			SystemLog.getInstance().logError(this, "[isOperationUsedByRule()]",
					e.getMessageId(), e.getTokens());
			
			String [] params = { operationName };
			throw new ApplicationException(UNABLE_TO_VERIFY_RULE_REFERENCE, params);
		}
		
		return isUsed;
	}

	/**
	 * Deletes the workflow definition through a WfDesignerManager bean. Remote and processing
	 * failures become WORKFLOW_DESIGN_REMOVAL_ERROR. An authorization refusal becomes
	 * AuthorizationException with OPERATION_NOT_ALLOWED.
	 */
	private void removeWFDesign(AuthenticationObject authObj,
			DistinguishedName wfDN) throws ApplicationException, AuthorizationException {
		
		try {
			WfDesignerManager workflowMgr = getWfDesignerManager();
			workflowMgr.removeWfDef(authObj, wfDN);
			
		} catch (RemoteException e) {
			trace.exception(Level.DEBUG_MIN, this, "[removeWFDesign()]",
					e);
			throw new ApplicationException(WORKFLOW_DESIGN_REMOVAL_ERROR);
		} catch (AppProcessingException e) {
			trace.exception(Level.DEBUG_MIN, this, "[removeWFDesign()]",
					e);
			throw new ApplicationException(WORKFLOW_DESIGN_REMOVAL_ERROR);
		} catch (EnroleAuthorizationException e) {
			trace.exception(Level.DEBUG_MIN, this, "[removeWFDesign()]",
					e);
			throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}
		
	}

	/**
	 * Looks up the WfDesignerManager home by its registered name and creates a bean on each call.
	 * Naming, create and remote failures all become BEAN_CREATION_ERROR.
	 */
	private WfDesignerManager getWfDesignerManager() throws ApplicationException {
		
		WfDesignerManager wfDesignerManager = null;
		
		try {
		WfDesignerManagerHome home = (WfDesignerManagerHome) 
			EJBFactory.getHome("enroleejb.WfDesignerManagerHome",
					WfDesignerManagerHome.class);
		
		wfDesignerManager = home.create();
		} catch (NamingException e) {
			trace.exception(Level.DEBUG_MIN, this, "[getWfDesignerManager()]",
					e);
			throw new ApplicationException(BEAN_CREATION_ERROR);
		} catch (CreateException e) {
			trace.exception(Level.DEBUG_MIN, this, "[getWfDesignerManager()]",
					e);
			throw new ApplicationException(BEAN_CREATION_ERROR);
		} catch (RemoteException e) {
			trace.exception(Level.DEBUG_MIN, this, "[getWfDesignerManager()]",
					e);
			throw new ApplicationException(BEAN_CREATION_ERROR);
		}
		
		return wfDesignerManager;
	}
	
	/**
	 * Always throws, passing the throwable's message text as the AppProcessingException message id
	 * after logging it.
	 */
	private void logAndThrow(Throwable t) throws AppProcessingException {
		SystemLog.getInstance().logError(this, t.getMessage(), t);
		throw new AppProcessingException(t.getMessage());
	}

	
	/**
	 * Verifies the token signature to get the caller's DN, then looks up that system user and
	 * requires isSystemAdmin. It returns the user entity so callers can read its tenant DN.
	 * Signature failures keep the verifier's message id and tokens, while lookup failures of any
	 * kind become USER_NOT_FOUND.
	 */
	private SystemUserEntity verifyIsAdminUser(AuthenticationObject signedToken) throws AuthorizationException {
		try
		{
			PlatformSigner signer = new PlatformSigner();
   			DistinguishedName userDName = signer.verify(signedToken);
   			
   			
   			SystemUserEntity userEntity = null;
    		SystemUserSearch search = new SystemUserSearch();
    		try {
    			userEntity = search.lookup(userDName);
    			// This AuthorizationException is not one of the inner catch types, so it goes
    			// straight to the caller.
    			if (!userEntity.isSystemAdmin()) {
    				throw new AuthorizationException(
    					"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
    			}
    			
    		} catch (ObjectNotFoundException e) {
    			trace.exception(Level.DEBUG_MIN, this, "[verifyIsAdminUser()]",
    					e, "user_not_exist");
    			SystemLog.getInstance().logError(this, "verifyIsAdminUser()",
    					e.getMessageId());
    			throw new AuthorizationException(USER_NOT_FOUND);
    		} catch (ModelCommunicationException e) {
    			trace.exception(Level.DEBUG_MIN, this, "[verifyIsAdminUser()]",
    					e, "cannot verify if user exists");
    			SystemLog.getInstance().logError(this,
    					"EntityManagerBean.verifyIsAdminUser() " + 
    					"-- cannot verify systemuser: ", e);
    			throw new AuthorizationException(USER_NOT_FOUND);
    		} catch (ModelIntegrityException e) {
    			trace.exception(Level.DEBUG_MIN, this, "[verifyIsAdminUser()]",
    					e, "cannot verify if user exists");
    			SystemLog.getInstance().logError(this,
    					"EntityManagerBean.verifyIsAdminUser() " + 
    					"-- systemuser not found: ", e);
    			throw new AuthorizationException(USER_NOT_FOUND);
    		}

   			// Reached only for an existing administrator, so callers may use the result without a
   			// null check.
   			return userEntity;
   		}catch (InvalidSignatureException e) {
			trace.exception(Level.DEBUG_MIN, this, "[verifyIsAdminUser()]",
					e);
			
			throw new AuthorizationException(e.getMessageId(), e.getTokens());
		} catch (UnableToVerifyException e) {
			trace.exception(Level.DEBUG_MIN, this, "[verifyIsAdminUser()]",
					e);
			
			throw new AuthorizationException(e.getMessageId(), e.getTokens());
		} catch (AuthenticationTimeoutException e) {
			trace.exception(Level.DEBUG_MIN, this, "[verifyIsAdminUser()]",
					e);
			
			throw new AuthorizationException(e.getMessageId(), e.getTokens());
		}
	}

	/**
	 * Creates a Scheduler bean from its registered home. Any creation, naming or remote failure is
	 * traced at DEBUG_MAX and rethrown with the role CREATE_ERROR message id.
	 */
	private Scheduler getScheduler() throws AppProcessingException {
		
		try {
       		SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome(
                    "wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
       		Scheduler scheduler = schedulerHome.create();
       		return scheduler;
     	} catch (CreateException e) {
         	trace.exception(Level.DEBUG_MAX, this, "[getScheduler]", e,
                     "-problem creating scheduler bean -");
         	throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR");
     	} catch (NamingException e) {
            trace.exception(Level.DEBUG_MAX, this, "[getScheduler]", e,
                    "-problem creating scheduler bean -");
        	throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR");
    	} catch (RemoteException e) {
            trace.exception(Level.DEBUG_MAX, this, "[getScheduler]", e,
                    "-problem creating scheduler bean -");
           throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR");
    	}
	}
	
}
