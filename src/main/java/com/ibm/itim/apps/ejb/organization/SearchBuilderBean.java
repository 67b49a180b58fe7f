/*
 * Builds the lists a search page needs: entity categories, the profiles in a category that the
 * caller may search, and attribute or profile names from the directory schema. Each public method
 * first verifies the caller's signed token with PlatformSigner, then hands off to a private
 * overload of the same name, passing on the token's tenant DN where the lookup is scoped by
 * tenant. The data comes from ProfileLocator, ModelSchema and LDAPSchema. getEntityClasses also
 * filters profiles by the caller's search rights through AccessAuthority. Schema and
 * property-loading failures are logged and rethrown as AppProcessingException, while access-check
 * failures are only logged.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 *         SearchBuilderBean class is the implementation for SearchBuilder.
 */

public class SearchBuilderBean extends StatelessSessionBeanBase  {
	
	/**
	 * Used only by getEntityClasses, whose DEBUG_MAX messages are built only after isLoggable
	 * confirms the level, so the profile collection is not turned into a string otherwise.
	 */
	private PDLogger traceLogger = JLogUtil.getTraceLogger(this);
	
	private static final String LDAP_SCHEMA_HOME = "enroleejb.LdapSchemaHome";

	
	/**
	 * Returns the entity types.
	 * @param signedToken specifies the authentication signed object of the caller.
	 */
	public Collection getEntityTypes(AuthenticationObject signedToken) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException{
		// Verification comes before any lookup; the identity it returns is not needed here because
		// the result is the fixed category list.
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getEntityTypes();
	}
	/**
	 * Returns the entity classes which corresponds to EntityType.
	 * @param signedToken 		is the logged in user's signed object 
	 * @param ObjectProfileCategory specifies the object profile category.
	 */
    public Collection getEntityClasses(AuthenticationObject signedToken, String ObjectProfileCategory) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
		// The verified caller DN and the token's "org_dn" property become the user and the parent
		// container against which search rights on each profile class are checked.
		DistinguishedName userDN = signer.verify(signedToken);
		DistinguishedName orgDN =(DistinguishedName)signedToken.getProperty("org_dn") ;
		return getEntityClasses(signedToken.getTenantDN(), userDN, orgDN, ObjectProfileCategory);
	}
    /**
     * Returns attributes of the entity class.
     * @param signedToken specifies the authentication object to ensure
     * that the caller is from a trusted source.
     * @param objectProfileClass specifies the entity class.
     */
    public Collection getAttributes(AuthenticationObject signedToken, String objectProfileClass) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getAttributes(signedToken.getTenantDN(), objectProfileClass);
	}
	
    /**
     * Same check-then-delegate pattern as getAttributes, but attributes come from the category's
     * single default profile, so the result can be null.
     */
    public Collection getAttributesByCategory(AuthenticationObject signedToken,String category) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getAttributesByCategory(signedToken.getTenantDN(), category);
    }
    /**
     * Returns object profile.
     *
     * @param signedToken specifies the authentication object of the caller.
     * @param objectProfileClass specifies the entity class.
     */
    public ObjectProfile getObjectProfile(AuthenticationObject signedToken, String objectProfileClass) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getObjectProfile(signedToken.getTenantDN(), objectProfileClass);
	}
    /**
     * Returns collection of all object profile names.
     *
     * @param cat array containing category like (User, Org, Service etc.)
     */
    public Collection getObjectProfileNames(AuthenticationObject signedToken, String[] cat) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		// Only the category names reach the lookup; the token's tenant DN is not passed on here or
		// in getAttributeNames.
		return getObjectProfileNames(cat);
	}
	/**
	 * Returns collection of attribute names for the given class name
	 */
	public Collection getAttributeNames(AuthenticationObject signedToken, String objectClassName) throws RemoteException,AuthorizationException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getAttributeNames(objectClassName);
	}
   
	private Collection getEntityTypes() throws RemoteException, AppProcessingException{
	Collection entityTypes = new Vector();
	Class objectProfileCategory = null;
	try{
	objectProfileCategory = Class.forName("com.ibm.itim.dataservices.model.ObjectProfileCategory");
	}
	catch (ClassNotFoundException e) { 
	// do nothing
	}
	 // The result mirrors getCategories in array order, one entry per category.
	 String[] categories= ObjectProfileCategory.getCategories();	
	 for(int i=0;i<categories.length;i++){
		entityTypes.add(categories[i]);
		 }

	

		return entityTypes;
	}

	/**
	 * Returns the names of the category's profiles that the user may search under the org
	 * container. Example: rights {A:"false", B:"true"} with profiles of classes A, B and C yield
	 * the names of the B and C profiles. A null rights map yields an empty list.
	 */
	private Collection getEntityClasses(DistinguishedName tenantDN, DistinguishedName userDN, DistinguishedName orgDN, String objectProfileCategory) throws RemoteException, AppProcessingException{
		//Getting user Entity Object
		SystemUserEntity userEntity =  getSystemUserEntity(userDN.toString()); 
		//Getting organizationalContainer Entity Object
		DirectoryObjectEntity parent = getOrgContainerEntity(orgDN.toString());
		if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this,"getEntityClasses()","ENTERED getEntityClasses()");

		}
		// lookup the profile by explicit category
		Collection profiles = ProfileLocator.getProfileByCategory(tenantDN,objectProfileCategory);
		if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this,"getEntityClasses()","profiles = "+profiles);

		}
		Iterator itr = profiles.iterator();
		ObjectProfile objProfile;
		Vector names = new Vector();
		AccessAuthority authority = new AccessAuthority();
		HashSet profileClasses = new HashSet();
		while (itr.hasNext()) {
			objProfile = (ObjectProfile)itr.next();	
			// The set lets each class be checked once even when several profiles share it.
			profileClasses.add(objProfile.getCustomClass());
		}
		if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this,"getEntityClasses()","EXITED getEntityClasses()");

		}
		try {
			Map accessRights = authority.isClassOperationAllowed(userEntity, parent, profileClasses, "search");
			authority = null;
			if (accessRights != null) {
				itr = profiles.iterator();
				while (itr.hasNext()) {
					objProfile = (ObjectProfile) itr.next();
					Object classRight = accessRights.get(objProfile.getCustomClass());

					// A class missing from the map counts as allowed; Boolean.valueOf accepts
					// "true" in any letter case, and any other text, such as "false" or "yes",
					// excludes the profile.
					if (classRight == null
							|| Boolean.valueOf(classRight.toString()).booleanValue()) {

						names.add(objProfile.getName());
					}
				}
			}



		} catch(Exception e) {
			// The exception is swallowed after logging, so the caller gets whatever names were
			// gathered before the failure, possibly none.
			SystemLog.getInstance().logError(this,"SearchBuilderBean : getEntityClasses : ", e);
		}
		
		return names; 
	}

	private Collection getAttributes(DistinguishedName tenantDN, String objectProfileName) throws RemoteException, AppProcessingException{
		try {
			// Attributes are hidden by value, not key: containsValue matches a name listed as any
			// property's value.
			Properties env = PropertiesManager.gInstance().getProperties("enrole.hiddensearchattributes");
			ModelSchema modelSchema = new ModelSchema();
			Collection results = modelSchema.getObjectSchemaAttributes(tenantDN, objectProfileName);

			Vector attributes = new Vector();

			Iterator itr = results.iterator();

			while (itr.hasNext()) {
				// Attributes whose syntax equals the first OID are dropped entirely; those with
				// the second OID are still subject to the hidden-name check before being starred.
				SchemaAttribute attr = (SchemaAttribute)itr.next();
				/*Skip DN syntax attributes; mark binary attributes with a trailing '*'.*/
				if (!"1.3.6.1.4.1.1466.115.121.1.12".equals(attr.getSyntax())) {
					String name = attr.getName();

					if(!env.containsValue(name)){
						if ("1.3.6.1.4.1.1466.115.121.1.5".equals(attr.getSyntax())){
							// Example: a binary attribute named photo is returned as photo*.
							name = new StringBuffer().append(name).append('*').toString();
						}
						attributes.addElement(name);
					}
				}
			}

			return attributes;
		} catch(SchemaException se) {
			SystemLog.getInstance().logError(this,"Schema Exception: ", se);
			// Only the message survives the rethrow; the original exception is recorded in the
			// system log.
			throw new AppProcessingException(se.getMessage());
		} catch(IOException ie) {
			SystemLog.getInstance().logError(this, "Schema Exception: ", ie);
			throw new AppProcessingException(ie.getMessage());
		}
	}
	
	private Collection getAttributesByCategory(DistinguishedName tenantDN,String category) throws RemoteException, AppProcessingException{
		 try
		 {
				Properties env = PropertiesManager.gInstance().getProperties("enrole.hiddensearchattributes");
			 ModelSchema schema = new ModelSchema();
			 Collection defaultProfiles = ProfileLocator.getDefaultProfileNames(category);
			 // Zero or several default profiles return null rather than an empty list. Unlike
			 // getAttributes, no attribute is dropped by syntax and binary ones get no star.
			 if(defaultProfiles.size()==1)
			 {
			 String defaultProfile= (String)defaultProfiles.toArray()[0];
             Collection attrs = schema.getObjectSchemaAttributes(tenantDN, defaultProfile);
			 Iterator itr = attrs.iterator();
			 Vector attrNames = new Vector();
			 while(itr.hasNext())
			 {
			 SchemaAttribute attribute = (SchemaAttribute)itr.next();
			 String name =attribute.getName();
			 if(!env.containsValue(name)){
			 attrNames.addElement(name);
			 }
		 }
		 return attrNames;
		 }
		 else
		 return null;
		 }
		 catch(SchemaException sec)
		 {
			 SystemLog.getInstance().logError(this,"Schema Exception: ", sec);
			 throw new AppProcessingException(sec.getMessage());
		 }
		 catch(IOException ie)
		 {
			 SystemLog.getInstance().logError(this,"Schema Exception: ", ie);
			 throw new AppProcessingException(ie.getMessage());
		 }
	}
	private ObjectProfile getObjectProfile(DistinguishedName tenantDN, String objectProfileClass) throws RemoteException, AppProcessingException{
		 // Returns the locator's result as is, with no further access filtering.
		 return ProfileLocator.getProfileByName(tenantDN, objectProfileClass);
	}

	private Collection getObjectProfileNames(String[] cat) throws AppProcessingException{
		// A null or empty array gives null, not an empty set.
		if((cat == null) || (cat.length<1)){
			return null;
		}
		// A set, so an attribute shared by several categories appears once; the order of
		// categories is not kept.
		Set profileNames  = new HashSet();
		SystemLog log = SystemLog.getInstance();

		try {
			LDAPSchema ldapSchema = new LDAPSchema();
			for (int i = 0; i < cat.length; i++) {
				profileNames.addAll(ldapSchema.getClassSchemaAttributes(cat[i]));
			}

			return profileNames;
		} catch(SchemaException se) {
			log.logError(this, "Exception: ",se);
			throw new AppProcessingException(se.getMessage());
		}
	}
	
	/*Marks binary attributes with a trailing '*' in the returned attribute list*/
	private Collection getAttributeNames(String objectClassName) throws AppProcessingException, RemoteException {
		// Starts empty so an unknown class, or one without attributes, returns an empty list
		// rather than null.
		Collection result = new Vector(0);

		try {
			SchemaClass schemaClass = new LDAPSchema().getClassSchema(objectClassName);
			if (schemaClass != null) {
				Collection attribs = schemaClass.getAttributes();
				if (attribs != null) {
					Iterator it2 = attribs.iterator();
					SchemaAttribute schemaAttr = null;

					while (it2.hasNext()) {
						String attributeName = (String) it2.next();

						/*
						 Marking binary attributes
						 */
						schemaAttr = schemaClass.getAttributeDefinition(attributeName);
						// An attribute without a definition in the class is kept under its plain
						// name.
						if (schemaAttr != null && "1.3.6.1.4.1.1466.115.121.1.5".equals(schemaAttr.getSyntax())){
							attributeName =  new StringBuffer().append(attributeName).append('*').toString();
						}
						result.add(attributeName);
					}
				}
			}
		} catch (SchemaException se) {
			// Logged with the message only, then rethrown as AppProcessingException.
			SystemLog.getInstance().logError(this,se.getMessage());
			throw new AppProcessingException(se.getMessage());
		}

		return result;
	}

	/**
	 * A missing user entry and a directory communication failure both give null instead of an
	 * exception.
	 */
	private SystemUserEntity getSystemUserEntity(String userDN){
		
		SystemUserEntity entity = null;
		SystemUserSearch search = new SystemUserSearch();
		DistinguishedName userDName = new DistinguishedName(userDN);
		try {		
			entity = search.lookup(userDName);
			userDName=null;
			search = null;		
		}
		catch(ObjectNotFoundException oe) {			
			return null;
		}
		catch(ModelCommunicationException oe) {			
			return null; 
		} 
		 
		return entity;
	}

	/**
	 * As with the user lookup, not-found and communication failures both give null.
	 */
	private DirectoryObjectEntity getOrgContainerEntity(String containerDN){
		
		DirectoryObjectEntity parent = null;
		DistinguishedName containerDName = new DistinguishedName(containerDN);
		try {
			OrganizationalContainerSearch containerSearch = 
				new OrganizationalContainerSearch();
			parent = containerSearch.lookup(containerDName);
			containerSearch=null; 		
		}
		catch(ObjectNotFoundException oe) {			
			return null;
		}
		catch(ModelCommunicationException oe) {			
			return null; 
		} 
	   return parent;	
	}
 
 
}
