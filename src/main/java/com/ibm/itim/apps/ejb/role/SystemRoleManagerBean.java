package com.ibm.itim.apps.ejb.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.util.AccessAuthorityHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ITIMGroupMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleFactory;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.ejb.Handle;

/**
 * The <code>SystemRoleManagerBean</code> defines a set of functions to manage the system roles.
 * <P>
 * This class calls the data model or other servers to perform system role management operations.
 */
public class SystemRoleManagerBean extends StatelessSessionBeanBase
{
	// JNDI names for the other beans required by this bean.
	private static final String SYSROLE_JNDINAME = "enroleejb.SystemRoleHome";

	private static final String SYSUSER_JNDINAME = "enroleejb.SystemUserHome";

	// Classname
	private static final String CLASS_NAME = SystemRoleManagerBean.class
			.getName();

	// declare the private member that accesses the singleton trace logger
	private PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	// declare the private member that accesses the singleton system logger
	private SystemLog messageLogger = SystemLog.getInstance();

	private static final String GROUP_REMOVE_ERROR = "com.ibm.itim.apps.ejb.role.GROUP_REMOVE_ERROR"; //$NON-NLS-1$

	/**
	 * Returns a collection of <code>com.ibm.itim.dataservices.model.domain.SystemRole</code> instances assigned to
	 * this user.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param systemUserDN
	 *            the DistinguishedName of user whose role values need to be obtained
	 * @return a Collection containing SystemRole entities
	 * @exception ApplicationException
	 */
	public Collection getSystemRoleList( AuthenticationObject signedToken,
			DistinguishedName systemUserDN ) throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		final DistinguishedName userDN = signer.verify( signedToken );
		final Vector systemRoleNames = new Vector( );
		SystemRole systemRole = null;
		SystemUserEntity systemUser = null;
		try
		{
			systemUser = getSystemUserFromDN( systemUserDN );
			final Collection roleInfos = systemUser.getRoles( );
			final Iterator ite = roleInfos.iterator( );
			while (ite.hasNext( ))
			{
				final SystemRoleEntity roleEntity = ( SystemRoleEntity ) ite.next( );
				final SystemRole systemRoleInfo = ( SystemRole ) roleEntity.getDirectoryObject( );
				// Roles the caller may not search are left out silently, so the list can be
				// shorter than the user's real role set.
				if (isAccessAllowed( userDN, roleEntity, "search" ))
				{
					systemRoleNames.addElement( systemRoleInfo );
				}
			}
		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		}
		return systemRoleNames;
	}

	/**
	 * Adds the specified <code>com.ibm.itim.dataservices.model.domain.SystemRole</code> to the IBM Tivoli Identity
	 * Manager system at the specified container.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param systemRole
	 *            the <code>SystemRole</code> instance to be saved to IBM Tivoli Identity Manager
	 * @param containerDN
	 *            the DistinguishedName of the container where this group needs to be added
	 * @return returns true if the add was successful
	 * @exception AuthorizationException
	 *                if access to the specified operation is not granted
	 * @exception ApplicationException
	 */
	public boolean addSystemRole( AuthenticationObject signedToken,
			SystemRole systemRole, DistinguishedName containerDN )
			throws ApplicationException, AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		final DistinguishedName userDN = signer.verify( signedToken );
		try
		{
			final OrganizationalContainerEntity container = new OrganizationalContainerSearch( )
					.lookup( containerDN );

			final SystemUserEntity sysUser = new SystemUserSearch( ).lookup( userDN );

			final Collection profiles = ProfileLocator.getProfileByCategory(
					sysUser.getDirectoryObject( ).getTenantDN( ), "SystemRole" );
			// The first SystemRole profile found for the caller's tenant supplies the object
			// class; an empty profile collection makes next() throw.
			final ObjectProfile profile = ( ObjectProfile ) profiles.iterator( )
					.next( );
			final String customClass = profile.getCustomClass( );
			// The class-level add right on the container is checked first, then the
			// attribute-level write rights below.
			if (!isAddAllowed( sysUser, container, customClass,
					"add" ))
			{
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}
			String accessRight = null;
			boolean isAllowed = false;
			final AccessAuthority accessAuth = new AccessAuthority( );
			final Map attrRights = accessAuth
					.getOperationsAllowedForAttributes( sysUser, container,
							customClass );
			// When no attribute rights map comes back, no role is created, nothing is audited
			// and false is returned.
			if (attrRights != null)
			{
				// Write access to either errolename or description is enough; both are checked and
				// either one sets isAllowed.
				accessRight = ( String ) attrRights.get( "errolename" );
				if (accessRight != null
						&& accessRight.indexOf( "w" ) >= 0)
				{
					isAllowed = true;
				}
				accessRight = ( String ) attrRights
						.get( "description" );
				if (accessRight != null
						&& accessRight
								.indexOf( "w" ) >= 0)
				{
					isAllowed = true;
				}
				if (!isAllowed)
				{
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
				}
				final SystemRoleFactory factory = new SystemRoleFactory( );
				factory.create( container, systemRole );
			} else
			{
				return false;
			}
			// Audit the event
			auditAddGroupEvent( signedToken, systemRole, container );
		} catch (final ModelCreationException ce)
		{
			throw new ApplicationException( ce.getMessage( ), ce );
		} catch (final ModelException me)
		{
			throw new ApplicationException( me.getMessage( ), me );
		}
		return true;
	}

	/**
	 * Generates the audit event for AddGroup activity.
	 */
	private void auditAddGroupEvent( AuthenticationObject signedToken,
			SystemRole role, OrganizationalContainerEntity parentEntity )
	{
		String groupName = null;
		try
		{
			groupName = role.getName( );
			// Check if the event is even auditable
			if (AuditLog.isEventAuditable( "ITIMGroupManagement",
					"Add" ))
			{
				final ITIMGroupMgmtEventInfo groupEventInfo = new ITIMGroupMgmtEventInfo( );
				groupEventInfo
						.addITIMGroupEventInfo(
								role.getName( ),
								signedToken.getUserId( ),
								signedToken.getUserDN( ).toString( ),
								parentEntity.getDirectoryObject( ).getName( ),
								parentEntity.getDistinguishedName( )
										.toString( ) );
				final AuditLog auditLog = AuditLog.getInstance( );
				auditLog.auditEvent( groupEventInfo );
			}
		} catch (final Exception e)
		{
			// A failed audit is logged and swallowed, so an audit problem never undoes or fails
			// the add that has already happened.
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME,
					"auditAddGroupEvent", e ); //$NON-NLS-1$
			final String[] params = { "Add",
					"ITIMGroupManagement", groupName };
			messageLogger.logError( this, "auditAddGroupEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params ); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes the specified system role from the IBM Tivoli Identity Manager system.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param systemRoleDN
	 *            the DistinguishedName of the <code>SystemRole</code> instance being deleted
	 */
	public void removeSystemRole( AuthenticationObject signedToken,
			DistinguishedName systemRoleDN ) throws ApplicationException,
			AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		// The verified DN is not kept here; the authorization below uses the DN carried in the
		// token instead.
		signer.verify( signedToken );
		SystemRole role = null;
		DirectoryObjectEntity parentEntity = null;
		final SystemRoleSearch sysSearch = new SystemRoleSearch( );
		SystemRoleEntity systemRole = null;
		// Lookup failures are reported to the caller as ApplicationException before the access
		// check below runs.
		try
		{
			systemRole = sysSearch.lookup( systemRoleDN );
			role = ( SystemRole ) systemRole.getDirectoryObject( );
			parentEntity = systemRole.getParent( );
		} catch (final Exception e)
		{
			log( e );
			throw new ApplicationException( e.getMessage( ), e );
		}
		try
		{
			final boolean isAllowed = isAccessAllowed(
					signedToken.getUserDN( ), systemRole,
					"remove" );
			if (!isAllowed)
			{
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}

			// before deleting the roles, check if it has associated members.
			// if it does not have any members, then remove the group.
			// otherwise, throw notempty exception
			final Collection sysUserEntities = systemRole.getMembers( );
			// A role that still has members is never removed; callers get GROUP_REMOVE_ERROR and
			// must empty the role first.
			if (sysUserEntities != null && sysUserEntities.size( ) > 0)
			{
				throw new ApplicationException( GROUP_REMOVE_ERROR );
			}

			systemRole.remove( );
			// Auditing happens only after remove() returns, so a failed removal leaves no delete
			// event behind.
			auditDeleteGroupEvent( signedToken, role, parentEntity );
		} catch (final ModelRemoveException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		} catch (final ModelException re)
		{
			log( re );
			throw new ApplicationException( re.getMessage( ), re );
		}

		return;
	}

	/**
	 * Generates the audit event for DeleteGroup activity.
	 */
	private void auditDeleteGroupEvent( AuthenticationObject signedToken,
			SystemRole role, DirectoryObjectEntity parentEntity )
	{
		String groupName = null;
		try
		{
			groupName = role.getName( );
			// Check if the event is even auditable
			if (AuditLog.isEventAuditable( "ITIMGroupManagement",
					"Delete" ))
			{
				final ITIMGroupMgmtEventInfo groupEventInfo = new ITIMGroupMgmtEventInfo( );
				groupEventInfo.deleteITIMGroupEventInfo( role.getName( ),
						role.getDistinguishedName( ).toString( ),
						signedToken.getUserId( ), signedToken.getUserDN( )
								.toString( ), parentEntity
								.getDirectoryObject( ).getName( ),
						parentEntity.getDistinguishedName( ).toString( ) );
				final AuditLog auditLog = AuditLog.getInstance( );
				auditLog.auditEvent( groupEventInfo );
			}
		} catch (final Exception e)
		{
			// Audit errors are logged only; the role has already been removed whether or not this
			// succeeds.
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME,
					"auditDeleteGroupEvent", e ); //$NON-NLS-1$
			final String[] params = { "Delete",
					"ITIMGroupManagement", groupName };
			messageLogger.logError( this, "auditDeleteGroupEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params ); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a collection of SystemUser instances, which represent role members.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param systemRoleDN
	 *            the system role whose members are being obtained
	 * @return a Collection containing SystemUser instances
	 */
	public Collection getMembers( AuthenticationObject signedToken,
			DistinguishedName systemRoleDN ) throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		final Collection systemUsers = new Vector( );

		try
		{
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final SystemRoleEntity systemRole = getSystemRoleByDN( systemRoleDN );
			final Permission permission = new Permission( );
			permission.getClassRights( ).add( "search" );

			// Get the role members,
			final Collection members = systemRole.getMembers( );
			final CheckedCollection checkedCollection = new CheckedCollection(
					systemUser, permission, members );

			// The sublist covers all members, so only the filtering by search permission in
			// CheckedCollection decides who is returned.
			final Collection accessible = checkedCollection.subList( 0, members
					.size( ) );
			final Iterator it = accessible.iterator( );
			while (it.hasNext( ))
			{
				final SystemUserEntity member = ( SystemUserEntity ) it.next( );
				final SystemUser member_user = ( SystemUser ) member
						.getDirectoryObject( );
				systemUsers.add( member_user );
			}
			return systemUsers;
		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		} catch (final ApplicationException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		}
	}

	/**
	 * Returns a collection of SystemUser instances, using a <code>com.ibm.itim.apps.ejb.search.SearchAuthority</code>
	 * object to resolve the membership list one page at a time.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param searchAuthHandle
	 *            a handle to a <code>SearchAuthority</code> instance; see above
	 * @param systemRoleDN
	 *            the system role whose members are being obtained
	 * @return a collection containing a list of SystemUser instances
	 */
	public Collection getMembers( AuthenticationObject signedToken,
			Handle searchAuthHandle, DistinguishedName systemRoleDN )
			throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		Collection collection;

		try
		{
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final SystemRoleEntity systemRole = getSystemRoleByDN( systemRoleDN );
			Collection systemUsers = systemRole.getMembers( );

			// Establish the scope of the search request and the
			// sort attribute for the result set.
			final SearchRequest searchRequest = new SearchRequest( );
			// Results are sorted by eruid before paging, which keeps page contents stable.
			searchRequest.setSortAttribute( "eruid" );
			// Obtain an instance of SearchAuthority.
			final SearchAuthority searchAuth = 
				(SearchAuthority) EJBFactory.getBeanFromHandle( searchAuthHandle );
			// The bean is locked for the pair of calls so that another thread cannot replace the
			// result set between setSearchResults and getPage.
			synchronized(searchAuth)
			{
				searchAuth.setSearchResults( signedToken, systemUsers,
						searchRequest);
				
				// Only return the first page of results.
				 systemUsers = searchAuth.getPage(
				 signedToken, new Integer( 1 ) );				
				 collection = systemUsers;
			}
		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		} catch (final RemoteException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		} catch (final ApplicationException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		}
		return collection;
	}

	/**
	 * Assigns a system role to a collection of users; this applies to a single system role only.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param userDNs
	 *            the DNs of the users being assigned to a system role
	 * @param systemRoleDN
	 *            the DistinguishedName of the system role that is being assigned
	 * @return returns true if the add was successful
	 * @exception ApplicationException
	 */
	public boolean addUserToSystemRole( AuthenticationObject signedToken,
			DistinguishedName[] userDNs, DistinguishedName systemRoleDN )
			throws ApplicationException, AuthorizationException
	{
		return this.addUserToSystemRole( signedToken, userDNs, systemRoleDN,
				null );
	}

	/**
	 * Assigns a system role to a collection of users; this applies to a single system role only.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param userDNs
	 *            the DNs of the users being assigned to a system role
	 * @param systemRoleDN
	 *            the DistinguishedName of the system role that is being assigned
	 * @param effectiveDate
	 *            the effective date for the operation
	 * @return returns true if the operation was successfully submitted
	 * @exception ApplicationException
	 */
	public boolean addUserToSystemRole( AuthenticationObject signedToken,
			DistinguishedName[] userDNs, DistinguishedName systemRoleDN,
			Date effectiveDate ) throws ApplicationException,
			AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		// An empty array returns true before any lookup or permission check is made.
		if (userDNs.length == 0)
		{
			return true; // nobody to add : null op
		}
		SystemUserEntity targetUserEntity = null;

		try
		{
			final SystemRoleEntity systemRole = getSystemRoleByDN( systemRoleDN );
			final DirectoryObjectEntity parentEntity = systemRole.getParent( );
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final String modifyAttribute = "erroles";
			final String operation = "w";

			final AccessAuthority authorizer = new AccessAuthority( );
			PersonEntity personEntity = null;
			ServiceEntity serviceEntity = null;
			
			// The caller must hold modify rights on the role itself, and also write rights on
			// erroles of every target user below.
			if (!authorizer.isClassOperationAllowed( systemUser, systemRole, "modify" ))
			{
				throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}			
			for (int i = 0; i < userDNs.length; i++)
			{
				final DistinguishedName userDN = userDNs[i];
				targetUserEntity = new SystemUserSearch( )
						.lookup( userDN );					
				// Permissions are checked per user inside the loop, so an AuthorizationException
				// partway through leaves the users before it already submitted.
				if (!authorizer.isAttributeOperationAllowed( systemUser,
						targetUserEntity, modifyAttribute, operation ))
				{					
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
				}
				final Collection roleDNs = ( ( SystemUser ) targetUserEntity
						.getDirectoryObject( ) ).getRoles( );
				// Users who already hold the role are skipped, with no workflow and no audit
				// event, so repeating a DN is harmless.
				if (!roleDNs.contains( systemRoleDN ))
				{
					// need to submit to workflow
					final SystemUser targetUser = ( SystemUser ) targetUserEntity
							.getDirectoryObject( );
					targetUser.addRole( systemRoleDN );
					// Whichever branch runs, personEntity and serviceEntity end up as the current
					// user's owner and service, so each submission uses the values of the user it
					// is for.
					if (personEntity == null)
					{
						personEntity = targetUserEntity.getOwner( );
					} else
					{
						// start task only if the sponsor is same across
						// multiple users
						if (personEntity.getDistinguishedName( ).equals(
								targetUser.getOwnerDN( )))
						{
							// same person add this user to the collection
						} else
						{
							// other users have another sponsor
							personEntity = targetUserEntity.getOwner( );
						} // else part
					} // else part
					if (serviceEntity == null)
					{
						serviceEntity = targetUserEntity.getService( );
					} else
					{
						// start task only if the service is same across
						// multiple
						// users
						if (serviceEntity.getDistinguishedName( ).equals(
								targetUser.getServiceDN( )))
						{
							// same service add this account to the collection
						} else
						{
							// collection has another service
							serviceEntity = targetUserEntity.getService( );
						}// else part

					} // else part
					// One modifyAccount orchestration is started for each user whose roles change;
					// the role is not written here directly.
					submitToWorkflow( signedToken
							.getUserDN( ), personEntity, serviceEntity,
							targetUserEntity, effectiveDate );
					// Audit the event
					auditAddMemberEvent( systemUser, systemRole,
							targetUserEntity, parentEntity );
				}
			}
		} catch (final ModelException ea)
		{
			log( ea );
			// Model failures are reported to the caller as AuthorizationException, not
			// ApplicationException.
			throw new AuthorizationException( ea.getMessage( ), ea );
		}
		return true;
	}

	/**
	 * Generates the audit event for AddMember activity.
	 */
	private void auditAddMemberEvent( SystemUserEntity userEntity,
			SystemRoleEntity roleEntity, SystemUserEntity memberEntity,
			DirectoryObjectEntity parentEntity )
	{
		String groupName = null;
		try
		{
			groupName = roleEntity.getDirectoryObject( ).getName( );
			// Check if the event is even auditable
			if (AuditLog.isEventAuditable( "ITIMGroupManagement",
					"AddMember" ))
			{
				final ITIMGroupMgmtEventInfo groupEventInfo = new ITIMGroupMgmtEventInfo( );
				groupEventInfo.addMemberToITIMGroupEventInfo( roleEntity
						.getDirectoryObject( ).getName( ), roleEntity
						.getDistinguishedName( ).toString( ), memberEntity
						.getDirectoryObject( ).getName( ), memberEntity
						.getDistinguishedName( ).toString( ), memberEntity
						.getDirectoryObject( ).getProfileName( ), userEntity
						.getDirectoryObject( ).getName( ), userEntity
						.getDistinguishedName( ).toString( ), parentEntity
						.getDirectoryObject( ).getName( ), parentEntity
						.getDistinguishedName( ).toString( ) );
				final AuditLog auditLog = AuditLog.getInstance( );
				auditLog.auditEvent( groupEventInfo );
			}
		} catch (final Exception e)
		{
			// Audit errors are logged only; the workflow has already been submitted whether or not
			// this succeeds.
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME,
					"auditAddMemberEvent", e ); //$NON-NLS-1$
			final String[] params = {
					"AddMember",
					"ITIMGroupManagement", groupName };
			messageLogger.logError( this, "auditAddMemberEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params ); //$NON-NLS-1$
		}
	}

	/**
	 * Removes a collection of users from the specified system role. This method is used when a user is no longer a
	 * member of that role.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param userDNs
	 *            the DNs of the users being removed from the system role
	 * @param systemRoleDN
	 *            the DistinguishedName of the system role that is being assigned
	 */
	public void removeUserFromSystemRole( AuthenticationObject signedToken,
			DistinguishedName[] userDNs, DistinguishedName systemRoleDN )
			throws ApplicationException, AuthorizationException
	{
		this.removeUserFromSystemRole( signedToken, userDNs, systemRoleDN, null );
	}

	/**
	 * Removes a collection of users from the specified system role. This method is used when a user is no longer a
	 * member of that role.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param userDNs
	 *            the DNs of the users being removed from the system role
	 * @param systemRoleDN
	 *            the DistinguishedName of the system role that is being assigned
	 * @param effectiveDate
	 *            the effective date for the operation
	 */
	public void removeUserFromSystemRole( AuthenticationObject signedToken,
			DistinguishedName[] userDNs, DistinguishedName systemRoleDN,
			Date effectiveDate ) throws ApplicationException,
			AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		SystemUserEntity targetUserEntity = null;

		// An empty array returns before any lookup, so even a role DN that does not exist raises
		// no error.
		if (userDNs.length == 0)
		{
			return; // nobody to remove : null op
		}
		try
		{
			final SystemRoleEntity systemRole = getSystemRoleByDN( systemRoleDN );
			final DirectoryObjectEntity parentEntity = systemRole.getParent( );
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final String modifyAttribute = "erroles";
			final String operation = "w";
			final AccessAuthority authorizer = new AccessAuthority( );
			PersonEntity personEntity = null;
			ServiceEntity serviceEntity = null;			
			if (!authorizer.isClassOperationAllowed( systemUser, systemRole,
					"modify" ))
			{				
				throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}
			for (final DistinguishedName userDN : userDNs)
			{
				targetUserEntity = new SystemUserSearch( )
						.lookup( userDN );
				if (!authorizer.isAttributeOperationAllowed( systemUser,
						targetUserEntity, modifyAttribute, operation ))
				{					
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
				}
				final SystemUser targetUser = ( SystemUser ) targetUserEntity
						.getDirectoryObject( );
				// The role is removed only from the in-memory SystemUser; it leaves the directory
				// when the submitted modifyAccount orchestration runs.
				targetUser.removeRole( systemRoleDN );
				// membership will be removed when the system role
				// orchestration is executed.
				// Collect the entity and service in order to condense all such
				// operations done by administrator in a single approval request
				if (personEntity == null)
				{
					personEntity = targetUserEntity.getOwner( );
				} else
				{
					// start task only if the sponsor is same across multiple
					// users
					if (personEntity.getDistinguishedName( ).equals(
							targetUser.getOwnerDN( )))
					{
						// same person add this user to the collection
					} else
					{
						// other users have another sponsor
						personEntity = targetUserEntity.getOwner( );
					} // else part
				} // else part
				if (serviceEntity == null)
				{
					serviceEntity = targetUserEntity.getService( );
				} else
				{
					// start task only if the service is same across multiple
					// users
					if (serviceEntity.getDistinguishedName( ).equals(
							targetUser.getServiceDN( )))
					{
						// same service add this account to the collection
					} else
					{
						// collection has another service
						serviceEntity = targetUserEntity.getService( );
					}// else part

				} // else part
				// Unlike the add path, every listed user is submitted and audited, even one that
				// never held the role.
				submitToWorkflow( signedToken.getUserDN( ),
						personEntity, serviceEntity, targetUserEntity,
						effectiveDate );
				// Audit the event
				auditRemoveMemberEvent( systemUser, systemRole,
						targetUserEntity, parentEntity );
			}

		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		}
	}

	/**
	 * Generates the audit event for RemoveMember activity.
	 */
	private void auditRemoveMemberEvent( SystemUserEntity userEntity,
			SystemRoleEntity roleEntity, SystemUserEntity memberEntity,
			DirectoryObjectEntity parentEntity )
	{
		String groupName = null;
		try
		{
			groupName = roleEntity.getDirectoryObject( ).getName( );
			// Check if the event is even auditable
			if (AuditLog.isEventAuditable( "ITIMGroupManagement",
					"RemoveMember" ))
			{
				final ITIMGroupMgmtEventInfo groupEventInfo = new ITIMGroupMgmtEventInfo( );
				groupEventInfo.removeMemberFromITIMGroupEventInfo( roleEntity
						.getDirectoryObject( ).getName( ), roleEntity
						.getDistinguishedName( ).toString( ), memberEntity
						.getDirectoryObject( ).getName( ), memberEntity
						.getDistinguishedName( ).toString( ), memberEntity
						.getDirectoryObject( ).getProfileName( ), userEntity
						.getDirectoryObject( ).getName( ), userEntity
						.getDistinguishedName( ).toString( ), parentEntity
						.getDirectoryObject( ).getName( ), parentEntity
						.getDistinguishedName( ).toString( ) );
				final AuditLog auditLog = AuditLog.getInstance( );
				auditLog.auditEvent( groupEventInfo );
			}
		} catch (final Exception e)
		{
			// Audit errors are logged only; the workflow has already been submitted whether or not
			// this succeeds.
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME,
					"auditRemoveMemberEvent", e ); //$NON-NLS-1$
			final String[] params = {
					"RemoveMember",
					"ITIMGroupManagement", groupName };
			messageLogger.logError( this, "auditRemoveMemberEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params ); //$NON-NLS-1$
		}
	}

	/**
	 * Method that modifies the provided system role with the value(s) supplied in the input string(s).
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param systemRoleDN
	 *            - DN of system role to modify
	 * @param systemDesc
	 *            - new description
	 * @param category
	 *            - new category to set
	 */
	public void modifySystemRole( AuthenticationObject signedToken,
			DistinguishedName systemRoleDN, String systemDesc, int category )
			throws ApplicationException, AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );

		try
		{
			boolean isChanged = false;
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final SystemRoleEntity roleEntity = new SystemRoleSearch( )
					.lookup( systemRoleDN );
			final AccessAuthority authorizer = new AccessAuthority( );
			if (!authorizer.isClassOperationAllowed( systemUser, roleEntity,
					"modify" ))
			{
				throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}
			final SystemRole roleValue = ( SystemRole ) roleEntity
					.getDirectoryObject( );
			final Map permissions = authorizer
					.getOperationsAllowedForAttributes( systemUser, roleEntity );
			// only attributes that actually change need write permission
			if (systemDesc != null
					&& !systemDesc.equalsIgnoreCase( roleValue.getDescription( ) ))
			{
				final String permission = ( String ) permissions
						.get( "description" );
				// Only "W" or "RW", in any case, count as write access; a null entry or any other
				// value is refused.
				if (permission == null || !permission.equalsIgnoreCase( "W" )
						&& !permission.equalsIgnoreCase( "RW" ))
				{
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
				}
				roleValue.setDescription( systemDesc );
				isChanged = true;
			}
			// a category of -1 leaves the current category unchanged
			if (category != -1 && category != roleValue.getCategory( ))
			{
				final String permission = ( String ) permissions
						.get( "ersystemrolecategory" );
				if (permission == null || !permission.equalsIgnoreCase( "W" )
						&& !permission.equalsIgnoreCase( "RW" ))
				{
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
				}
				roleValue.setCategory( category );
				isChanged = true;
			}
			// The directory is updated only when at least one value actually changed, so a call
			// that changes nothing writes nothing.
			if (isChanged)
			{
				roleEntity.update( roleValue );
			}
		} catch (final ModelException e)
		{
			throw new AuthorizationException( e.getMessage( ), e );
		}
		// The modify event is audited even when nothing changed, since it is outside the isChanged
		// check.
		auditModifyGroupEvent( signedToken, systemRoleDN );
	}

	/**
	 * Generates the audit event for ModifyGroup activity.
	 */
	private void auditModifyGroupEvent( AuthenticationObject signedToken,
			DistinguishedName systemRoleDN )
	{
		String groupName = null;
		try
		{
			if (AuditLog.isEventAuditable( "ITIMGroupManagement",
					"Modify" ))
			{
				// The role is looked up again here, so the audit records its name and parent after
				// the update.
				final SystemRoleSearch sysSearch = new SystemRoleSearch( );
				final SystemRoleEntity roleEntity = sysSearch
						.lookup( systemRoleDN );
				groupName = roleEntity.getDirectoryObject( ).getName( );
				final DirectoryObjectEntity parentEntity = roleEntity
						.getParent( );
				final ITIMGroupMgmtEventInfo groupEventInfo = new ITIMGroupMgmtEventInfo( );
				groupEventInfo.modifyITIMGroupEventInfo( roleEntity
						.getDirectoryObject( ).getName( ), roleEntity
						.getDistinguishedName( ).toString( ), signedToken
						.getUserId( ), signedToken.getUserDN( ).toString( ),
						parentEntity.getDirectoryObject( ).getName( ),
						parentEntity.getDistinguishedName( ).toString( ) );
				final AuditLog auditLog = AuditLog.getInstance( );
				auditLog.auditEvent( groupEventInfo );
			}
		} catch (final Exception e)
		{
			// Audit errors are logged only, so the modification stands even if this fails.
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME,
					"auditModifyGroupEvent", e ); //$NON-NLS-1$
			final String[] params = { "Modify",
					"ITIMGroupManagement", groupName };
			messageLogger.logError( this, "auditModifyGroupEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params ); //$NON-NLS-1$
		}
	}

	/**
	 * This method returns all erAccount instances associated with a person. Method can be used, for example, in getting
	 * all the accounts the person owns in order to determine which of these accounts belongs to a certain service.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param personDN
	 *            the DistinguishedName of the associated person
	 * @exception com.ibm.itim.apps.ApplicationException
	 * @return a collection of <code>com.ibm.itim.dataservices.model.domain.SystemUser</code> objects
	 */
	public Collection getSystemUserByPersonDN( AuthenticationObject signedToken,
			DistinguishedName personDN ) throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		SearchResults accounts = null;
		try
		{
			Vector sysUsers = null;
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final PersonEntity targetPerson = new PersonSearch( )
					.lookup( personDN );
			final String className = systemUser.getProfile( ).getCustomClass( );
			// Without search rights on the person, an empty Vector is returned instead of an
			// exception.
			if (new AccessAuthority( ).isClassOperationAllowed( systemUser,
					targetPerson, className, "search" ))
			{
				accounts = new SystemUserSearch( ).searchByOwner( personDN,
						new SearchParameters( ) );
				sysUsers = new Vector( );
				final SearchResultsIterator iter = accounts.iterator( );
				while (iter.hasNext( ))
				{
					final SystemUserEntity account = ( SystemUserEntity ) iter
							.next( );
					sysUsers.add( account.getDirectoryObject( ) );
				}
			} else
			{
				sysUsers = new Vector( );
			}
			return sysUsers;
		} catch (final ModelException me)
		{
			throw new ApplicationException( me.getMessage( ), me );
		} finally
		{
			// The search results are closed in finally, so every exit path, including exceptions,
			// frees them.
			if (accounts != null)
			{
				accounts.close( );
			} // if
		} // finally
	}

	/**
	 * This method gets all the members of the SystemAdministrators group.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @return a collection of <code>SystemUser</code> objects
	 */
	public Collection getAllSystemAdminUsers( AuthenticationObject signedToken )
			throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		SearchResults roles = null;

		try
		{
			final Vector systemUsers = new Vector( );
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final CompoundDN context = new CompoundDN( systemUser
					.getDirectoryObject( ).getTenantDN( ) );
			// Search among all roles in system that belong to category
			// "System administration"
			roles = new SystemRoleSearch( ).searchByCategory( context,
					3, new SearchParameters( ) );
			final SearchResultsIterator iter = roles.iterator( );
			// The search is not sorted, so if more than one category-3 role exists under the
			// tenant, whichever the directory returns first is used; an empty result makes next()
			// fail rather than return null.
			final SystemRoleEntity systemRole = ( SystemRoleEntity ) iter
					.next( ); // There should only be one role that belongs to 
							  // category "System Administration" in root-level entity!
			if (!new AccessAuthority( ).isClassOperationAllowed( systemUser,
					systemRole, "search" ))
			{
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}
			// We now have the system administration role
			final Collection roleUsers = systemRole.getMembers( );
			// iterate to get all the system admin users
			final Iterator ite = roleUsers.iterator( );
			while (ite.hasNext( ))
			{
				final SystemUserEntity user = ( SystemUserEntity ) ite.next( );
				// Only members the caller may search are returned; the rest are left out silently
				// and no error is raised.
				if (new AccessAuthority( ).isClassOperationAllowed( systemUser,
						user, "search" ))
				{
					systemUsers.add( user.getDirectoryObject( ) );
				}
			}
			return systemUsers;
		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		} finally
		{
			if (roles != null)
			{
				roles.close( );
			} // if
		} // finally
	}

	/**
	 * This method calculates the rights the caller has over the attributes of an existing ITIM group immediately prior
	 * to modifying it or when creating a new group.
	 *
	 * @param signedToken <code>AuthenticationObject</code> object
	 * @param parentDN Distinguished name of the group's parent.
	 * @param roleDN Distinguished name of the group.  Use <code>null</code> when creating a new group.
	 *
	 * @return <code>Map</code> object that represents the rights for the attributes.
	 *
	 * @throws ApplicationException
	 */
	public Map getAttributeRightsToModify( AuthenticationObject signedToken,
			DistinguishedName parentDN, DistinguishedName roleDN )
			throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );

		final AccessAuthority accessAuth = new AccessAuthority( );
		Map accessRights = null;

		try
		{

			final SystemUserEntity sysUser = AccessAuthorityHelper
					.getSystemUser( signedToken.getUserDN( ).toString( ) );
			// A non-null roleDN takes priority; parentDN is used only when roleDN is null, the
			// case of creating a new group.
			if (roleDN != null) // modify Group operation.
			{
				final SystemRoleSearch roleSearch = new SystemRoleSearch( );
				final SystemRoleEntity entity = roleSearch.lookup( roleDN );
				accessRights = accessAuth.getOperationsAllowedForAttributes(
						sysUser, entity );
			} else if (parentDN != null) // Add Group operation
			{
				final OrganizationalContainerEntity parent = new OrganizationalContainerSearch( )
						.lookup( parentDN );
				final DistinguishedName tenantDN = parent.getDirectoryObject( )
						.getTenantDN( );
				final Collection profiles = ProfileLocator.getProfileByCategory( 
						tenantDN, "SystemRole" );
				final ObjectProfile profile = ( ObjectProfile ) profiles
						.iterator( ).next( );
				final String customClass = profile.getCustomClass( );

				accessRights = accessAuth.getOperationsAllowedForAttributes(
						sysUser, parent, customClass );
			}			
			// When both DNs are null or no rights map comes back, an empty map is returned instead
			// of null.
			if (accessRights != null)
			{
				return accessRights;
			}
		} catch (final ModelException e)
		{
			final SystemLog log = SystemLog.getInstance( );
			final StringBuffer message = new StringBuffer( );
			message
					.append( "getAttributeRightsToModify by userDN :" ).append( signedToken.getUserDN( ).toString( ) ).append( "on ITIM Group: " ).append( roleDN != null ? roleDN.getAsString( ) : null );  //$NON-NLS-1$
			log.logError( this, message.toString( ), e );
			// Only the message id is rethrown; the cause has already been written to the system
			// log above.
			throw new ApplicationException( e.getMessageId( ));
		}
		return new HashMap( 0 );
	}

	/**
	 * This method gets the DistinguishedName of the "SystemAdministration" system role.
	 * @param signedToken an Authentication object digitally signed by a platform component
	 * @return the DistinguishedName of the system administration role
	 */
	public DistinguishedName getSystemAdminRoleDN(
			AuthenticationObject signedToken ) throws ApplicationException,
			AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );
		SearchResults roles = null;

		try
		{
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( signedToken.getUserDN( ) );
			final CompoundDN context = new CompoundDN( systemUser
					.getDirectoryObject( ).getTenantDN( ) );
			// Search among all roles in system that belong to category
			// "System administration"
			roles = new SystemRoleSearch( ).searchByCategory( context,
					3, new SearchParameters( ) );
			final SearchResultsIterator iter = roles.iterator( );
			// Same rule as in getAllSystemAdminUsers: the first category-3 role returned under the
			// caller's tenant is taken, and an empty result fails on next() instead of yielding
			// null.
			final SystemRoleEntity systemRole = ( SystemRoleEntity ) iter
					.next( ); // There should only be one role that belongs to
							  // category "System administration" !
			DistinguishedName roleDN = null;
			if (!new AccessAuthority( ).isClassOperationAllowed( systemUser,
					systemRole, "search" ))
			{
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
			}
			roleDN = systemRole.getDistinguishedName( );
			return roleDN;
		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		} finally
		{
			if (roles != null)
			{
				roles.close( );
			} // if
		} // finally
	}

	/**
	 * This method calculates the rights the caller has with the class of ITIM Group under a given container.
	 *
	 * @param signedToken <code>AuthenticationObject</code> object
	 * @param parentDN Distinguished name of the group's parent.
	 * @param category Category of the system role.
	 * @param operation one of the constants representing operations in the <code>AccessAuthority</code>
	 *
	 * @return <code>true</code> if the caller have the right to perform the specified operation on the group.
	 *
	 * @throws ApplicationException
	 */
	public boolean isClassOperationAllowed( AuthenticationObject signedToken,
			DistinguishedName parentDN, String category, String operation )
			throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		final DistinguishedName userDN = signer.verify( signedToken );
		try
		{
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( userDN );
			OrganizationalContainerEntity container = null;
			// The "Organization" category, compared case-insensitively, is looked up as an
			// organization; any other category is looked up as a generic container.
			if (category.equalsIgnoreCase( "Organization" ))
			{
				container = new OrganizationSearch( ).lookup( parentDN );
			} else
			{
				container = new OrganizationalContainerSearch( )
						.lookup( parentDN );
			}
			final Collection profiles = ProfileLocator.getProfileByCategory( systemUser
					.getDirectoryObject( ).getTenantDN( ),
					"SystemRole" );
			final ObjectProfile profile = ( ObjectProfile ) profiles.iterator( )
					.next( );
			final String customClass = profile.getCustomClass( );

			return new AccessAuthority( ).isClassOperationAllowed( systemUser,
					container, customClass, operation );
		} catch (final ModelException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		}
	}

	/**
	 * This method calculates the rights the caller has with the class of ITIM Group.
	 *
	 * @param signedToken <code>AuthenticationObject</code> object
	 * @param systemRoleDN Distinguished name of the group.
	 * @param operation one of the constants representing operations in the <code>AccessAuthority</code>
	 *
	 * @return <code>true</code> if the caller have the right to perform the specified operation on the group.
	 *
	 * @throws ApplicationException
	 */
	public boolean isClassOperationAllowed( AuthenticationObject signedToken,
			DistinguishedName systemRoleDN, String operation )
			throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		final DistinguishedName userDN = signer.verify( signedToken );
		try
		{
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( userDN );
			final SystemRoleEntity systemRole = new SystemRoleSearch( )
					.lookup( systemRoleDN );
			return new AccessAuthority( ).isClassOperationAllowed( systemUser,
					systemRole, operation );
		} catch (final ModelException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		}
	}

	/**
	 * This method checks if role Change is allowed for a user.
	 *
	 * @param signedToken an Authentication object digitally signed by a platform component
	 * @param targetUserDN Distinguished name of the target user.
	 *
	 * @return <code>true</code> if the caller have the right to change the role
	 *
	 * @throws ApplicationException
	 */
	public boolean isUserRoleChangeAllowed( AuthenticationObject signedToken,
			DistinguishedName targetUserDN ) throws ApplicationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		final DistinguishedName userDN = signer.verify( signedToken );

		// Now check if the operation is allowed
		try
		{
			boolean isAllowed = false;
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( userDN );
			final SystemUserEntity targetUser = new SystemUserSearch( )
					.lookup( targetUserDN );
			if (new AccessAuthority( ).isAttributeOperationAllowed( systemUser,
					targetUser, "erroles",
					"w" ))
			{
				isAllowed = true;
			}
			return isAllowed;
		} catch (final ModelException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		}
	}

	/**
	 * Private helper method that locates a SystemRoleEntity when given the SystemRole DN.
	 *
	 * @param systemRoleDN
	 *            the DistinguishedName of the system role
	 * @return a SystemRole object
	 */
	private SystemRoleEntity getSystemRoleByDN( DistinguishedName systemRoleDN )
			throws ApplicationException
	{
		try
		{
			return new SystemRoleSearch( )
					.lookup( systemRoleDN );
		} catch (final ModelException fe)
		{
			log( fe );
			throw new ApplicationException( fe.getMessage( ), fe );
		}
	}

	/**
	 * Private helper method that fetches system user object for a given System User DN
	 *
	 * @param systemUserDN the DistinguishedName of the system user
	 * @return a SystemUser object
	 */

	private SystemUserEntity getSystemUserFromDN(
			DistinguishedName systemUserDN ) throws ApplicationException
	{
		SystemUser systemUser = null;
		try
		{
			return new SystemUserSearch( )
					.lookup( systemUserDN );
		} catch (final ModelException me)
		{
			throw new ApplicationException( me.getMessage( ), me );
		}
	}

	/**
	 * Private helper method that verifies whether the current user has rights to create children under the parent
	 * @param userDN Distinguished name of the user
	 * @param parent object that must be parent of the entity being added
	 * @param customClass type of the enity being added
	 * @param operation add or modify operation
	 * @return true if action is allowed
	 */
	private boolean isAddAllowed( DistinguishedName userDN,
			OrganizationalContainerEntity parent, String customClass,
			String operation ) throws ApplicationException
	{

		boolean accessCheck = false;
		String attrOperation = null;
		try
		{
			// Fetch System User Entity..
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( userDN );
			if (new AccessAuthority( ).isClassOperationAllowed( systemUser,
					parent, customClass, operation ))
			{
				accessCheck = true;
			}
			return accessCheck;
		} catch (final ModelException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		}
	}

	/**
	 * Private helper method that verifies whether the current user has rights to create children under the parent
	 *
	 * @param systemUser
	 *            the system user entity of the caller
	 * @param parent
	 *            object that must be parent of the entity being added
	 * @param customClass
	 *            type of the enity being added
	 * @param operation
	 *            add or modify operation
	 * @return true if action is allowed
	 */
	private boolean isAddAllowed( SystemUserEntity systemUser,
			OrganizationalContainerEntity parent, String customClass,
			String operation ) throws ApplicationException
	{

		boolean accessCheck = false;
		try
		{
			if (new AccessAuthority( ).isClassOperationAllowed( systemUser,
					parent, customClass, operation ))
			{
				accessCheck = true;
			}
			return accessCheck;
		} catch (final ModelException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		}
	}

	/**
	 * Private helper method to check for access. The input is the data entry to which the operation has to be performed
	 * and the user
	 *
	 * @param userDN
	 *            Distinguished name of the user
	 * @param entity
	 *            object to be accessed for the operation
	 * @param operation
	 *            the operation to be performed
	 * @return true if allowed
	 */
	private boolean isAccessAllowed( DistinguishedName userDN,
			DirectoryObjectEntity entity, String operation )
			throws ApplicationException
	{
		boolean accessCheck = false;
		String attrOperation = null;

		try
		{
			// Fetch System User Entity..
			final SystemUserEntity systemUser = new SystemUserSearch( )
					.lookup( userDN );

			final String customClass = entity.getProfile( ).getCustomClass( );
			// The class operation is checked against the entity itself; the custom class fetched
			// above is not passed in.
			if (new AccessAuthority( ).isClassOperationAllowed( systemUser,
					entity, operation ))
			{
				accessCheck = true;
			}
			return accessCheck;
		} catch (final ModelException ne)
		{
			log( ne );
			throw new ApplicationException( ne.getMessage( ), ne );
		}
	}

	/** Log message to SystemLog */
	private void log( String msg )
	{
		final SystemLog log = SystemLog.getInstance( );
		log.logDebug( this, msg );
	}

	/** Log exception to SystemLog */
	private void log( Exception e )
	{
		final SystemLog log = SystemLog.getInstance( );
		log.logError( this, "Exception: ", e );
	}

	/**
	 * Helper method to submit the modifyAccount request for the given system user.
	 */
	private long submitToWorkflow( DistinguishedName userDN,
			PersonEntity personEntity, ServiceEntity serviceEntity,
			SystemUserEntity sysUserEntity, Date timeScheduled )
			throws ApplicationException
	{
		final String methodName = "submitToWorkflow";

		try
		{
			// The account's current attributes are used to find any existing entitlement; when
			// none is found, the process DN passed on is null.
			final Entitlement entitlement = ProvisioningPolicyAuthority
					.getExistingAccountEntitlement( serviceEntity,
							personEntity, sysUserEntity.getDirectoryObject( )
									.getAttributes( ).getMap( ) );

			// modify the Account
			final Object[] params = new Object[]
				{
					( Person ) personEntity.getDirectoryObject( ),
					( Service ) serviceEntity.getDirectoryObject( ),
					( Account ) sysUserEntity.getDirectoryObject( ),
					entitlement != null ? entitlement.getProcessDN( ) : null };

			// Create Orchestration Context to be passed to operation (Add/Modify)
			final UserOrchestrationContext ctxt = new UserOrchestrationContext( userDN, timeScheduled );
			// Obtain the Global Object Profile Category to pass to Orchestrator
			final ObjectProfileCategory globalCategory = 
					CategoryTable.getInstance(DITLayoutManager.getInstance().getLayout().
							getNamingAuthority().getTenantDN(userDN)).getCategory("Global");
			// Create new Orchestrator object and execute the operation
			final OperationHandle handle = new Orchestrator( globalCategory )
					.executeOperation( "modifyAccount",
							params, ctxt );
			// The returned value is the orchestration handle; the operation may still be running
			// when this method returns.
			return handle.getHandle( ); // Indicate that modifyAccount
			// orchestration is in progress

		} catch (final OrchestrationException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			// Every checked failure is rethrown with its message id and tokens, so the caller sees
			// the original localized message.
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final ObjectNotFoundException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final ModelIntegrityException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final ModelCommunicationException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final ParameterEvaluationException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final EntitlementNotFoundException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final ScriptEvaluatorException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		} catch (final PolicyAuthorityException e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, e );
			throw new ApplicationException( e.getMessageId( ), e.getTokens( ), e );

		}
	}

	/**
	 * This method returns true if admin is attempting to delete empty roles. A false value will be returned if ANY of
	 * the roles in the input list is not empty.
	 *
	 * @param signedToken
	 *            an Authentication object digitally signed by a platform component
	 * @param systemRoleDNs
	 *            a collection of system role DistinguishedNames
	 * @return true if all the roles are empty
	 */
	public boolean areEmptyGroups( AuthenticationObject signedToken,
			Collection systemRoleDNs ) throws ApplicationException,
			AuthorizationException
	{
		final PlatformSigner signer = new PlatformSigner( );
		signer.verify( signedToken );

		// A null or empty collection counts as "all empty", so the caller may go on and delete
		// nothing.
		if (systemRoleDNs == null || systemRoleDNs.size( ) == 0)
		{
			return true;
		}
		try
		{
			final SystemUserSearch systemUserSearch = new SystemUserSearch( );
			final SearchParameters params = new SearchParameters( );
			// Only eruid is requested so each probe stays as small as possible.
			final Vector returnAttrs = new Vector( 1 );
			returnAttrs.add( "eruid" );
			params.setAttributes( returnAttrs );
			// A size limit of 1 is enough because only the presence of any member matters, not how
			// many there are.
			params.setSizeLimit( 1L );

			final Iterator it = systemRoleDNs.iterator( );
			SearchResults members = null;
			DistinguishedName roleDN = null;
			while (it.hasNext( ))
			{
				roleDN = ( DistinguishedName ) it.next( );
				try
				{
					members = systemUserSearch.searchByRole( roleDN, params );
					// A null or empty result means this role has no members; the loop goes on to
					// the next DN and returns false as soon as one role has a member.
					if (members == null || members.isEmpty( ))
					{
						continue;
					} else
					{
						return false;
					}
				} finally
				{
					// Closing is wrapped separately so a failure while closing cannot hide the
					// return value or the exception from the search itself.
					try
					{
						if (members != null)
						{
							members.close( );
						}
					} catch (final Throwable t)
					{
					}
				}
			} // while
		} catch (final ModelException ea)
		{
			log( ea );
			throw new ApplicationException( ea.getMessage( ), ea );
		}
		return true;
	}
}
