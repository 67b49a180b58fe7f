package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.exception.NoAccountToRestoreException;
import com.ibm.itim.apps.exception.OrgManagementAuthorizationException;
import com.ibm.itim.apps.exception.RoleChangeNotAllowed;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.apps.util.AccessResult;
import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.PersonMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AdminDomainEntity;
import com.ibm.itim.dataservices.model.domain.AdminDomainSearch;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.ApplicationOrchestrationContext;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.PasswordHelper;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.ChangeMultiUserStateData;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Implementation for the PersonManager Bean - Session EJB
 *
 */
public class PersonManagerBean extends StatelessSessionBeanBase implements PersonManagerBusinessMethods
{
	private static final String ERROLES = "erroles";

	private static final String ROLE_CHANGE_NOT_ALLOWED = "com.ibm.itim.apps.ejb.organization.PersonManagerBean.ROLE_CHANGE_NOT_ALLOWED";
	private static final String NOT_ALL_PEOPLE_DELETED = "com.ibm.itim.apps.ejb.organization.PersonManagerBean.NOT_ALL_PEOPLE_DELETED";
	private static final String NOT_ALL_PEOPLE_SUSPENDED = "com.ibm.itim.apps.ejb.organization.PersonManagerBean.NOT_ALL_PEOPLE_SUSPENDED";
	private static final String NOT_ALL_PEOPLE_RESTORED = "com.ibm.itim.apps.ejb.organization.PersonManagerBean.NOT_ALL_PEOPLE_RESTORED";
	private static final String NOT_ALL_PEOPLE_TRANSFERED = "com.ibm.itim.apps.ejb.organization.PersonManagerBean.NOT_ALL_PEOPLE_TRANSFERED";

	private static final String FORMBEAN_JNDI = "enroleejb.FormHome";

	// properties values
	private static final String ENROLE_PROPS = "enrole";
	private static final String HASH_SHARED_SECRET_PROP = "enrole.sharedsecret.hashed";

	private static final String SUPPRESS_PASSWORD_ON_RESTORE_PROP = "account.restore.password.suppress";
	/*
	 * Property name to obtain the restore and suspend behavior
	 * (if person restore/suspend would trigger all accounts associated with the person for restore/suspend)
	 * The property can be false or true
	 */
	private static final String PERSON_SUSPEND_RESTORE_WITH_ACCT_PROP = "com.ibm.itim.personManagement.suspendRestorePersonWithAccounts";

	private static String SYSTEM_ADMIN = "00000000000000000007";

	// trace logger
	private static final String CLASS_NAME = PersonManagerBean.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME );

	// message logger
	private SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Returns profiles  for "Person" category, and its subclasses, <br>
	 * that can be used to create objects under an organizational container.
	 *
	 * @param authObj
	 *            the signed authentication token of the user that is requesting the object types.
	 * @param tenantDN
	 *            the distinguished name of the tenant.
	 * @param containerDN
	 *            the distinguished name of the organizational container.
	 * @return profile names for "Person" category, and its subclasses
	 */
	public Collection getTypesOfPeopleForAdd(AuthenticationObject authObj,
											   DistinguishedName tenantDN,
											   DistinguishedName containerDN) throws java.rmi.RemoteException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify( authObj);

		return getTypesOfPeopleForAdd( userDN, tenantDN, containerDN);

	}

	/**
	 * Checks whether session user can perform "operation" class privilege
	 * for the persons (Person, BPPerson classes) defined by the provided distinguished names.
	 * If user does not have authority to perform operation, the person dn is added to resulting collection.
	 *
	 * @param authObj
	 *            the signed authentication token of the user that is requesting the object types.
	 * @param selectedDNs
	 *            a collection of all selected DNames to be checked for authorization
	 * @param action
	 * 			  the operation as determined by user
	 * @return a collection of the disallowed distinguished names
	 */

	public Collection checkAuthorization(AuthenticationObject authObj, Collection selectedDNs, String action) throws java.rmi.RemoteException, AppProcessingException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify( authObj);

		return checkAuthorization(userDN, selectedDNs, action);
	}

	/**
	 * Returns the Person object associated with the dn.
	 *
	 * @param personDName
	 * 			  the person distinguished name
	 * @return person
	 */
	public Person getPerson(AuthenticationObject authObj, DistinguishedName personDName) throws AppProcessingException, ApplicationException, RemoteException
	{
		String methodName = "getPerson";

		DistinguishedName userDName;
		try
		{
			PlatformSigner signer = new PlatformSigner();
			userDName = signer.verify( authObj);
			new AccessAuthority();
			getSystemUserEntity( userDName);

			PersonSearch search = new PersonSearch();
			PersonEntity personEntity = search.lookup( personDName);

			DistinguishedName parentDName = personEntity.getParent().getDistinguishedName();
			String customClass = personEntity.getProfile().getCustomClass();
			if (! isClassOperationAllowed( userDName, parentDName, customClass, "search") )
			{
				throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

			return  (Person)personEntity.getDirectoryObject();
		}
		catch (ModelCommunicationException  e)
		{
			traceException( methodName, e, " ModelCommunicationException in getting person: " + personDName.getAsString());
			throw new AppProcessingException( e.getMessageId(), e.getTokens());
		}
		catch (ModelIntegrityException  e)
		{
			traceException( methodName, e, " ModelIntegrityException in getting person: " + personDName.getAsString());
			throw new AppProcessingException( e.getMessageId(), e.getTokens());
		}
		catch (ObjectNotFoundException  e)
		{
			traceException( methodName, e, " ObjectNotFoundException in getting person: " + personDName.getAsString());
			throw new AppProcessingException( e.getMessageId(), e.getTokens());
		}

	}

	/**
	 * Initial self registration for a person.
	 * Does not specify organization.
	 * If tenantID is null, the person is registered in the default directory.
	 *
	 * @param registeringPerson
	 *            person information
	 * @return long
	 */
	public long selfRegisterPerson(Person registeringPerson, String tenantID, java.util.Date runAt)
	       throws AppProcessingException, SchemaViolationException
	{
		String methodName = "selfRegisterPerson";
		DistinguishedName tenantDName = null;
		try
		{
			DirectorySystemSearch dirSearch = new DirectorySystemSearch();
			DirectorySystemEntity dirEntity = null;

			// if tenantID is not null, lookup according to the ID
			if (tenantID != null)
			{
				dirEntity = dirSearch.searchById(tenantID);
				tenantDName = ((DirectorySystem) dirEntity.getDirectoryObject()).getTenantDN();

			}
			// lookup the default
			else
			{
				dirEntity = dirSearch.lookupDefault();
				tenantDName = ((DirectorySystem) dirEntity.getDirectoryObject()).getTenantDN();
			}

			String profileName = registeringPerson.getProfileName();

			registeringPerson.getAttributes().getMap();

			ObjectProfile profile = ProfileLocator.getProfileByName( tenantDName, profileName);
			String customClass = profile.getCustomClass();

			// Ensure there are no duplicate aliases once more
			Collection aliases = registeringPerson.getAliases();
			Collection uniqueAliases = enforceAliasesUnique( aliases);

			if(uniqueAliases!=null && uniqueAliases.size()<aliases.size())
			{
				registeringPerson.setAliases( uniqueAliases);
			}

			// if sharedSecret is configured to be hashed, hashed value before creating.
			if (sharedSecretIsHashed())
			{
				String ssAttr = getSharedSecretAttributeName( tenantDName,
				       profileName);

				AttributeValue ssVal = registeringPerson.getAttribute( ssAttr);
				if (ssVal != null && ssVal.getValueString().length() > 0)
				{
					byte[] hashedValue = EncryptionManager.getInstance().hash(ssVal.getValueString());
					registeringPerson.setAttribute( new AttributeValue(ssAttr, hashedValue));
				}
			}

			SchemaValidator validator = new SchemaValidator();

			Collection undefinedAttrs = validator.validateSchemaAttrs( tenantDName, registeringPerson,
																	   profileName);

			if (!undefinedAttrs.isEmpty())
				{throw new SchemaViolationException( "com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", undefinedAttrs);
				}

			Collection missingReqAttrs = validator.validateRequiredAttrs( registeringPerson,
																		  customClass);

			if (!missingReqAttrs.isEmpty())
				{throw new SchemaViolationException( "com.ibm.itim.apps.identity.SCHEMA_VIOLATION", missingReqAttrs);
				}

			Object[] params = new Object[] {registeringPerson};

			ApplicationOrchestrationContext orchContext = new ApplicationOrchestrationContext(tenantDName, null);
			orchContext.setScheduleDate(runAt);
			OperationHandle handle = new Orchestrator(profile).executeOperation("selfRegister", params,
																				orchContext);
			long pid = handle.getHandle();
			auditSelfRegister( registeringPerson, pid, dirEntity);
			return pid;

		}
		catch (SchemaException sce)
		{
			traceException( methodName, sce, null);
			throw new SchemaViolationException( sce.getMessageId(), sce.getTokens(), sce);
		}
		catch (OrchestrationException e)
		{
			traceException( methodName, e, null);
			throw new AppProcessingException( e.getMessageId(), e.getTokens(), e);
		}
		catch (ObjectNotFoundException e)
		{
			traceException( methodName, e, null);
			throw new AppProcessingException( e.getMessageId(), e.getTokens(), e);
		}
		catch (ModelCommunicationException e)
		{
			traceException( methodName, e, null);
			throw new AppProcessingException( e.getMessageId(), e.getTokens(), e);
		}
	}

	/**
	 * To audit person self registration
	 */

	private void auditSelfRegister(Person registeringPerson, long processId, DirectorySystemEntity directoryEntity)
	{

		String entityName = null;
		try
		{
			entityName = registeringPerson.getName();
			if(AuditLog.isEventAuditable( "PersonManagement", "SelfRegister" ))
			{
				final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();
				personEventInfo.selfRegisterPersonEventInfo(registeringPerson.getName(),
															new Long(processId),registeringPerson.getProfileName(),
				                                            ( (DirectorySystem) directoryEntity.getDirectoryObject()).getName(),
															directoryEntity.getDistinguishedName().toString());
				final AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(personEventInfo);
			}
		}
		catch(Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this,"auditSelfRegister", e);
			String messageDetails[] = {"SelfRegister",
			                           "PersonManagement", entityName};
			messageLogger.logError(this, "auditSelfRegister","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
		}
	}

	/**
	 * Adds a person under the input container.
	 *
	 * @param authObj
	 *            the signed authentication token of the user requesting to add a person.
	 * @param addingPerson
	 *            the object representing a person.
	 * @param containerDN
	 *            the distinguished name of the container under which the person will be added.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 *             if an exception occurs
	 * @throws RoleChangeNotAllowed
	 *             if the caller is not privileged to change role assignments with the specified person
	 */
	public long addPerson(AuthenticationObject authObj,
						   Person addingPerson,
						   DistinguishedName containerDN,
						   java.util.Date effectiveDate) throws AppProcessingException, RoleChangeNotAllowed, SchemaViolationException, ApplicationException
	{

		String methodName = "addPerson";

		try
		{

			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify( authObj);
			OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			OrganizationalContainerEntity containerEntity = search.lookup( containerDN);
			DistinguishedName tenantDN = containerEntity.getDirectoryObject().getTenantDN();
			SystemUserEntity userEntity = getSystemUserEntity( userDN);

			String profileName = addingPerson.getProfileName();
			Map attrMap = addingPerson.getAttributes().getMap();

			ObjectProfile profile = ProfileLocator.getProfileByName( tenantDN, profileName);
			Map mappedAttr = profile.getAttributeMap();
			String customClass = profile.getCustomClass();

			AccessAuthority authority = new AccessAuthority();
			if ( authority.isClassOperationAllowed ( userEntity, containerEntity, customClass, "add")== false)
			{
				throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
			checkAttributeWriteAccess( userEntity, containerEntity, customClass, attrMap, mappedAttr);

			// ensure there are no duplicate aliases
			Collection aliases = addingPerson.getAliases();
			Collection uniqueAliases = enforceAliasesUnique( aliases);

			if(uniqueAliases!=null && uniqueAliases.size()<aliases.size())
			{
				addingPerson.setAliases( uniqueAliases);
			}

			// if sharedSecret is configured to be hashed, hashed value before creating.
			if (sharedSecretIsHashed())
			{
				String ssAttr = getSharedSecretAttributeName( tenantDN,
				       profileName);

				AttributeValue ssVal = addingPerson.getAttribute( ssAttr);
				if (ssVal != null && ssVal.getValueString().length() > 0)
				{
					byte[] hashedValue = EncryptionManager.getInstance().hash(ssVal.getValueString());
					addingPerson.setAttribute( new AttributeValue(ssAttr, hashedValue));
				}
			}

			// Check roles authorization
			Collection newRoles = addingPerson.getRoles();
			if (newRoles != null && !newRoles.isEmpty())
			{
				Iterator it = newRoles.iterator();
				while (it.hasNext())
				{
					DistinguishedName roleDN = (DistinguishedName) it.next();
					if (! isModifyRoleAccessGranted( userEntity, authority, roleDN))
					{
						throw new RoleChangeNotAllowed( ROLE_CHANGE_NOT_ALLOWED);
					}
				}
			}

			SchemaValidator validator = new SchemaValidator();
			Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, addingPerson, profileName);

			if (!undefinedAttrs.isEmpty())
			{
				throw new SchemaViolationException(
				       "com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING",
				       undefinedAttrs);
			}

			Collection missingReqAttrs = validator.validateRequiredAttrs(addingPerson, customClass);
			if (!missingReqAttrs.isEmpty())
			{
				throw new SchemaViolationException(
				       "com.ibm.itim.apps.identity.SCHEMA_VIOLATION",
				       missingReqAttrs);
			}

			Object[] params = new Object[] {(OrganizationalContainer)containerEntity.getDirectoryObject(), addingPerson};

			UserOrchestrationContext orchContext = new UserOrchestrationContext(userDN, effectiveDate);
			OperationHandle handle = new Orchestrator(profile).executeOperation("add", params,
																				orchContext);
			long pid = handle.getHandle();
			auditAddPersonEvent( authObj, addingPerson, pid, containerEntity);

			return pid;

		}
		catch (SchemaException sce)
		{
			traceException( methodName, sce, null);
			throw new SchemaViolationException( sce.getMessageId(), sce.getTokens(), sce);
		}
		catch (ObjectNotFoundException onfe)
		{
			traceException( methodName, onfe, null);
			throw new AppProcessingException( onfe.getMessageId(), onfe.getTokens(), onfe);
		}
		catch (ModelIntegrityException mie)
		{
			traceException( methodName, mie, null);
			throw new AppProcessingException( mie.getMessageId(), mie.getTokens(), mie);
		}
		catch (ModelCommunicationException mce)
		{
			traceException( methodName, mce, null);
			throw new AppProcessingException( mce.getMessageId(), mce.getTokens(), mce);
		}
		catch (OrchestrationException oce)
		{
			traceException( methodName, oce, null);
			throw new AppProcessingException( oce.getMessageId(), oce.getTokens(), oce);
		}
	}

	/**
	 * To audit the addition of a new person to the ITIM system
	 */

	private void auditAddPersonEvent(AuthenticationObject signedToken, Person addingPerson, long processId, OrganizationalContainerEntity containerEntity)
	   {
		String entityName = null;
		try
		{
			entityName = addingPerson.getName();
			if(AuditLog.isEventAuditable( "PersonManagement", "Add"))
			{
				final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();
				personEventInfo.addPersonEventInfo(addingPerson.getName(),
				                                    new Long(processId),addingPerson.getProfileName(),
				                                    signedToken.getUserId(),
				                                    signedToken.getUserDN().toString(),
				                                    ((OrganizationalContainer)containerEntity.getDirectoryObject()).getName(),
				                                    containerEntity.getDistinguishedName().toString());
				final AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(personEventInfo);
			}
		}
		catch(Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this,"auditAddPersonEvent",  e);
			String messageDetails[] = {"Add",
			                           "PersonManagement",entityName};
			messageLogger.logError(this, "auditAddPersonEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
		}
	}
	/**
	 * Checks that the user has write access to every attribute in attrMap.
	 * Writable attributes are removed from the map; if any remain, the operation is not allowed.
	 */
	private void checkAttributeWriteAccess( SystemUserEntity userEntity,
			DirectoryObjectEntity entity,
			String targetClass,
			Map attrMap,  Map mappedAttr)
	throws AppProcessingException{

		String methodName = "checkAttributeWriteAccess";

		AccessAuthority authority = new AccessAuthority();
		Map permissions =null;
		try
		{
			if (targetClass != null) {
				permissions = authority.getOperationsAllowedForAttributes( userEntity, entity, targetClass);
			}
			else {
				permissions = authority.getOperationsAllowedForAttributes( userEntity, entity);
			}
			Iterator it = permissions.keySet().iterator();
			while (it.hasNext())
			{
				String attrName = ((String)it.next()).toLowerCase();
				String permission = (String)permissions.get(attrName);
				if (permission != null  &&  (permission.equals("rw") || permission.equals("w")))
				{
					if (attrMap.get( attrName) != null){
						attrMap.remove( attrName);

					}
					else
					{
						if (mappedAttr != null && mappedAttr.containsValue(attrName))
						{
							Set keySet = mappedAttr.keySet();
							Iterator iter = keySet.iterator();
							while (iter.hasNext())
							{
								Object key = iter.next();
								String keyVal = (String)mappedAttr.get( key);
								if (attrName.equals( keyVal))
								{
									attrMap.remove( key);
									break;
								}
							}

						}
					}
				}
				else {
					if (attrMap.get( attrName) != null){
						throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
					}

				}
			}

			if (attrMap.size() > 0)
			{
				throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
		} catch (ModelIntegrityException  e)
		{
			traceException( methodName, e, null);
			throw new AppProcessingException( e.getMessageId(), e.getTokens());
		}
		catch (ObjectNotFoundException  e)
		{
			traceException( methodName, e, null);
			throw new AppProcessingException( e.getMessageId(), e.getTokens());
		}
		catch (ModelCommunicationException  e)
		{
			traceException( methodName, e, null);
			throw new AppProcessingException( e.getMessageId(), e.getTokens());
		}

	}
	/**
	 * Gets a label from the label properties, or the default label if none is set
	 *
	 */
	private String getLabel( String name,
							   String defaultLabel)
	{
		try
		{
			final String label = PropertiesManager.gInstance().getProperty( "enrole.label", name);
			return (label == null ? defaultLabel : label);
		}
		catch (IOException ex)
		{
			return defaultLabel;
		}
	}

	private DirectoryObjectEntity getOrgContainerEntity(DistinguishedName containerDName) throws ObjectNotFoundException, ModelCommunicationException{
		String methodName = "getOrgContainerEntity";

		DirectoryObjectEntity parent = null;
		try  {

			OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
			parent = containerSearch.lookup( containerDName);
			containerSearch = null;

			return parent;
		}
		catch (ObjectNotFoundException fe)
		{
			traceException( methodName, fe, " Finder Exception - Parent container Not Found, ParentDN : " + containerDName.getAsString());
			throw fe;
		} catch (ModelCommunicationException  e)
		{
			traceException( methodName, e, " ModelCommunicationException in getting parent : " + containerDName.getAsString());
			throw e;
		}
	}

	/**
	 * Returns a list of persons that are not allowed for the operation with containerDN
	 *
	 * @param signedToken
	 *            signed token
	 * @param parentDN
	 *            the distinguished name of the container under which the operation is to be performed.
	 * @param personDNs
	 * 			  a collection of distingushed name strings of the persons to be checked for "transfer to"
	 * @return a collection of distinguished name strings of that the user can NOT perform "operation" on
	 */
	public Collection checkTransferToAllowed(AuthenticationObject signedToken, DistinguishedName parentDN, Collection personDNs, String operation)
	throws AppProcessingException, ApplicationException {
		String methodName = "checkTransferToAllowed";
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify( signedToken);
		DistinguishedName tenantDN = signedToken.getTenantDN();

		Collection disallowedDNs = new HashSet();
		String message = null;
		try
		{
			AccessAuthority authority = new AccessAuthority();

			SystemUserEntity userEntity = getSystemUserEntity( userDN);
			String customClass;

			OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
			DirectoryObjectEntity parentEntity = (DirectoryObjectEntity)containerSearch.lookup( parentDN);

			PersonSearch personSearch = new PersonSearch();
			Iterator it = personDNs.iterator();
			while (it.hasNext())
			{
				String dn = (String)it.next();
				DistinguishedName dName = new DistinguishedName( dn);
				PersonEntity personEntity = personSearch.lookup( dName);

				String profileName = personEntity.getDirectoryObject().getProfileName();
				ObjectProfile profile = ProfileLocator.getProfileByName( tenantDN, profileName);
				customClass = profile.getCustomClass();

				if (authority.isClassOperationAllowed ( userEntity, parentEntity, customClass, operation)==false)
				{
					disallowedDNs.add( dn);
				}
			}

		}
		catch ( Exception e )
		{
			traceException( methodName, e, null);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new AppProcessingException(sep.getMessageId(),sep.getTokens());
		}

		return disallowedDNs;
	}

	private boolean isClassOperationAllowed(DistinguishedName userDName, DistinguishedName parentDName, String customClass, String operation) throws java.rmi.RemoteException{
		String methodName = "isClassOperationAllowed";
		SystemUserEntity userEntity = getSystemUserEntity( userDName);
		DirectoryObjectEntity parent = null;
		try
		{
			OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
			parent = containerSearch.lookup( parentDName);
			containerSearch = null;

			AccessAuthority authority = new AccessAuthority();

			return authority.isClassOperationAllowed ( userEntity, parent, customClass, operation);

		}
		catch (ModelIntegrityException  e)
		{
			traceException( methodName, e, " ModelIntegrityException - parentDN : " + parentDName.getAsString());
			return false;
		}
		catch (ObjectNotFoundException fe)
		{
			traceException( methodName, fe, " Finder Exception - Parent container Not Found, ParentDN : " + parentDName.getAsString());
			return false;
		}
		catch (ModelCommunicationException  e)
		{
			traceException( methodName, e, " ModelCommunicationException in getting parent : " + parentDName.getAsString());
			return false;
		}

	}

	private SystemUserEntity getSystemUserEntity(DistinguishedName userDName)
	{
		SystemUserEntity entity = null;
		SystemUserSearch search = new SystemUserSearch();

		try
		{
			entity = search.lookup( userDName);
			return entity;
		}
		catch (ObjectNotFoundException onfe)
		{
			logPersonOperation(userDName.getAsString(), "getSystemUserEntity", "systemuser not found", onfe);
		}
		catch (ModelCommunicationException e)
		{
			logPersonOperation(userDName.getAsString(), "getSystemUserEntity", "systemuser not found, ModelCommunicationException", e);
		}
		return null;
	}

	private SystemUserEntity getSystemUserEntity(String userDN){
		DistinguishedName userDName = new DistinguishedName(userDN );
		return getSystemUserEntity(userDName);
	}

	/**
	 * Deletes people from the system.
	 *
	 * @param authObj
	 *            the signed token of the user sending the request.
	 * @param personDNames
	 *            the distinguished names of the people to delete.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @param changeAccount
	 *            whether or not to also process the accounts related to the people
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 */
	public long deletePeople( AuthenticationObject authObj, Collection personDNames, java.util.Date effectiveDate, boolean changeAccount)
			throws AppProcessingException, ApplicationException
	{

		String description = getLabel("deletePeopleAlt", "Delete selected people");

		Vector auditDeletePersonInfo = storeAuditDeleteInfo(authObj, personDNames);
		long processId = submitWorkflowProcess( authObj, personDNames,
				effectiveDate, changeAccount, description,
				"remove", "Remove", NOT_ALL_PEOPLE_DELETED, null);

		auditMultipleDelete(auditDeletePersonInfo, processId);
		return processId;
	}

	/**
	 * To store audit info for deletion
	 *
	 */
	private Vector storeAuditDeleteInfo( AuthenticationObject signedToken, Collection personDNs)
	{

		Vector eventInfo = new Vector();
		String methodName = "storeAuditDeleteInfo";
		PersonEntity personEntity = null;

		try
		{

			AuditLog.getInstance();
			if(AuditLog.isEventAuditable( "PersonManagement", "Delete"))
			{
				final Iterator it = personDNs.iterator();
				while (it.hasNext())
				{
					try{
						PersonSearch perSearch = new PersonSearch();
						personEntity = perSearch.lookup ((DistinguishedName)it.next());
						OrganizationalContainer container =(OrganizationalContainer)personEntity.getParent().getDirectoryObject();
						Person  person = (Person)personEntity.getDirectoryObject();
						final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();
						personEventInfo.deletePersonEventInfo(person.getName(),
						                                       person.getDistinguishedName().toString(),
						                                       null,
						                                       person.getProfileName(),
						                                       signedToken.getUserId(),
						                                       signedToken.getUserDN().toString(),
						                                       container.getName(),
						                                       container.getDistinguishedName().toString());
						eventInfo.addElement(personEventInfo);
					}
					catch (Exception e)
					{
						traceException( methodName, e, null);
					}

				}
			}
		}
		catch (Exception e)
		{
			traceException( methodName, e, null);
		}

		return eventInfo;

	}

	/**
	 * To audit the multiple deletions from the ITIM system
	 *
	 */
	private void auditMultipleDelete(Vector eventInfo, long processId)
	{
		String methodName = "auditMultipleDelete";

		String entityName = null;

		for (int i=0; i<eventInfo.size();i++)
		{
			try
			{
				if(AuditLog.isEventAuditable( "PersonManagement", "Delete"))
				{
					final PersonMgmtEventInfo personEventInfo = (PersonMgmtEventInfo) eventInfo.elementAt( i);
					entityName = personEventInfo.getEntityName();
					personEventInfo.setProcessId(new Long(processId));
					final AuditLog auditLog = AuditLog.getInstance();
					auditLog.auditEvent(personEventInfo);
				}
			}
			catch (Exception e)
			{
				traceException( methodName, e, null);
				String messageDetails[] = {"Delete",
				                           "PersonManagement",entityName};
				messageLogger.logError(this, "auditMultipleDelete","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
			}
		}

	}

	/**
	 * Changes the values for the person object on the server side.
	 *
	 * @param authObj
	 *            additional information about the user who is performing this modification.
	 * @param person
	 *            changes about a person which also includes new values as updated by the client.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 */
	public long modifyPerson( AuthenticationObject authObj, Person person, java.util.Date effectiveDate)
			throws AppProcessingException, ApplicationException, RoleChangeNotAllowed, SchemaViolationException
	{
		String methodName = "modifyPerson";


		DistinguishedName personDName = person.getDistinguishedName();

		PersonEntity personEntity = null;

		try
		{
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDName = signer.verify( authObj);

			AccessAuthority authority = new AccessAuthority();

			SystemUserEntity userEntity = getSystemUserEntity( userDName);

			PersonSearch personSearch = new PersonSearch();
			personEntity = personSearch.lookup( personDName);

			String customClass = personEntity.getProfile().getCustomClass();

			Person oldPerson = (Person)personEntity.getDirectoryObject();

			Map modAttrMap = DataHelper.getChangeAttributes( person.getChanges());

			if ( authority.isClassOperationAllowed ( userEntity, personEntity, "modify")== false)
			{
				throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
			checkAttributeWriteAccess( userEntity, personEntity, null, modAttrMap, null);

			// Ensure there are no duplicate aliases once more
			Collection aliases = person.getAliases();
			Collection uniqueAliases = enforceAliasesUnique( aliases);

			if(uniqueAliases!=null && uniqueAliases.size()<aliases.size())
			{
				person.setAliases( uniqueAliases);
			}
			DistinguishedName tenantDN = oldPerson.getTenantDN();
			String profileName = person.getProfileName();

			// if sharedSecret is configured to be hashed, hashed value before creating.
			if (sharedSecretIsHashed())
			{
				String ssAttr = getSharedSecretAttributeName( tenantDN,
				       profileName);

				AttributeValue ssVal =  person.getAttribute( ssAttr);
				if (ssVal != null && ssVal.getValueString().length() > 0)
				{
					byte[] hashedValue = EncryptionManager.getInstance().hash(ssVal.getValueString());
					person.setAttribute( new AttributeValue(ssAttr, hashedValue));
				}
			}

			Collection newRoles = person.getRoles();
			Collection oldRoles = oldPerson.getRoles();

			if (((newRoles != null && ! newRoles.isEmpty()) || (oldRoles != null && ! oldRoles.isEmpty()))
						&& ! isModifyOrgRoleAllowed( userEntity, person, authority, newRoles))
			{
				throw new RoleChangeNotAllowed( ROLE_CHANGE_NOT_ALLOWED);
			}

			SchemaValidator validator = new SchemaValidator();
			Collection undefinedAttrs = validator.validateSchemaAttrs( tenantDN, person,
																	   profileName);

			if (!undefinedAttrs.isEmpty())
				{throw new SchemaViolationException( "com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);
				}
			Collection missingReqAttrs = validator.validateRequiredAttrs(person, customClass);
			if (!missingReqAttrs.isEmpty())
			{
				throw new SchemaViolationException(
				       "com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING",
				       missingReqAttrs);
			}

			personEntity = new PersonEntity(person);
			Orchestrator orchestrator = new Orchestrator(personEntity);
			OperationHandle handle = orchestrator.executeOperation("modify",
																   null,
																   new UserOrchestrationContext(userDName,
																				   effectiveDate));
			long pid = handle.getHandle();
			auditModifyPersonEvent( authObj, personEntity, pid);
			return pid;
		}
		catch (SchemaException sce)
		{
			traceException( methodName, sce, null );
			throw new SchemaViolationException( sce.getMessageId(), sce.getTokens(), sce);
		}
		catch(ITIMException e)
		{
			traceException( methodName, e, null );
			throw new AppProcessingException( e.getMessageId() , e.getTokens(), e );
		}
	}

	/**
	 * To audit a modify person event
	 *
	 */

	private void auditModifyPersonEvent( AuthenticationObject signedToken, PersonEntity entity, long processId)
	{

		String methodName = "auditModifyPersonEvent";

		String entityName = null;
		try
		{
			if(AuditLog.isEventAuditable( "PersonManagement" , "Modify"))
			{
				final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();

				final Person  person = (Person)entity.getDirectoryObject();
				entityName = person.getName();
				final String containerName= entity.getParent().getDirectoryObject().getName();
				final String containerDN = entity.getParent().getDirectoryObject().getDistinguishedName().toString();

				personEventInfo.modifyPersonEventInfo(person.getName(),
						person.getDistinguishedName().toString(),
						new Long(processId),
						person.getProfileName(),
						signedToken.getUserId(),
						signedToken.getUserDN().toString(),
						containerName,
						containerDN);
				final AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(personEventInfo);
			}
		}
		catch(Exception e)
		{
			traceException( methodName, e, null);
			String messageDetails[] = {"Modify",
			                           "PersonManagement",entityName};
			messageLogger.logError(this, "auditModifyPersonEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
		}
	}

	/**
	 * Suspends people in the system.
	 *
	 * @param authObj
	 *            the signed token of the user sending the request.
	 * @param personDNames
	 *            the collection of persons to suspend.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @param changeAccount
	 *            whether or not to suspend the accounts related to the people
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 */
	public long suspendPeople( AuthenticationObject authObj, Collection personDNames, java.util.Date effectiveDate, boolean changeAccount)
			throws AppProcessingException, ApplicationException
	{

		String description = getLabel("suspendPeopleAlt", "Suspend selected people");

		long processId = submitWorkflowProcess( authObj, personDNames,
				effectiveDate, changeAccount, description,
				"suspend", "Suspend", NOT_ALL_PEOPLE_SUSPENDED, null);
		auditMultipleSuspendEvent(authObj, personDNames, processId);
		return processId;
	}

	/**
	 * To audit multiple suspend event
	 */

	private void auditMultipleSuspendEvent( AuthenticationObject signedToken, Collection personDNs, long processId)
	{

		String entityName = null;
		try
		{

			if(AuditLog.isEventAuditable( "PersonManagement", "Suspend"))
			{
				final Iterator it = personDNs.iterator();
				while (it.hasNext())
				{
					try{
						PersonSearch perSearch = new PersonSearch();
						final PersonEntity personEntity = perSearch.lookup ((DistinguishedName)it.next());
						OrganizationalContainer container =(OrganizationalContainer)personEntity.getParent().getDirectoryObject();
						Person  person = (Person)personEntity.getDirectoryObject();
						entityName = person.getName();
						final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();

						personEventInfo.suspendPersonEventInfo(person.getName(),
						                                        person.getDistinguishedName().toString(),
						                                        new Long(processId),
						                                        person.getProfileName(),
						                                        signedToken.getUserId(),
						                                        signedToken.getUserDN().toString(),
						                                        container.getName(),
						                                        container.getDistinguishedName().toString());
						AuditLog auditLog = AuditLog.getInstance();
						auditLog.auditEvent(personEventInfo);
					}
					catch (Exception e)
					{
						traceLogger.exception(Level.DEBUG_MIN, this,"auditMultipleSuspendInfo", e);
						String messageDetails[] = {"Suspend",
						                           "PersonManagement",entityName};
						messageLogger.logError(this, "auditMultipleSuspendInfo","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
					}
				}
			}
		}

		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this,"auditMultipleSuspendInfo", e);
			String messageDetails[] = {"Suspend",
			                           "PersonManagement"};
			messageLogger.logError(this, "auditMultipleSuspendInfo","com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR",messageDetails);
		}
	}

	/**
	 * validates person's accounts and return needed info for restoring the person
	 * @param authObj
	 *            the signed authentication token of the user that is requesting.
	 * @param personDN
	 * 			  the person DN
	 * @return PwdReqInfo
	 * @throws NoAccountToRestoreException
	 * 			  if the person has no account for restoring
	 * @throws PasswordRuleException
	 * 			  password rule violation when obtaining default password
	 */
	public PwdReqInfo validateResorePersonWithAccount(AuthenticationObject authObj, DistinguishedName personDN)
	 throws NoAccountToRestoreException, PasswordRuleException, ApplicationException{
		String methodName = "validateResorePersonWithAccount";
		PlatformSigner signer = new PlatformSigner();
		final DistinguishedName userDN = signer.verify( authObj);
		DistinguishedName tenantDN = authObj.getTenantDN();

		Collection personAcctEntities = getAllPersonAcctEntities(personDN);

		if ( personAcctEntities.isEmpty() ){
			traceText(methodName, "\n No Account for this person:" + personDN);
			throw new NoAccountToRestoreException();
		}

		Collection acctEntitiesWithPwdAttr = extractAcctsWithPwdAttr(personAcctEntities, tenantDN);

		if (acctEntitiesWithPwdAttr == null || acctEntitiesWithPwdAttr.isEmpty())
		{
			traceText(methodName, "\n No password attribute for all accounts");
			return new PwdReqInfo(PwdReqInfo.NOT_REQUIRED, PwdReqInfo.NO_PASSWORD_ATTRIBUTE);
		}

		int pwdRequired = PwdReqInfo.PWD_REQUIRED;
		int reasonCode = PwdReqInfo.NOT_SET;
		Collection acctEntitiesReqPwd = extractAcctReqPwdOnRestore(personAcctEntities);
		boolean acctReqPwdOnRestore = !acctEntitiesReqPwd.isEmpty();

		if (acctReqPwdOnRestore){
			AccountEntity aEntity = (AccountEntity)acctEntitiesReqPwd.iterator().next();
			traceText(methodName, "\n ====== PWD REQUIRED on restore for this service:" + ((Account)aEntity.getDirectoryObject()).getServiceDN());
			pwdRequired = PwdReqInfo.PWD_REQUIRED;
		}else{
			traceText(methodName, "\n ====== PWD OPTIONAL on restore");
			boolean pwdSuppressed = isPwdSuppressFlagTrue();
			traceText(methodName, "\n ====== Password Supressed:" + pwdSuppressed);

			if ( pwdSuppressed){
				pwdRequired = PwdReqInfo.NOT_REQUIRED;
				reasonCode = PwdReqInfo.PWD_SUPPRESSED;
			}else{
				pwdRequired = PwdReqInfo.PWD_REQUIRED;
			}
		}

		if (pwdRequired == PwdReqInfo.NOT_REQUIRED){
			PwdReqInfo pwdReqInfo = new PwdReqInfo(pwdRequired, reasonCode);
			traceText(methodName, "\n ====== Result:" + pwdReqInfo);
			return pwdReqInfo;
		}

		DirectorySystemEntity dirSysEntity = getDirectorySystemEntity(tenantDN) ;
		DirectorySystem dirSystem = (DirectorySystem) dirSysEntity.getDirectoryObject();

		if (pwdRequired == PwdReqInfo.PWD_REQUIRED){
			boolean pwdSynchOn = dirSystem.isPwdSyncAllowed();
			boolean synchPwdExists = isSynchPwdExistOnPerson(personDN);
			StringBuffer sb = new StringBuffer("\n [SynchPasswordEnabled:"+pwdSynchOn);
			sb.append("[synchPwdExists:"+synchPwdExists+"]");
			if (pwdSynchOn && synchPwdExists ){
				if (isSynchPwdValidOnPerson(personDN, acctEntitiesWithPwdAttr)){
					sb.append("[Synch Password: VALID]");
					pwdRequired = PwdReqInfo.NOT_REQUIRED;
					reasonCode = PwdReqInfo.REUSE_SYNCH_PASSWORD;
				}else{
					sb.append("[Synch Password: NOT Valid]");
					pwdRequired = PwdReqInfo.PWD_REQUIRED;
					reasonCode = PwdReqInfo.INVALID_SYNCH_PASSWORD;
				}
			}
			sb.append("]");
			traceText(methodName, sb.toString());
		}

		if (pwdRequired == PwdReqInfo.NOT_REQUIRED){
			PwdReqInfo pwdReqInfo = new PwdReqInfo(pwdRequired, reasonCode);
			traceText(methodName, "\n ====== Result:" + pwdReqInfo);
			return pwdReqInfo;
		}

		if (pwdRequired == PwdReqInfo.PWD_REQUIRED){
			validateAcctsPwdRule(acctEntitiesWithPwdAttr);
			boolean pwdEditable = dirSystem.isPwdEditAllowed();

			if ( !pwdEditable ){
				SystemUserEntity sysUserEntity = getSystemUserEntity(userDN);
				SystemUser sysUser = (SystemUser) sysUserEntity.getDirectoryObject();
				if (personDN.equals(sysUser.getOwnerDN())){
					traceText(methodName, "\n Restoring Self");
					pwdEditable= true;
				}

			}
			traceText(methodName, "\n ======Pwd Editable:" + pwdEditable);
			if ( !pwdEditable ){
				pwdRequired = PwdReqInfo.GENERATED_PWD_REQUIRED;
			}
		}

		PwdReqInfo pwdReqInfo = new PwdReqInfo(pwdRequired, reasonCode);
		traceText(methodName, "\n ====== Result:" + pwdReqInfo);

		return pwdReqInfo;

	}

	/**
	 * validates password rule to generate a valid default password
 	 *
	 * @param acctEntitiesReqPwd
	 * 			  a collect of AccountEntity
	 * @return boolean true if acct pwd rule valid false otherwise
	 * @throws PasswordRuleException
	 * 			  if a password rule error occurs
	 */
	private boolean validateAcctsPwdRule(Collection acctEntitiesReqPwd )
	throws PasswordRuleException{
		String methodName = "validateAcctsPwdRule";
		try  {
			PasswordRulesInfo pwdRuleInfo = PasswordHelper.getCombPasswordRules(acctEntitiesReqPwd);
			String pwd =  PasswordHelper.createPassword(pwdRuleInfo);
			if (pwd == null || pwd.equals("")){
				return false;
			}
			traceText(methodName, "\n Valid passowrd can be created for restoring accounts");
			return true;
		}catch(ApplicationException e){
			if (e instanceof PasswordRuleException){
				throw (PasswordRuleException)e;
			}
			traceException( methodName, (Exception)e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		return false;

	}

	private boolean isSynchPwdOn(DistinguishedName tenantDN){
		String methodName = "isSynchPwdOn";

		boolean isSynchPwdOn = false;
		try {
			DirectorySystemEntity dirSysEntity = getDirectorySystemEntity(tenantDN) ;
			DirectorySystem dirSystem = (DirectorySystem)dirSysEntity.getDirectoryObject();
			isSynchPwdOn = dirSystem.isPwdSyncAllowed();

		}catch (ApplicationException e){
			traceException( methodName, e, null);
		}
		return isSynchPwdOn;

	}
	/*
	 * determines if a synchpwd exist on the given person
	 *
	 */
	private boolean isSynchPwdExistOnPerson(DistinguishedName personDN){
		try {
			PersonSearch search = new PersonSearch();
			PersonEntity entity = search.lookup(personDN);
			return isSynchPwdExistOnPerson(entity);

		}catch (ObjectNotFoundException e){
			traceLogger.exception(Level.DEBUG_MIN, this,"isPwdSynchExistOnPerson()" + " personDN - " + personDN.getAsString(), e);
		}catch (ModelCommunicationException e){
			traceLogger.exception(Level.DEBUG_MIN, this,"isPwdSynchExistOnPerson()" + " personDN - " + personDN.getAsString(), e);
		}
		return false;
	}

	/*
	 * determines if a synchpwd exist on the given person
	 *
	 */
	private boolean isSynchPwdExistOnPerson(PersonEntity pEntity){
		Person person = (Person)pEntity.getDirectoryObject();
		byte[] synchPwd = person.getSynchPassword();
		if (synchPwd != null && synchPwd.length >0)
		{
			return true;
		}
		return false;
	}

	/*
	 * determines if a synchpwd is validated against a list of account entities
	 */
	private boolean isSynchPwdValidOnPerson(DistinguishedName personDN, Collection acctEntities){
		String methodName = "isSynchPwdValidOnPerson";

		try {
			PersonSearch search = new PersonSearch();
			PersonEntity entity = search.lookup(personDN);

			Person person = (Person)entity.getDirectoryObject();
			byte[] synchPwdB = person.getSynchPassword();
			String synchPwd = new String(synchPwdB, "UTF-8");
			PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();
			Response resp = pwdPolAuth.checkPassword(acctEntities, synchPwd);
			return resp.getStatus();

		}catch (ObjectNotFoundException e){
			traceException( methodName, e, null);
		}catch (ModelCommunicationException e){
			traceException( methodName, e, null);
		}catch (PolicyAuthorityException e){
			traceException( methodName, e, null);
		}catch (RuntimeException e){
			traceException( methodName, e, null);
		}catch (UnsupportedEncodingException e){
			traceException( methodName, e, null);
		}
		return false;

	}

	/*
	 * extract a list of restoring account entities which require man-set password
	 */
	private Collection extractAcctReqPwdOnRestore(Collection acctEntities){
		Collection acctEntitiesReqPwd = new HashSet();

		ServiceProfile profile = null;
		Iterator it = acctEntities.iterator();

		while ( it.hasNext())
		{
			AccountEntity acctEntity = (AccountEntity) it.next();
			try
			{
				ServiceEntity entity = acctEntity.getService();
				if (entity instanceof HostedServiceEntity)
				{
					final HostedServiceEntity hostEntity = (HostedServiceEntity) entity;
					profile =  hostEntity.getHostedServiceProfile();
				}
				else
				{
					profile = (ServiceProfile) entity.getProfile();
				}

				if ( profile.isPasswordRequiredOnRestore() )
				{
					acctEntitiesReqPwd.add( acctEntity);
				}
			}
			catch (ObjectNotFoundException onfe)
			{
				traceLogger.exception(Level.DEBUG_MIN, this,"extractAcctReqPwdOnRestore() " , onfe);
				// add the acct to the list of restoring accounts
				acctEntitiesReqPwd.add( acctEntity);
			}
			catch (ModelCommunicationException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this,"extractAcctReqPwdOnRestore() " , e);
				acctEntitiesReqPwd.add( acctEntity);
			}
		}

		return acctEntitiesReqPwd;
	}

	/*
	 * extract a list of account entities from restoring accounts for a provided person
	 * that have password attribute
	 */
	private Collection extractAcctsWithPwdAttr(Collection acctEntities, DistinguishedName tenantDN)
	{
		Collection acctEntitiesWithPwd = new HashSet();
		ServiceProfile profile = null;
		Iterator it = acctEntities.iterator();

		while ( it.hasNext())
		{
			AccountEntity acctEntity = (AccountEntity) it.next();
			try
			{
				ObjectProfile accountProfile  =  acctEntity.getProfile();
				ServiceEntity entity = acctEntity.getService();
				if (entity instanceof HostedServiceEntity)
				{
					final HostedServiceEntity hostEntity = (HostedServiceEntity) entity;
					profile =  hostEntity.getHostedServiceProfile();
					String accountProfileName = profile.getAccountProfileName();
					accountProfile =  ProfileLocator.getProfileByName(tenantDN, accountProfileName);
				}

				if ( accountProfile.isPasswordAttributeExist() )
				{
					acctEntitiesWithPwd.add( acctEntity);
				}
			}
			catch (ObjectNotFoundException onfe)
			{
				traceLogger.exception(Level.DEBUG_MIN, this,"extractAcctsWithPwdAttr() ", onfe);
			}
			catch (ModelCommunicationException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this,"extractAcctsWithPwdAttr() ", e);
			}
		}

		return acctEntitiesWithPwd;
	}

	/*
	 * retrieves all account entities owned by the given person
	 * Return: the accounts, or an empty set if none are found
	 */
	private Collection getAllPersonAcctEntities(DistinguishedName personDN)
	{
		try
		{
			AccountSearch search = new AccountSearch();
			Collection acctEntities = search.searchByOwner(personDN);

			if (! (acctEntities.isEmpty()) )
			{
				return acctEntities;
			}
		}
		catch (ModelCommunicationException mce)
		{
			;
		}
		catch (ObjectNotFoundException onfe)
		{
			;
		}

		//return an empty set
		return new HashSet(0);
	}

	/*
	 * initializes and returns AccountManager
	 * Return the managed AccountManager
	 */
	private AccountManager getAccountManager()
	  throws AppProcessingException
	{
		String methodName = "getAccountManager";
		SystemLog.getInstance();

		try {
			final AccountManagerHome acctManagerHome = (AccountManagerHome)EJBFactory.getHome("enroleejb.AccountManagerHome", AccountManagerHome.class);
			final AccountManager acctManager = acctManagerHome.create();
			return acctManager;
		}
		catch (NamingException e)
		{
			throw traceAndCreateAppException( e, methodName);
		}
		catch (CreateException  e)
		{
			throw traceAndCreateAppException( e, methodName);
		}
		catch (RemoteException  e)
		{
			throw traceAndCreateAppException( e, methodName);
		}
	}

	private DirectorySystemEntity getDirectorySystemEntity(DistinguishedName tenantDN) throws ApplicationException {
		String methodName = "getDirectorySystemEntity";
		try {
			// get directorySystem Entity
			DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
			DirectorySystemEntity dirSystemEntity = dirSystemSearch.lookup(tenantDN);
			return dirSystemEntity;
		}catch (ObjectNotFoundException e) {
			traceException( methodName, e, "personDN:" + tenantDN.getAsString());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
		catch (ModelCommunicationException e) {
			traceException( methodName, e, "personDN:" + tenantDN.getAsString());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
	}

	private PersonEntity getPersonEntity(DistinguishedName personDN) throws ApplicationException {
		String methodName = "getPersonEntity";
		try {
			// get PersonEntity
			PersonSearch search = new PersonSearch();
			PersonEntity personEntity = search.lookup(personDN);
			return personEntity;

		}catch (ObjectNotFoundException e) {
			traceException( methodName, e, "personDN:" + personDN.getAsString());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
		catch (ModelCommunicationException e) {
			traceException( methodName, e, "personDN:" + personDN.getAsString());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
	}

	/**
	 * Retrieves property on whether the password is allowed to be unset for restored accounts
	 * @return boolean
	 */
	private boolean isPwdSuppressFlagTrue()
	{
		boolean pwdSuppressed = false;
		try {

			String sSuppress  = PropertiesManager.gInstance().getProperty(
						 ENROLE_PROPS, SUPPRESS_PASSWORD_ON_RESTORE_PROP);
			pwdSuppressed  = new Boolean(sSuppress).booleanValue();
			return pwdSuppressed;
		}catch (java.io.IOException e) {
			return false;
		}


	}

	/**
	 * Restores people in the system.
	 *
	 * @param authObj
	 *            the signed token of the user sending the request.
	 * @param personDNames
	 *            the collection of persons to restore.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @param changeAccount
	 *            whether or not to restore the accounts related to the people
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 */
	public long restorePeople( AuthenticationObject authObj, Collection personDNames, java.util.Date effectiveDate,
	boolean changeAccount)
			throws AppProcessingException, ApplicationException
		{
			return restorePeople( authObj, personDNames, effectiveDate, changeAccount, null);
		}

	/**
	 * Restores people in the system.
	 *
	 * @param authObj
	 *            the signed token of the user sending the request.
	 * @param personDNames
	 *            the collection of persons to restore.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @param changeAccount
	 *            whether or not to restore the accounts related to the people
	 * @param pwd
	 * 		   man-set pwd on 1 restore/suspend
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 */
	public long restorePeople( AuthenticationObject authObj, Collection personDNames, java.util.Date effectiveDate,
								 boolean changeAccount, String pwd)
			throws AppProcessingException, ApplicationException
	{
		String methodName = "restorePeople()";

		String description = getLabel("restorePeopleAlt", "Restore selected people");

		long processId = submitWorkflowProcess( authObj, personDNames, effectiveDate, changeAccount, description,
			                                    "restore", "Restore",
			                                    NOT_ALL_PEOPLE_RESTORED, pwd);
		auditRestoreEvent( authObj, personDNames, processId);
		return processId;
	}

	/**
	 * To audit person restore event
	 */

	private void auditRestoreEvent( AuthenticationObject signedToken, Collection personDNs, long processId)
	{

		String entityName = null;
		try
		{

			if(AuditLog.isEventAuditable( "PersonManagement", "Restore"))
			{
				final Iterator it = personDNs.iterator();
				while (it.hasNext())
				{
					try{
						PersonSearch perSearch = new PersonSearch();
						final PersonEntity personEntity = perSearch.lookup ((DistinguishedName)it.next());
						OrganizationalContainer container =(OrganizationalContainer)personEntity.getParent().getDirectoryObject();
						final Person  person = (Person)personEntity.getDirectoryObject();
						entityName = person.getName();
						final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();

						personEventInfo.restorePersonEventInfo(person.getName(),
						                                        person.getDistinguishedName().toString(),
						                                        new Long(processId),
						                                        person.getProfileName(),
						                                        signedToken.getUserId(),
						                                        signedToken.getUserDN().toString(),
						                                        container.getName(),
						                                        container.getDistinguishedName().toString());
						AuditLog auditLog = AuditLog.getInstance();
						auditLog.auditEvent(personEventInfo);
					}
					catch (Exception e)
					{
						traceLogger.exception(Level.DEBUG_MIN, this,"auditRestoreInfo", e);
						String messageDetails[] = {"Restore",
						                           "PersonManagement",entityName};
						messageLogger.logError(this, "auditRestoreInfo", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
					}

				}

			}
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this,"auditRestoreInfo", e);
			String messageDetails[] = {"Restore",
			                           "PersonManagement"};
			messageLogger.logError(this, "auditRestoreInfo", "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR",messageDetails);
		}
	}
	/**
	 * transfers a single people from its current organization to a new organization
	 *
	 * @param authObj
	 *            signed token
	 * @param newBUDN
	 *            the new BU DN
	 * @param personDN
	 * 		   	  the person dn
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 */
	public long transferPeople(AuthenticationObject authObj, DistinguishedName newBUDN, DistinguishedName personDN, java.util.Date effectiveDate)
	throws AppProcessingException, ApplicationException{
		Collection dns = new HashSet();
		dns.add(personDN);

		return transferPeople(authObj, newBUDN, dns, effectiveDate);
	}
	/**
	 * Transfers people from their current organization to a new organization.
	 * The list of people is passed in through the parameter personDNames.
	 *
	 * @param authObj
	 *            the signed token of the user sending the request.
	 * @param newBUDN
	 *            the distinguisged name of the new business unit the persons should be added to.
	 * @param personDNames
	 *            the list of fully qualified distinguished names for each of the persons to transfer.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @return unique process ID assigned to the result of this operation
	 * @throws AppProcessingException
	 */
	public long transferPeople(AuthenticationObject authObj, DistinguishedName newBUDN, Collection personDNames, java.util.Date effectiveDate)
	throws AppProcessingException, ApplicationException
	{

		String methodName = "transferPeople";
		Vector peopleNotTransfered = new Vector();
		ProcessManager processManager = null;
		long processID = 0;


		try {
			PlatformSigner signer = new PlatformSigner();
			final DistinguishedName userDN = signer.verify( authObj);

			OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			OrganizationalContainerEntity containerEntity = search.lookup( newBUDN);
			OrganizationalContainer container = (OrganizationalContainer)containerEntity.getDirectoryObject();
			ProcessManagerHome processmanagerhome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
			processManager = processmanagerhome.create();
			Vector allowedEntities = new Vector();
			Vector disAllowedEntities = new Vector();

			checkClassOperationAllowed(userDN, personDNames, "transfer", allowedEntities, disAllowedEntities);

			UserOrchestrationContext orchContext = new UserOrchestrationContext(userDN, effectiveDate);
			Iterator it = allowedEntities.iterator();
			while (it.hasNext())
			{
				Person person = (Person)it.next();
				Object[] params = new Object[]{container};
				Orchestrator orchestrator = new Orchestrator(new PersonEntity(person));
				OperationHandle handle = orchestrator.executeOperation("transfer", params, orchContext);
				processID = handle.getHandle();
				auditTransferPerson( authObj, processID, new PersonEntity( person), containerEntity);
			}

			Iterator notTransferedIt = disAllowedEntities.iterator();
			while (notTransferedIt.hasNext())
			{
				Person person = (Person)notTransferedIt.next();
				peopleNotTransfered.add(person.getName());
			}

		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		}
		catch (OrchestrationException e) {
			throw traceAndCreateAppException(e, methodName);
		}
		catch (Exception ex) {
			logPersonOperation(authObj.getUserDN().getAsString(), "transferPeople", ex.getMessage(), ex );
			throw new AppProcessingException(ex.getMessage());
		}

		if (peopleNotTransfered.size() > 0) {
			logPersonOperation(authObj.getUserDN().getAsString(), "transferPeople", NOT_ALL_PEOPLE_TRANSFERED, null);
			throw new OrgManagementAuthorizationException(processID, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", peopleNotTransfered);
		}

		return processID;

	}

	private AppProcessingException traceAndCreateAppException(Exception e, String methodName) {
		final StandardExceptionParameters params = new StandardExceptionParameters(e);
		traceException( methodName, e, params.getMessage());
		if (e instanceof ObjectNotFoundException) {
			return new AppProcessingException(params.getMessageId(), params.getTokens());
		}
		else {
			return new AppProcessingException(params.getMessageId(), params.getTokens(), e);
		}
	}

	private ApplicationException traceAndCreateAppException1(String methodName, Exception e) {
		final StandardExceptionParameters params = new StandardExceptionParameters(e);
		traceException( methodName, e, params.getMessage());
		if (e instanceof ObjectNotFoundException) {
			return new ApplicationException(params.getMessageId(), params.getTokens());
		}
		else {
			return new ApplicationException(params.getMessageId(), params.getTokens(), e);
		}
	}

	/**
	 * To audit person transfer event
	 */

	private void auditTransferPerson( AuthenticationObject signedToken, long processId, PersonEntity entity, OrganizationalContainerEntity targetContainerEntity)
	{
		String entityName = null;
		try
		{
			if(AuditLog.isEventAuditable( "PersonManagement", "Transfer"))
			{
				final PersonMgmtEventInfo personEventInfo = new PersonMgmtEventInfo();
				final Person  person = (Person)entity.getDirectoryObject();
				entityName = person.getName();
				final String containerName= entity.getParent().getDirectoryObject().getName();
				final String containerDN = entity.getParent().getDirectoryObject().getDistinguishedName().toString();

				personEventInfo.transferPersonEventInfo(person.getName(),
				                                         person.getDistinguishedName().toString(),
				                                         new Long(processId),
				                                         person.getProfileName(),
				                                         signedToken.getUserId(),
				                                         signedToken.getUserDN().toString(),
				                                         containerName,
				                                         containerDN,
				                                         targetContainerEntity.getDirectoryObject().getName(),
				                                         targetContainerEntity.getDistinguishedName().toString(),
				                                         targetContainerEntity.getDirectoryObject().getProfileName());
				final AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(personEventInfo);
			}
		}
		catch(Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this,"auditTransferPerson", e);
			String messageDetails[] = {"Transfer",
			                           "PersonManagement",entityName};
			messageLogger.logError(this, "auditTransferPerson","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",messageDetails);
		}
	}


	/**
	 * Returns profiles  for "Person" category, and its subclasses, <br>
	 * that can be used to create objects under an organizational container.
	 *
	 * @param userDN
	 *            the distinguished name of the user that is requesting this information.
	 * @param tenantDN
	 *            the distinguished name of the tenant.
	 * @param containerDN
	 *            the distinguished name of the organizational container.
	 *
	 * @return profile names for "Person" category, and its subclasses
	 *
	 **/
	private Collection getTypesOfPeopleForAdd(DistinguishedName userDN,
											    DistinguishedName tenantDN,
												DistinguishedName containerDN)
	{
		String methodName = "getTypesOfPeopleForAdd";
		Vector profiles = new Vector();
		if (userDN == null || containerDN == null)
		{
			return profiles;
		}

		try
		{
			AccessAuthority authority = new AccessAuthority();
			SystemUserEntity userEntity = getSystemUserEntity(userDN);
			DirectoryObjectEntity parent = getOrgContainerEntity(containerDN);

			Vector profileNames = new Vector();

			// first go with the category Person
			Collection personProfiles = ProfileLocator.getProfileByCategory(tenantDN, "Person");
			Collection bpPersonProfiles = ProfileLocator.getProfileByCategory(tenantDN, "BPPerson");
			profileNames.addAll(personProfiles);
			profileNames.addAll(bpPersonProfiles);
			ObjectProfile profile = null;
			Iterator it = profileNames.iterator();
			while (it.hasNext())
			{
				profile = (ObjectProfile)it.next();
				String objectProfileName = profile.getName();
				profile = ProfileLocator.getProfileByName(tenantDN, objectProfileName );
				String customClass = profile.getCustomClass();
				if (authority.isClassOperationAllowed ( userEntity, parent, customClass, "add"))
				{
					profiles.add(objectProfileName);
				}
			}
		}
		catch (Exception e)
		{
			traceException( methodName, e, "Exception trying to get profiles" + userDN.getAsString());
			StandardExceptionParameters.logException( this, methodName, e);
		}

		return profiles;
	}

	/**
	 * Returns a map of the given person DN strings to the person names.
	 */
	public Map getPersonNames(AuthenticationObject signedToken, Collection personDns) throws java.rmi.RemoteException, ApplicationException {
		String methodName = "getPersonNames";

		PlatformSigner signer = new PlatformSigner();
		signer.verify( signedToken);

		SystemLog.getInstance();
		Map personNames = new HashMap();
		String personDN;
		String name;
		PersonSearch personSearch = new PersonSearch();
		PersonEntity personEntity;
		try {
			Iterator it = personDns.iterator();
			while (it.hasNext())
			{
				personDN = (String)it.next();
				DistinguishedName personDName = new DistinguishedName( personDN);
				personEntity = personSearch.lookup(personDName);
				name = personEntity.getDirectoryObject().getName();
				personNames.put(personDN, name);
			}
		}
		catch (ModelCommunicationException e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		catch (ObjectNotFoundException e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		return personNames;
	}

	/**
	 * Determines if a given "Person" is an administrator for a given admin domain.
	 *
	 * @param signedToken signed token
	 * @param personDName the distinguished name of the person
	 * @param adDomainDName the distinguished name of the admin domain
	 * @return true if the user is an administrator, false if not.
	 */
	public boolean isDomainAdmin(AuthenticationObject signedToken, DistinguishedName personDName, DistinguishedName adDomainDName)
	throws java.rmi.RemoteException, ApplicationException {
		String methodName = "isDomainAdmin";

		PlatformSigner signer = new PlatformSigner();
		signer.verify( signedToken);

		AdminDomainSearch daSearch = new AdminDomainSearch();
		AdminDomainEntity entity;
		try {
			entity = daSearch.lookup( adDomainDName);
			Relationship rel = entity.getRelationship( "administrator");

			PersonSearch ps = new PersonSearch();
			PersonEntity de = ps.lookup(personDName);
			return rel.doesParticipate(de);
		}
		catch (InstantiationException e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		catch (ObjectNotFoundException e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		catch (ModelIntegrityException e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		catch (ModelCommunicationException e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}
		return false;
	}

	/**
	 * Determines the parent containers of the given people.
	 *
	 * @param signedToken signed token
	 * @param personDNs the distinguished names of the people
	 * @return a map key=person DN and value=name of the parent container
	 */
	public Map getBusinessUnit(AuthenticationObject signedToken, Collection personDNs)
	throws ApplicationException
	{
		String methodName = "getBusinessUnit";

		PlatformSigner signer = new PlatformSigner();
		signer.verify( signedToken);
		SystemLog.getInstance();
		DirectoryObjectEntity eObject;
		DirectoryObject dObject;
		PersonEntity personEntity;
		Map busUnits = new HashMap();
		try {
			PersonSearch personSearch = new PersonSearch();
			Iterator it = personDNs.iterator();
			while (it.hasNext())
			{
				DistinguishedName personDN = (DistinguishedName)it.next();
				try {
					personEntity = personSearch.lookup(personDN);
					eObject = personEntity.getParent();
					dObject = eObject.getDirectoryObject();
					busUnits.put(personDN.toString(), dObject.getName());
				}
				catch (ObjectNotFoundException onfe)
				{
					busUnits.put(personDN.toString(), "");
				}
			}
		}
		catch (ModelCommunicationException e)
		{
			traceException( methodName, e, null);

			StandardExceptionParameters.logException( this, methodName, e);
		}
		catch (ModelIntegrityException  e)
		{
			traceException( methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
		}

		return busUnits;
	}

	/**
	 * Checks whether the given people belong to different organizations.
	 *
	 * @param authObj
	 *            the signed authentication token of the user that is requesting this information.
	 * @param personDNs
	 *            collection of person DN strings
	 * @return boolean indicating if transfer is allowed to RootOrg only
	 */
	public boolean isTransferAllowedToRootOrgOnly(AuthenticationObject authObj, Collection personDNs)
	throws AppProcessingException{

		boolean transferToRootOrgOnly = false;
		SystemLog log = SystemLog.getInstance();

		try {
			PlatformSigner signer = new PlatformSigner();
			signer.verify( authObj);

			if (personDNs != null && personDNs.size() >0)
			{
				PersonSearch personSearch = new PersonSearch();
				Iterator it = personDNs.iterator();
				String firstPersonDN = (String)it.next();

				DistinguishedName firstPersonOrgDN = null;
				DistinguishedName personOrgDN = null;
				PersonEntity personEntity = null;
				try {
					personEntity = personSearch.lookup(new DistinguishedName( firstPersonDN));
					firstPersonOrgDN = personEntity.getOrganization().getDistinguishedName();
				}
				catch (ObjectNotFoundException e){
					log.logError(this, "isTransferAllowedToRootOrgOnly() ", e);
					throw new AppProcessingException(e.getMessage());
				}

				while (it.hasNext()){
					String personDN = (String)it.next();
					try {
						personEntity = personSearch.lookup(new DistinguishedName( personDN));
						personOrgDN = personEntity.getOrganization().getDistinguishedName();
						if (firstPersonOrgDN == null){
							firstPersonOrgDN = personOrgDN;
						}else if ( personOrgDN != null && !personOrgDN.equals(firstPersonOrgDN) ){
							return true;
						}
					}
					catch (ObjectNotFoundException e){
						log.logError(this, "isTransferAllowedToRootOrgOnly() ", e);
						throw new AppProcessingException(e.getMessage());
					}
				}
			}

		} catch (ModelCommunicationException mce) {
			log.logError(this, "isTransferAllowedToRootOrgOnly() ", mce);
			throw new AppProcessingException(mce.getMessage());
		}
		catch (ModelIntegrityException mie) {
			log.logError(this, "isTransferAllowedToRootOrgOnly() ", mie);
			throw new AppProcessingException(mie.getMessage());
		}
		catch (Exception e) {
			log.logError(this, e.getMessage(), e);
			throw new AppProcessingException(e.getMessage());
		}

		return transferToRootOrgOnly;
	}


	/**
	 * Checks whether the user can perform "operation" class privilege
	 * on the organizations of the persons defined by the provided distinguished names.
	 * If user does not have authority to perform operation, the person dn is added to resulting collection.
	 *
	 * @param authObj
	 *            the signed authentication token of the user that is requesting the object types.
	 * @param userDN
	 *            the distinguished name of the user; access is checked for the user of authObj
	 * @param tenantDN
	 *            the distinguished name of the tenant
	 * @param personDNs
	 *            a collection of person DN strings to be checked for authorization
	 * @param operation
	 * 			  the operation as determined by user
	 * @return a collection of the disallowed person DN strings
	 */

	public Collection checkTransferToRootOrgAllowed(AuthenticationObject authObj, DistinguishedName userDN, DistinguishedName tenantDN,Collection personDNs, String operation)
	throws AppProcessingException {

		Collection disallowedDNs = new HashSet();
		String customClass = null;
		String profileName = null;
	    ObjectProfile profile = null;
		DirectoryObjectEntity parentEntity = null;

		try
		{
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName callerDN = signer.verify( authObj);

			AccessAuthority authority = new AccessAuthority();

			SystemUserEntity userEntity = getSystemUserEntity( callerDN);

			PersonSearch personSearch = new PersonSearch();
			Iterator it = personDNs.iterator();
			while (it.hasNext())
			{
				String dn = (String)it.next();
				DistinguishedName dName = new DistinguishedName( dn);

				PersonEntity personEntity = personSearch.lookup( dName);
				parentEntity  =  personEntity.getOrganization();

				profileName = personEntity.getDirectoryObject().getProfileName();
				profile = ProfileLocator.getProfileByName(tenantDN, profileName );
				customClass = profile.getCustomClass();

				if (authority.isClassOperationAllowed ( userEntity, parentEntity, customClass, operation)==false)
				{
					disallowedDNs.add( dn);
				}
			}

		}
		catch ( Exception e )
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			throw new AppProcessingException(e.getMessage());
		}

		return disallowedDNs;
	}


	/**
	 * transfers people to the root organization of each person
	 *
	 * @param authObj
	 *            signed token
	 * @param personDNs
	 *            the person dns
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 */

	public long transferPeopletoRootOrg(AuthenticationObject authObj, Collection personDNs, java.util.Date effectiveDate)
	 throws AppProcessingException, ApplicationException{

		 Vector peopleNotTransfered = new Vector();
		 long processID = 0;

		 try {
			 PlatformSigner signer = new PlatformSigner();
			 final DistinguishedName userDN = signer.verify(authObj);

			 new OrganizationalContainerSearch();
			 OrganizationalContainerEntity containerEntity = null;
			 Vector allowedEntities = new Vector();
			 Vector disAllowedEntities = new Vector();

			 checkClassOperationAllowed(userDN, personDNs, "transfer", allowedEntities, disAllowedEntities);

			 UserOrchestrationContext orchContext = new UserOrchestrationContext(userDN, effectiveDate);
			 Iterator it = allowedEntities.iterator();
			 while (it.hasNext())
			 {
				  Person person = (Person)it.next();
				  PersonEntity pEntity = new PersonEntity(person);
				  containerEntity =  pEntity.getOrganization();
				  OrganizationalContainer container = (OrganizationalContainer)containerEntity.getDirectoryObject();
				  Object[] params = new Object[]{container};
				  Orchestrator orchestrator = new Orchestrator(pEntity);
				  OperationHandle handle = orchestrator.executeOperation("transfer", params, orchContext);
				  processID = handle.getHandle();
			 }

			 Iterator notTransferedIt = disAllowedEntities.iterator();
			 while (notTransferedIt.hasNext())
			 {
				  Person person = (Person)notTransferedIt.next();
				  peopleNotTransfered.add(person.getName());
			 }

		 } catch (ModelCommunicationException e) {
				 throw new AppProcessingException(e.getMessage(), e);
		 }
		 catch (OrchestrationException e) {
				 throw new AppProcessingException(e.getMessage(), e);
		 }
		 catch (Exception ex) {
			 logPersonOperation(authObj.getUserDN().getAsString(), "transferPeopletoRootOrg", ex.getMessage(), ex );
			 throw new AppProcessingException(ex.getMessage());
		 }

		 if (peopleNotTransfered.size() > 0) {
			 logPersonOperation(authObj.getUserDN().getAsString(), "transferPeopletoRootOrg", NOT_ALL_PEOPLE_TRANSFERED, null);
			 throw new OrgManagementAuthorizationException(processID, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", peopleNotTransfered);
		 }

		 return processID;
	 }


	/*
	 * Get the organization DN of a person.
	 * @param authObj
	 *            the signed authentication token of the user that is requesting this information.
	 * @param personDN the person dn
	 * @return the DistinguishedName of the person's organization
	 */
	public DistinguishedName getPersonOrganizationDN(AuthenticationObject authObj, String personDN)
	throws AppProcessingException{
		SystemLog log = SystemLog.getInstance();
		DistinguishedName personOrgDN = null;

		try{
			PlatformSigner signer = new PlatformSigner();
			signer.verify( authObj);

			PersonSearch personSearch = new PersonSearch();

			PersonEntity personEntity = personSearch.lookup(new DistinguishedName( personDN));
			personOrgDN = personEntity.getOrganization().getDistinguishedName();
		}catch (ObjectNotFoundException e){
			log.logError(this, "getPersonOrganizationDN() ", e);
			throw new AppProcessingException(e.getMessage());
		}catch (ModelCommunicationException mce) {
			log.logError(this, "getPersonOrganizationDN() ", mce);
			throw new AppProcessingException(mce.getMessage());
		}
		catch (ModelIntegrityException mie) {
			log.logError(this, "getPersonOrganizationDN() ", mie);
			throw new AppProcessingException(mie.getMessage());
		}catch (Exception ex) {
			log.logError(this, "getPersonOrganizationDN", ex);
			throw new AppProcessingException(ex.getMessage());
		}
		return personOrgDN;

	}

	/*
	 * Determines if person restore and person suspend are triggered with accounts
	 */
	public Boolean isSuspendRestoreWithAccount(AuthenticationObject signedToken) throws  ApplicationException {
		String methodName = "isSuspendRestoreWithAccount";
		PlatformSigner signer = new PlatformSigner();
		signer.verify( signedToken);

		Boolean withAcct = new Boolean(false);
		try {

			String sWithAcct  = PropertiesManager.gInstance().getProperty(
						 ENROLE_PROPS, PERSON_SUSPEND_RESTORE_WITH_ACCT_PROP);
			if (sWithAcct == null || sWithAcct.equals(""))
				return null;
			withAcct  = new Boolean(sWithAcct);
			return withAcct;
		} catch (java.io.IOException e) {
			traceText(methodName, "Property is not found: " + PERSON_SUSPEND_RESTORE_WITH_ACCT_PROP);
			return null;
		}
	}

	/**
	 * Ensure there are no duplicate aliases
	 * @param alias Collection of aliases
	 * @return The aliases without duplicates. Null if alias itself was null.
	 */
	private Collection enforceAliasesUnique(Collection alias){
		if( alias==null) return null;
		HashSet uniqueAliases = new HashSet();
		for (Iterator it = alias.iterator(); it.hasNext();){
			uniqueAliases.add(it.next());
		}

		return uniqueAliases;
	}

		/**
	 * Determines if the shared secret attribute value needs to be hashed before stored into Directory.
	 *
	 * @return boolean
	 */
	private boolean sharedSecretIsHashed()
	{
		String hashSharedSecret = null;
		try
		{
			hashSharedSecret = PropertiesManager.gInstance().getProperty(ENROLE_PROPS, HASH_SHARED_SECRET_PROP);

			if (hashSharedSecret == null || hashSharedSecret.equals(""))
			{
			 return false;
			}

			return (new Boolean(hashSharedSecret.toLowerCase())).booleanValue();

		}
		catch (java.io.IOException ioe)
		{
			return false;
		}
	}

	/*
	 * Returns the mapped name of the sharedsecret attribute for the given tenant and objectProfile
	 * @param tenantDName the tenant's DName
	 * @param objectProfile the profile name for objectProfileEntity to search on
	 * @return the mapped name of Person.PERSON_ATTR_SHAREDSECRET
	 *
	 */
	private String getSharedSecretAttributeName(DistinguishedName tenantDName, String objectProfile)
	throws AppProcessingException
	{
		final Map attributeMapping = getAttributeMapping(tenantDName, objectProfile);

		if(attributeMapping!=null)
		{
			final Set keys = attributeMapping.keySet();
			for(Iterator it = keys.iterator();it.hasNext();)
			{
				final String attrName = (String)it.next();
				if(attrName.equalsIgnoreCase(Person.PERSON_ATTR_SHAREDSECRET))
				{
					return (String)attributeMapping.get(attrName);
				}
			}
		}
		return null;
	}
	/* helper method that returns a map that contains all attributes names in key and
	 * their mapped names in value from the ObjectProfileEntity with the profileName and
	 * tenantDName provided.
	 */
	private Map getAttributeMapping(DistinguishedName tenantDName, String objectProfile)
	throws AppProcessingException
	{

		String methodName = "getAttributeMapping";
		final ObjectProfileSearch profileSearch = new ObjectProfileSearch();

		try
		{
			final ObjectProfileEntity profileEntity = profileSearch.lookup(tenantDName, objectProfile);
			final ObjectProfile profile = profileEntity.getProfile();

			if (profile == null)
			{
				throw new AppProcessingException("invalidObjectProfile");
			}

			return profile.getAttributeMap();
		}
		catch (ITIMException e)
		{
			throw traceAndCreateAppException(e, methodName);
		}
	}
	/**
	 * Create a collection of DN from the given collection of DN in String.
	 *
	 * @param collection a collection of String Dn
	 * @return a collection of DN
	 */
	private Collection getDNamesCollection(Collection collection)
	{
		final Collection distinguishedNames = new Vector(collection.size());
		final Iterator it = collection.iterator();

		while(it.hasNext())
		{
			final String dn = (String) it.next();
			distinguishedNames.add(new DistinguishedName(dn));

		}
		return distinguishedNames;
	}

	/**
	 * Gets people by name.
	 * <br>
	 * If bSubtree is true, the method performs a subtree, otherwise it will search onelevel.
	 * The method will only return person objects of profile profileName that the current logged on user is supposed to have access to.
	 *
	 * @param authObj the signed authentication token of the user
	 * @param containerDN DistinguishedName the DN of the container under which the search should be performed
	 * @param profileName  the name of the profile of people to look for
	 * @param name String the name of the people to look for
	 * @param bSubtree if true, subtree search is performed, oneLevel search otherwise
	 *
	 * @return Collection
	 *
	 */
	public Collection getPeopleByName(AuthenticationObject authObj, DistinguishedName containerDN,
		String profileName,  String name,
		boolean bSubtree) throws  AppProcessingException
	{

		final String methodName = "getPeopleByName";
		try {
			final PlatformSigner signer = new PlatformSigner();
			final DistinguishedName userDName = signer.verify(authObj);
			final SystemUserEntity userEntity = getSystemUserEntity(userDName);

			final OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			final OrganizationalContainerEntity containerEntity = search.lookup(containerDN);

			final CompoundDN searchCtxt = containerEntity.getLogicalNameContext();

			final SearchParameters params = new SearchParameters();
			if (bSubtree == true){
				params.setScope(SearchParameters.SUBTREE_SCOPE);
			}else{
				params.setScope(SearchParameters.ONELEVEL_SCOPE);
			}

			final PersonSearch personSearch = new PersonSearch();

			final SearchResults searchRes = personSearch.searchByName(searchCtxt, profileName, name, params);
			final Vector people = new Vector(1);
			if (searchRes != null) {
				PersonEntity personEntity;
				final AccessAuthority authority = new AccessAuthority();
				final Iterator it = searchRes.toCollection().iterator();
				while (it.hasNext())
				{
					personEntity = (PersonEntity) it.next();
					if (authority.isClassOperationAllowed( userEntity, personEntity, "search"))
					{
						people.add((Person)personEntity.getDirectoryObject());
					}
				}
			}
			return people;
		}
		catch (Exception e) {
			throw traceAndCreateAppException(e, methodName);
		}
	}

	private void logPersonOperation(String userDN, String method, String message, Exception e){


		traceText(method, " user [dn:"+ userDN+ "]\n" + message);

		if (e !=null){
			traceException(method, e, null);
			StandardExceptionParameters.logException( this, method, e);
		}

	}

	/***
	 * determines if the user is allowed to change the role assignments of the person.
	 * For every role value in a role attribute change with modification action 1 or 3,
	 * modify access on that role is required.
	 *
	 * @param userEntity SystemUserEntity
	 * @param newPerson Person
	 * @param authority AccessAuthority
	 * @param newRoleDNs new roles to check for authorization
	 * @return boolean true if access is granted to user, false when denied
	 */
	private boolean isModifyOrgRoleAllowed (SystemUserEntity userEntity,
				Person newPerson,
				AccessAuthority authority,
				Collection newRoleDNs )
	{
		String methodName = "isModifyOrgRoleAllowed";

		SystemLog.getInstance();
		try
		{
			AttributeChanges attrChanges = newPerson.getChanges();
			AttributeChangeIterator iterator = attrChanges.iterator();

			while (iterator.hasNext())
			{
				AttributeChangeOperation change = iterator.next();
				Collection attributes = change.getChangeData();
				Iterator it = attributes.iterator();

				while (it.hasNext())
				{
					AttributeValue attrVal = (AttributeValue)it.next();
					String attrName = attrVal.getName();
					if (attrName != null && attrName.equals(Person.PERSON_ATTR_ROLE))
					{
						Collection values = attrVal.getValues();
						if (values != null && ! values.isEmpty())
						{
							Iterator valuesIt = values.iterator();
							while (valuesIt.hasNext())
							{
								DistinguishedName roleDN = new DistinguishedName((String)valuesIt.next());
								int modAction = change.getModificationAction();

								if (modAction == AttributeChangeOperation.ADD_ACTION
										|| modAction == AttributeChangeOperation.REMOVE_ACTION)
								{
									traceText(methodName, "[PersonManagerBean.isModifyOrgRoleAllowed] checking access to role " + roleDN.getAsString());

									if (!isModifyRoleAccessGranted( userEntity, authority,
																	roleDN))
									{
										traceText(methodName, " user " +
												((SystemUser) userEntity.getDirectoryObject()).getName() +
												"\n is not allowed to modify " +
												"role " +
												roleDN.getAsString());
										return false;
									}
								}
							}
						}
					}
				}
			}

			return true;
		}
		catch (Exception e)
		{
			traceException(methodName, e, null);
			StandardExceptionParameters.logException( this, methodName, e);
			return false;
		}
	}

	/**
	 * checks the modify access on a role with given user as specified in authority.  Access is granted when
	 * <code>authority.isClassOperationAllowed(userEntity, theRole, "modify")</code>
	 * evaluates to true.
	 *
	 * @param userEntity the system user that is requesting this information.
	 * @param authority access authority object
	 * @param roleDN DistringuishedName of the role to check the modify right on
	 * @return boolean true when access is granted to user on role, false otherwise
	 */
	private boolean isModifyRoleAccessGranted(SystemUserEntity userEntity,
			AccessAuthority authority,
			DistinguishedName roleDN)
	{
		SystemLog log = SystemLog.getInstance();
		RoleSearch roleSearch = new RoleSearch();

		try
		{
			RoleEntity roleEntity = roleSearch.lookup( roleDN);

			if (authority.isClassOperationAllowed( userEntity, roleEntity, "modify"))
			{
				return true;
			}
			else
			{
				log.logWarning("com.ibm.itim.security", "[PersonManagerBean.isModifyRoleGranted]  user " +
						((SystemUser) userEntity.getDirectoryObject()).getName() +
						"\n has no access to modify " +
						"role " +
						roleDN.getAsString());
				return false;
			}
		}
		catch (Exception e)
		{
			log.logError(this, "Exception: ", e);
			return false;
		}

	}

	/**
	 * Checks whether session user can perform "operation" class privilege
	 * for the persons (Person, BPPerson classes) defined by the provided distinguished names.
	 * If user does not have authority to perform operation, the person dn is added to resulting collection.
	 *
	 * @param userDN
	 * 			  the user that is requesting the object types.

	 * @param selectedDNs
	 *            a collection of all selected DNames to be checked for authorization
	 * @param action
	 * 			  the operation as determined by user
	 * @return a collection of the disallowed distinguished names
	 */

	private Collection checkAuthorization(DistinguishedName userDN, Collection selectedDNs, String action) throws AppProcessingException
	{

		String methodName = "checkAuthorization";
		Collection disallowedDNs = new Vector();

		String message = null;
		try
		{
			final AccessAuthority authority = new AccessAuthority();
			final PersonSearch personSearch = new PersonSearch();
			final SystemUserEntity userEntity = getSystemUserEntity( userDN);

			String dn;
			DirectoryObjectEntity targetEntity;
			for (final Iterator it = selectedDNs.iterator(); it.hasNext();)
			{
				dn = (String) it.next();
				DistinguishedName dName = new DistinguishedName( dn);

				targetEntity =  personSearch.lookup( dName);

				if (! authority.isClassOperationAllowed( userEntity, targetEntity, action ))
				{
					disallowedDNs.add( dn);
				}
			}
			return disallowedDNs;
		}catch (Exception e ){
			throw traceAndCreateAppException(e, methodName);
		}
	}

	/***
	 * determine if deleting system admin is allowed
	 * @throws EnRoleManagerException if trying to delete system admin account
	 */
	private void checkDeletingSystemAdmin (String dn, String action) throws EnRoleManagerException
	{
		checkIfActionAllowedOnSysUser (dn, action, "remove",
				"com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_DELETE");
	}

	/***
	 * determine if suspending system admin is allowed
	 * @throws EnRoleManagerException if trying to suspend system admin account
	 */
	private void checkSuspendingSystemAdmin (String dn, String action) throws EnRoleManagerException
	{
		checkIfActionAllowedOnSysUser (dn, action, "suspend",
				"com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_SUSPEND");
	}

	private void checkIfActionAllowedOnSysUser (String dn, String requestedAction,
			String disallowedAction, String errorMsg) throws EnRoleManagerException
	{
		// determine the action
		if (requestedAction != null && requestedAction.equals(disallowedAction))
		{
			// check if the person is system admin
			if (dn != null && dn.indexOf(SYSTEM_ADMIN)>=0)
			{
				throw new EnRoleManagerException (errorMsg);
			}
		}
	}

	/**
	 * Checks whether session user can perform "operation" class privilege
	 * for the persons (Person, BPPerson classes) defined by the provided distinguished names.
	 * Each person is added to allowedEntities or disAllowedEntities accordingly.
	 *
	 * @param userDN - distinguished name of user doing the operation
	 * @param selectedDNames - a collection person DNs
	 * @param action - which operation is allowed or not allowed
	 * @param allowedEntities - list of persons for which the operation is allowed
	 * @param disAllowedEntities - list of persons for which the operation is not allowed
	 */
	private void checkClassOperationAllowed(DistinguishedName userDN,
			Collection selectedDNames,
			String action,
			Collection allowedEntities,
			Collection disAllowedEntities)
	throws AppProcessingException{

		// map to cache the checked access for a parent for a given class
		// so each check is run only once
		// map with key = accessResult, value = Boolean (authorization)
		Map checkedParents = new HashMap();

		try
		{
			PersonSearch personSearch = new PersonSearch();
			AccessAuthority authority = new AccessAuthority();
			DistinguishedName personDName = null;
			SystemUserEntity userEntity = getSystemUserEntity( userDN);
			String customClass = null;
			PersonEntity personEntity = null;
			Person person = null;

			for (Iterator it = selectedDNames.iterator(); it.hasNext();)
			{
				personDName = (DistinguishedName) it.next();

				personEntity = personSearch.lookup( personDName);

				person = (Person) personEntity.getDirectoryObject();

				customClass = personEntity.getProfile().getCustomClass();
				DirectoryObjectEntity parent = personEntity.getParent();
				String parentDN = parent.getDistinguishedName().getAsString();

				// create an accessResult object to see if we have already checked
				// this (parent, customClass) before.

				AccessResult accessResult = new AccessResult(parentDN, customClass);

				boolean accessAllowed = false;

				if (! checkedParents.containsKey(accessResult) && (parentDN != null))
				{
					accessAllowed = authority.isClassOperationAllowed( userEntity, personEntity, action );
					checkedParents.put(accessResult, new Boolean(accessAllowed));
				}
				else if (parentDN != null)
				{
					accessAllowed = ((Boolean)checkedParents.get(accessResult)).booleanValue();
				}
				if (accessAllowed && allowedEntities != null) {
					allowedEntities.add(person);
				}
				else if (! accessAllowed && disAllowedEntities != null) {
					disAllowedEntities.add(person);
				}
			}

		}
		catch ( Exception ex )
		{
			logPersonOperation(userDN.getAsString(), "checkClassOperationAllowed", ex.getMessage(), null);
			throw new AppProcessingException(ex.getMessage());
		}
	}
	/**
	 * helper method that submits the process.
	 *
	 * @param authObj
	 *            the signed token of the user sending the request.
	 * @param personDNames
	 *            the distinguished names of the people to process.
	 * @param effectiveDate
	 * 	          the date and time when the operation should be executed.
	 * @throws AppProcessingException
	 * @throws OrgManagementAuthorizationException
	 */
	private long submitWorkflowProcess(AuthenticationObject authObj,
							             Collection personDNames,
							             java.util.Date effectiveDate,
								         boolean changeAccount,
								         String description,
								         String accessClassOperation,
								         String workflowProcessName,
								         String unsuccessfulMessageKey,
								         String pwd)
	throws AppProcessingException, OrgManagementAuthorizationException, ApplicationException
	{

		DistinguishedName userDName = null;
		long processID = 0;
		Vector namesNotAllowed = new Vector();
		ProcessManager processManager = null;
		try
		{
			final PlatformSigner signer = new PlatformSigner();
			userDName = signer.verify( authObj);
			getSystemUserEntity( userDName).getDirectoryObject().getTenantDN();


			final ProcessManagerHome processmanagerhome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);

			processManager = processmanagerhome.create();
			final Vector allowedEntities = new Vector();
			final Vector disAllowedEntities = new Vector();
			checkClassOperationAllowed( userDName, personDNames, accessClassOperation, allowedEntities, disAllowedEntities);

			if (allowedEntities.isEmpty())
			{
				throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
			if ( personDNames.size() <= 1 )
			{
				String workflowOperation = accessClassOperation;
				final Person person = (Person) allowedEntities.iterator().next();
				if (accessClassOperation.equals("remove"))
				{
					workflowOperation = "delete";
				}
				else if (accessClassOperation.equals("restore") && changeAccount)
				{
					setPwdOnPersonToRestore(authObj, person, pwd);
				}
				else if (accessClassOperation.equals("suspend") && changeAccount)
				{
					unsetLastPswdChangedDateOnPerson(person);
				}
				final Object[] params = new Object[]{new Boolean(changeAccount).toString()};
				UserOrchestrationContext orchContext = new UserOrchestrationContext(userDName, effectiveDate);
				OperationHandle handle = new Orchestrator(new PersonEntity(person)).executeOperation(workflowOperation, params, orchContext);

				return handle.getHandle();
			}
			else
			{
				final ArrayList people = new ArrayList();
				for (final  Iterator it = allowedEntities.iterator(); it.hasNext();)
				{
					Person person = (Person)it.next();
					if (accessClassOperation.equals("restore") && changeAccount)
					{
						setPwdOnPersonToRestore(authObj, person, pwd);
					}
					else if (accessClassOperation.equals("suspend") && changeAccount)
					{
						unsetLastPswdChangedDateOnPerson(person);
					}
					people.add(person.getDistinguishedName());
				}
				final Object[] params = new Object[]{people, Boolean.toString(changeAccount)};

				final ObjectProfileCategory globalCategory = CategoryTable.getInstance(DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(userDName)).getCategory( "Global");
				UserOrchestrationContext orchContext = new UserOrchestrationContext(userDName, effectiveDate);
				OperationHandle handle = new Orchestrator(globalCategory).executeOperation(ChangeMultiUserStateData.getOperationName( workflowProcessName), params , orchContext);
				processID = handle.getHandle();
				logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", "Operation Successfully submitted, pid = "+ processID, null);

				for (final  Iterator it = disAllowedEntities.iterator(); it.hasNext();)
				{
					Person person = (Person)it.next();
					namesNotAllowed.add(person.getName());
				}
			}
		}
		catch (NamingException ex)
		{
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", ex.getMessage(), ex);
			throw new AppProcessingException(ex.getMessage());

		}
		catch (RemoteException ex)
		{
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", ex.getMessage(), ex);
			throw new AppProcessingException(ex.getMessage());
		}
		catch (CreateException ex)
		{
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", ex.getMessage(), ex);
			throw new AppProcessingException(ex.getMessage());
		}
		catch (OrchestrationException e) {
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", e.getMessage(), e);
			throw new AppProcessingException(e.getMessage(), e);
		}
		catch (ObjectNotFoundException e) {
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", e.getMessage(), e);
			throw new AppProcessingException(e.getMessage(), e);
		}
		catch (ModelIntegrityException e) {
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", e.getMessage(), e);
			throw new AppProcessingException(e.getMessage(), e);
		}

		if (namesNotAllowed.size() > 0) {
			logPersonOperation(userDName.getAsString(), "submitWorkflowProcess", unsuccessfulMessageKey, null);
			throw new OrgManagementAuthorizationException(processID, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", namesNotAllowed);
		}

		return processID;
	}

	/*
	 *  Set a password on a person for restore.
	 *
	 *  @param signedToken
	 *            the signed authentication token of the user that is requesting this information.
	 *  @param person the person restored
	 *  @param pwd administrator-set pwd
	 */
	private void setPwdOnPersonToRestore(AuthenticationObject signedToken, Person person, String pwd)
	throws ApplicationException
	{
		String methodName = "setPwdOnPerson";
		traceText(methodName, "\n ENTERING THE METHOD");
		DistinguishedName personDN = person.getDistinguishedName();
		byte[] encryptedPwd = null;

		if (pwd != null)
		{
			traceText(methodName, "\n pwd is NOT null");

			try {
				// set the synch password if password synchronization is on
				if (isSynchPwdOn(signedToken.getTenantDN()))
				{
					PersonEntity pEntity = getPersonEntity(personDN);
					setSynchPwdOnPerson(pEntity, pwd);
				}
				encryptedPwd = EncryptionManager.getInstance().encrypt( pwd.getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw traceAndCreateAppException1(methodName, e);
			}
		}
		else
		{
			traceText(methodName, "\n pwd is null");

			PwdReqInfo pwdReqInfo = null;
			try{
				pwdReqInfo = validateResorePersonWithAccount(signedToken, personDN);
			}catch(NoAccountToRestoreException e){
				traceException( methodName, e, "\n The person can not be restored with accounts -- " + "personDN:" + personDN);
				// Since the person does not have account for restoring. There is no
				// need to set pwd attr.
				return;
			}catch (PasswordRuleException e){
				traceException( methodName, e, "\n The person can not be restored with accounts -- " + "personDN:" + personDN);
				// Since default password can not be created to restore accounts. There is no
				// need to set pwd attr either.
				return;
			}catch (ApplicationException ie){
				traceException( methodName, ie, "\n The person can not be restored with accounts -- " + "personDN:" + personDN);
				// not to be able to validate accounts on the restore person, let account operation to handle.
				return;
			}

			if (pwdReqInfo != null )
			{
				if ( pwdReqInfo.isPwdSuppressed() ){
					traceText(methodName, "\n PWD SUPPRESSED -- " + "personDN:" + personDN);
				}else if ( pwdReqInfo.reuseSynchPwd() ){
					traceText(methodName, "\n REUSE SYNCH PWD -- " + "personDN:" + personDN);
					PersonEntity pEntity = getPersonEntity(personDN);
					Person p = (Person)pEntity.getDirectoryObject();
					byte[] synchPwdB = p.getSynchPassword();
					encryptedPwd = EncryptionManager.getInstance().encrypt(synchPwdB);
				}
			}else{
				traceText(methodName, "\n ONLY RESTORE PERSON -- " + personDN);
			}
		}

		person.addAttribute( new com.ibm.itim.common.AttributeValue("erpassword", encryptedPwd));

	}

	/*
	 * setup a synch pwd for the given person
	 *
	 * @param pEntity  the personEntity
	 * @param pwd  the sync password
	 */
	private void setSynchPwdOnPerson(PersonEntity pEntity, String pwd) throws ApplicationException{
		String methodName = "setSynchPwdOnPerson";
		try{
			boolean modified = false;
			Person p = (Person)pEntity.getDirectoryObject();
			if (!isSynchPwdExistOnPerson(pEntity)){
				p.setSynchPassword(pwd.getBytes("UTF-8"));
				traceText(methodName, "\n Setting synch pwd on person:" + p.getName());
				modified = true;
			}else{
				// set the time stamp if it is missing
				Date pwdChangeDate = p.getPasswordChangeDate();
				if (pwdChangeDate == null){
					traceText(methodName, "Updating time stamp for synch pwd");
					p.updatePasswordChangeDate();
					modified = true;

				}

			}

			if (modified){
				pEntity.update();
			}

		}catch (java.io.UnsupportedEncodingException e)
		{
			throw traceAndCreateAppException1(methodName, e);
		}
		catch (ObjectNotFoundException e)
		{
			throw traceAndCreateAppException1(methodName, e);
		}
		catch (ModelCommunicationException e)
		{
			throw traceAndCreateAppException1(methodName, e);
		}
		catch (RuntimeException e)
		{
			throw traceAndCreateAppException1(methodName, e);
		}
	}

	/*
	 * Unset the time stamp for last password change for the suspended person
	 *
	 * @param person  the suspended Person
	 */

	private void unsetLastPswdChangedDateOnPerson( Person person) throws ApplicationException
	{
		String methodName = "unsetLastPswdChangedDateOnPerson";
		try
		{
			PersonEntity pEntity = getPersonEntity(person.getDistinguishedName());

			Person p = (Person)pEntity.getDirectoryObject();
			p.removePasswordChangeDate();
			pEntity.update();
			traceText(methodName, "\n The time stamp for synch pwd is removed for: "+ person.getName());
		}
		catch (ModelCommunicationException e) {
			throw traceAndCreateAppException1(methodName, e);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException1(methodName, e);
		}
	}

	private void traceException(String methodName, Exception e, String additionalInfo) {
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, additionalInfo == null ? "" : additionalInfo);
	}

	private void traceText(String methodName, String debugText) {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, debugText);
		}
	}
}
