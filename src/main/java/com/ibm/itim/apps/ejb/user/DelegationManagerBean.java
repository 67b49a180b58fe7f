package com.ibm.itim.apps.ejb.user;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.type.DelegateDisplayInfo;
import com.ibm.itim.apps.util.ExceptionHandler;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.DelegateAuthorityEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.Delegate;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.MailManager;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.itim.RecipientFinder;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * A stateless session bean that manages system aspects of delegation management
 * within IBM Identity Manager. This component manages the system-related
 * delegate information of IBM Identity Manager users. It provides Enterprise
 * JavaBeans methods to create, modify, retrieve and delete delegation
 * information.
 * 
 * 
 * @see com.ibm.itim.apps.type.DelegateDisplayInfo
 * @see com.ibm.itim.authorization.AccessAuthority
 * @see com.ibm.itim.dataservices.model.domain.Person
 * @see com.ibm.itim.dataservices.model.system.Delegate
 * @see com.ibm.itim.dataservices.model.system.SystemUser
 */
public class DelegationManagerBean extends StatelessSessionBeanBase {

	// MSG_TEMPLATE is the file that represents the html template
	// for the email notification
	private static final String	MSG_TEMPLATE		= "notifytemplate.html";

	// Mail subject
	private static final String	MAIL_SUBJECT		= "mailDelegateSubject";

	private static final String	MAIL_CONTENT		= "mailDelegateContent";

	// Email content
	private static final String	FOR					= "for";

	// Email content
	private static final String	FROM				= "from";

	// Email content
	private static final String	TO					= "to";

	private static final String	LOGON_CONFIGURATION	= "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_CONFIGURATION";

	// This boolean flag will control the use of debug statements.
	private boolean				debug				= true;

	private static final String	CLASS_NAME			= DelegationManagerBean.class
															.getName();

	private static final PDLogger	traceLogger		  = JLogUtil
														  .getTraceLogger(CLASS_NAME);

	private static final SystemLog	messageLogger	  = SystemLog.getInstance();

	/**
	 * Retrieves a list of delegates created for the specified user.
	 * 
	 * @param signedToken the authentication information for the requester.
	 * @param targetUserDName the DistinguishedName for the specified user.
	 * 
	 * @return a collection of DelegateDisplayInfo objects.
	 * 
	 * @throws EnroleAuthorizationException if the requester is not authorized
	 *             to retrieve the delegates.
	 * 
	 * @throws EJBException if a delegate cannot be read or upon other errors.
	 * 
	 * @see com.ibm.itim.apps.type.DelegateDisplayInfo
	 */
	public Collection getDelegateList(
			AuthenticationObject signedToken,
			DistinguishedName targetUserDName) throws AppProcessingException,
			AuthorizationException, ApplicationException,
			EnroleAuthorizationException
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		SystemLog log = SystemLog.getInstance();
		log.logDebug(this, new StringBuffer().append(
				"Get delegate list for user: ").append(
				targetUserDName.getAsString()).toString());
		// The return value is unused. The requester identity comes from the verified token DN.
		signedToken.getUserId();
		DistinguishedName userDName = userDN;

		// Throws if the operation is not allowed
		isDelegateOperationAllowed(userDName, targetUserDName, "r");
		log.logDebug(this,
				" DelegationManagerBean: authorization check successfull");
		log.logDebug(this, " DelegationManagerBean: retrieved target user");
		try {
			// Any failure inside this try, including a delegate that cannot be read, ends up
			// wrapped in an EJBException. A single bad delegate fails the whole list instead of
			// being skipped.
			Collection delegates = getSystemUserDelegates(targetUserDName);
			// The result is sized to the delegate count, and entries are added in the same order
			// as the stored delegates.
			Collection delegateDisplayInfos = new Vector(delegates.size());
			Iterator ite = delegates.iterator();

			while (ite.hasNext()) {
				Delegate delegate = (Delegate) ite.next();
				DistinguishedName delegateDName = delegate.getDelegateDN();

				try {
					// Retrieve system user info
					SystemUserEntity userEntity = getSystemUserEntity(delegateDName);

					// Retrieve person info
					PersonEntity personEntity = userEntity.getOwner();
					Person delegatePerson = (Person) personEntity
							.getDirectoryObject();

					SystemUser delegateUser = (SystemUser) userEntity
							.getDirectoryObject();

					// Fill in delegate display info
					String delegateUserID = delegateUser.getUserId();
					String delegateName = delegatePerson.getName();
					Date startDate = delegate.getStartDate();
					Date endDate = delegate.getEndDate();
					boolean isDelegated = delegateUser.isDelegated();
					int status = delegateUser.getStatus();

					DelegateDisplayInfo delegateDisplayInfo = new DelegateDisplayInfo(
							delegateDName.getAsString(), delegateUserID,
							delegateName, startDate, endDate, isDelegated,
							status);
					delegateDisplayInfos.add(delegateDisplayInfo);
					log
							.logDebug(this,
									" DelegationManagerBean: added delegate");

				} // If here, we cannot read some of the delegates.
				catch (AppProcessingException e) {
					// The DN of the delegate that failed is logged here, because the rethrown
					// exception carries only the message.
					log.logError(this, new StringBuffer().append(e.getMessage())
							.append(" UserDN: ").append(
									delegateDName.getAsString()).toString());
					throw new AppProcessingException(e.getMessage());
				}
			}

			return delegateDisplayInfos;
		} catch (Exception e) {
			throw new EJBException(e.getMessage());
		}
	}

	/**
	 * This method adds the delegate to a delegation list. The input parameters
	 * must pass the following verifications:
	 * <ul>
	 * <li>The requester must be authorized to add a delegate
	 * <li>The target user must exist</li>
	 * <li>The delegation period must not overlap with any exisiting
	 * delegates.</li>
	 * <li>The start and end dates must be properly ordered.</li>
	 * </ul>
	 * 
	 * @param signedToken the authentication information of the requester.
	 * @param targetUserDName the DistinguishedName of the specified user.
	 * @param delegate the new delegate being added.
	 * @param locale the locale of the notification email sent to the delegate.
	 * 
	 * @exception AppProcessingException if the data is not valid and a delegate
	 *                cannot be added.
	 * 
	 * @exception EnroleAuthorizationException if the requester is not
	 *                authorized to add a delegate.
	 */
	public void addDelegate(AuthenticationObject signedToken,
			DistinguishedName targetUserDName, Delegate delegate, Locale locale)
			throws AppProcessingException, AuthorizationException,
			ApplicationException, EnroleAuthorizationException
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		SystemLog log = SystemLog.getInstance();
		log.logDebug(this, new StringBuffer().append("Add a delegate: ").append(
				delegate).toString());
		// When the token has no tenant id, the tenant is resolved from its DN. That lookup can
		// still yield null, which is passed on to the mail renderer.
		String tenantID = signedToken.getTenantId();
		if (tenantID == null) {
			tenantID = getTenantID(signedToken.getTenantDN());
		}
		signedToken.getUserId();
		DistinguishedName userDName = userDN;

		// This throws EnroleAuthorizationException when not allowed, so nothing below runs for an
		// unauthorized requester.
		isDelegateOperationAllowed(userDName, targetUserDName, "rw");

		// Retrieve the target user
		SystemUserEntity targetUserEntity = getSystemUserEntity(targetUserDName);

		// Validation uses the delegates already stored on the target, so it must run before
		// addDelegate. Otherwise the new delegate would overlap itself.
		validateData(targetUserEntity, delegate);

		try {
			// The delegate is stored before the delegated flag is set. Auditing runs last and
			// swallows its own errors, so an audit failure never undoes the change.
			targetUserEntity.addDelegate(delegate);
			targetUserEntity.setIsDelegated(true);
			auditAddDelegateEvent(signedToken, targetUserEntity, delegate);

		} catch (ModelCommunicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			throw new AppProcessingException(e.getMessage());
		}

		// Mail runs after the delegate is stored, and any failure is only logged at debug level. A
		// missing mailbox or template therefore never fails the add.
		try {
			SystemUser targetSystemUser = (SystemUser) targetUserEntity
					.getDirectoryObject();
			sendEmailToDelegate(delegate, targetSystemUser.getName(), tenantID,
					locale);
		} catch (Exception e) {
			log.logDebug(this, new StringBuffer().append(
					"Email Not sent to : ").append(
					delegate.getDelegateDN().getAsString()).toString());
		}
	}

	/**
	 * Audit failures, including a missing delegate user, are caught and logged here and never
	 * reach the caller. The name is captured first so the error message can include it. It stays
	 * null if even that lookup fails.
	 */
	private void auditAddDelegateEvent(AuthenticationObject signedToken,
			SystemUserEntity delegatedUserEntity, Delegate delegate)
	{
		String delegatedUserName = null;
		try {
			delegatedUserName = delegatedUserEntity.getDirectoryObject()
					.getName();
			if (AuditLog.isEventAuditable("DelegateAuthority", "Add")) {
				DelegateAuthorityEventInfo delegateEventInfo = new DelegateAuthorityEventInfo();
				SystemUserSearch sysSearch = new SystemUserSearch();
				SystemUserEntity delegateEntity = sysSearch.lookup(
						delegate.getDelegateDN());
				// prepare the remaining information for auditing
				delegateEventInfo.addDelegateEventInfo(delegatedUserEntity
						.getDirectoryObject().getName(), delegatedUserEntity
						.getDistinguishedName().toString(), signedToken
						.getUserId(), signedToken.getUserDN().toString(),
						delegateEntity.getDirectoryObject().getName(),
						delegate.getDelegateDN().toString(),
						DateStringConverter.dateToString(delegate
								.getStartDate()), DateStringConverter
								.dateToString(delegate.getEndDate())

				);
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(delegateEventInfo);
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditAddDelegateEvent", e);
			String[] params = { "Add", "DelegateAuthority", delegatedUserName };
			messageLogger.logError(this, "auditAddDelegateEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}

	}

	/**
	 * This method modifies the delegate on a delegation list. Either the start
	 * or end date of the delegate may be modified. The input parameters must
	 * pass the following verifications:
	 * <ul>
	 * <li>The requester must be authorized to modify a delegate.
	 * <li>The target user and the delegate user must exist.</li>
	 * <li>The delegation period must not overlap with any existing delegates.</li>
	 * <li>The start and end dates must be properly ordered.</li>
	 * </ul>
	 * 
	 * @param signedToken the authentication information for the requester.
	 * @param targetUserDName the DistinguishedName of the specified user.
	 * @param oldDelegate the Delegate being modified.
	 * @param newDelegate the modified Delegate.
	 * 
	 * @exception AppProcessingException if the data does not pass the
	 *                verifications.
	 * 
	 * @throws EnroleAuthorizationException if the requester is not authorized
	 *             to modify a delegate.
	 */
	public void modifyDelegate(AuthenticationObject signedToken,
			DistinguishedName targetUserDName, Delegate oldDelegate,
			Delegate newDelegate) throws AppProcessingException,
			AuthorizationException, ApplicationException,
			EnroleAuthorizationException
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		SystemLog log = SystemLog.getInstance();
		log.logDebug(this, new StringBuffer().append("Modify a delegate: ")
				.append(newDelegate).toString());

		signedToken.getUserId();
		DistinguishedName userDName = userDN;
		isDelegateOperationAllowed(userDName, targetUserDName, "w");

		SystemUserEntity targetUserEntity = getSystemUserEntity(targetUserDName);

		// This overload also confirms that the delegate user exists, which the add path does not
		// check.
		validateData(targetUserEntity, oldDelegate, newDelegate);

		try {
			targetUserEntity.updateDelegate(oldDelegate, newDelegate);
			// The audit record carries the old delegate, so it logs the dates before the change.
			auditModifyDelegateEvent(signedToken, targetUserEntity, oldDelegate);
		} catch (ModelCommunicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * This follows the same pattern as the add audit: failures are logged and swallowed, and the
	 * event is written only if "DelegateAuthority"/"Modify" is auditable.
	 */
	private void auditModifyDelegateEvent(AuthenticationObject signedToken,
			SystemUserEntity delegatedUserEntity, Delegate delegate)
	{
		String delegatedUserName = null;
		try {
			delegatedUserName = delegatedUserEntity.getDirectoryObject()
					.getName();
			if (AuditLog.isEventAuditable("DelegateAuthority", "Modify")) {
				SystemUserSearch sysSearch = new SystemUserSearch();
				SystemUserEntity delegateEntity = sysSearch.lookup(
						delegate.getDelegateDN());

				DelegateAuthorityEventInfo delegateEventInfo = new DelegateAuthorityEventInfo();
				// prepare the remaining information for auditing
				delegateEventInfo.modifyDelegateEventInfo(delegatedUserEntity
						.getDirectoryObject().getName(), delegatedUserEntity
						.getDistinguishedName().toString(), signedToken
						.getUserId(), signedToken.getUserDN().toString(),
						delegateEntity.getDirectoryObject().getName(),
						delegate.getDelegateDN().toString(),
						DateStringConverter.dateToString(delegate
								.getStartDate()), DateStringConverter
								.dateToString(delegate.getEndDate())

				);
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(delegateEventInfo);
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditModifyDelegateEvent", e);
			String[] params = { "Modify", "DelegateAuthority",
					delegatedUserName };
			messageLogger.logError(this, "auditModifyDelegateEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}

	}

	/**
	 * This method removes a delegate from the delegation list. The input
	 * parameters must pass the following verifications:
	 * <ul>
	 * <li>The requester is authorized to remove the delegate.</li>
	 * <li>The target user must exists.</li>
	 * </ul>
	 * 
	 * @param signedToken The authentication information of the requester.
	 * @param targetUserDName The DistinguishedName of the specified user.
	 * @param delegate The delegate being removed.
	 * 
	 * @throws AppProcessingException if the data cannot be found or does not
	 *             pass the verification.
	 * 
	 * @throws EnroleAuthorizationException if the requester is not authorized
	 *             to remove the delegate.
	 */
	public void removeDelegate(AuthenticationObject signedToken,
			DistinguishedName targetUserDName, Delegate delegate)
			throws AppProcessingException, AuthorizationException,
			ApplicationException, EnroleAuthorizationException
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		SystemLog log = SystemLog.getInstance();
		log.logDebug(this, new StringBuffer().append("Remove a delegate: ")
				.append(delegate).toString());

		signedToken.getUserId();
		DistinguishedName userDName = userDN;
		isDelegateOperationAllowed(userDName, targetUserDName, "w");

		SystemUserEntity targetUserEntity = getSystemUserEntity(targetUserDName);

		try {
			// The delegated flag is cleared only when no delegates remain after the removal.
			// Removing one of several delegates keeps the user marked as delegated.
			targetUserEntity.removeDelegate(delegate);
			// This reads the delegate list again after the removal, so the emptiness check sees
			// the updated state.
			if (targetUserEntity.getDelegates().isEmpty()) {
				targetUserEntity.setIsDelegated(false);
			}
			auditDeleteDelegateEvent(signedToken, targetUserEntity, delegate);

		} catch (ModelCommunicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * This follows the same pattern as the add audit, for the "Delete" action. It runs after the
	 * delegate is already removed.
	 */
	private void auditDeleteDelegateEvent(AuthenticationObject signedToken,
			SystemUserEntity delegatedUserEntity, Delegate delegate)
	{
		String delegatedUserName = null;
		try {
			delegatedUserName = delegatedUserEntity.getDirectoryObject()
					.getName();
			if (AuditLog.isEventAuditable("DelegateAuthority", "Delete")) {
				DelegateAuthorityEventInfo delegateEventInfo = new DelegateAuthorityEventInfo();
				SystemUserSearch sysSearch = new SystemUserSearch();
				SystemUserEntity delegateEntity = sysSearch.lookup(
						delegate.getDelegateDN());
				// prepare the remaining information for auditing
				delegateEventInfo.deleteDelegateEventInfo(delegatedUserEntity
						.getDirectoryObject().getName(), delegatedUserEntity
						.getDistinguishedName().toString(), signedToken
						.getUserId(), signedToken.getUserDN().toString(),
						delegateEntity.getDirectoryObject().getName(),
						delegate.getDelegateDN().toString(),
						DateStringConverter.dateToString(delegate
								.getStartDate()), DateStringConverter
								.dateToString(delegate.getEndDate())

				);
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(delegateEventInfo);
			}

		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"auditDeleteDelegateEvent", e);
			String[] params = { "Delete", "DelegateAuthority",
					delegatedUserName };
			messageLogger.logError(this, "auditDeleteDelegateEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}

	}

	/**
	 * Determines if the delegate operation requested is allowed for the
	 * specified user.
	 * 
	 * @param signedToken The authentication information of the requester.
	 * @param targetUserDName The DistinguishedName of the specified user.
	 * @param operation The requested delegate operation.
	 * @return true if the operation is allowed.
	 * @throws AppProcessingException if a IBM Identity Manager data processing
	 *             error occurs.
	 * @throws EnroleAuthorizationException if the requester is not authorized
	 *             to perform the requested delegate operation.
	 */
	public boolean isDelegateOperationAllowed(
			AuthenticationObject signedToken,
			DistinguishedName targetUserDName, String operation)
			throws AppProcessingException, AuthorizationException,
			ApplicationException, EnroleAuthorizationException
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);

		return isDelegateOperationAllowed(userDN, targetUserDName, operation);
	}

	public Collection getSystemUserByPersonDN(AuthenticationObject signedToken,
			DistinguishedName personDName) throws AuthorizationException,
			ApplicationException, RemoteException
	{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getSystemUserByPersonDN(personDName);
	}

	/**
	 * Returns the tenant's id for entities created under a certain tenant.
	 * 
	 * @param tenantDN the distinguished name for a tenant.
	 * 
	 * @return the tenant's id or null if there was an error.
	 */
	private String getTenantID(DistinguishedName tenantDN)
	{
		// Returns null on lookup or communication errors, so callers must tolerate a missing
		// tenant id.
		try {
			DirectorySystemSearch search = new DirectorySystemSearch();
			DirectorySystemEntity entity = search.lookup(tenantDN);
			DirectorySystem dir = (DirectorySystem) entity.getDirectoryObject();
			return dir.getName();
		} catch (ObjectNotFoundException e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this, new StringBuffer().append(
					"getTenantID from DN: ").append(tenantDN.toString())
					.toString(), e);
		} catch (ModelCommunicationException e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this, new StringBuffer().append(
					"getTenantID from DN: ").append(tenantDN.toString())
					.toString(), e);
		}
		return null;
	}

	private void validateData(SystemUserEntity userEntity, Delegate delegate)
			throws AppProcessingException
	{
		// Check the order of the delegation period
		Date startDate = delegate.getStartDate();
		Date endDate = delegate.getEndDate();

		// Equal start and end dates pass this check. Only an end strictly before the start is
		// rejected. A null date here throws a NullPointerException rather than an application
		// exception.
		if (endDate.before(startDate)) {
			throw ExceptionHandler.generateAppException(
					"com.ibm.itim.user.DELEGATE_INVALID_PERIOD", "");
		}
		Collection delegates = userEntity.getDelegates();
		checkDurationOverlapping(delegate, delegates);

	}

	private void validateData(SystemUserEntity userEntity,
			Delegate oldDelegate, Delegate newDelegate)
			throws AppProcessingException
	{
		DistinguishedName newDelegateDName = newDelegate.getDelegateDN();
		DistinguishedName oldDelegateDName = oldDelegate.getDelegateDN();

		// A modification may change the dates but never the delegate user. Changing who the
		// delegate is has to go through remove and add.
		if (!newDelegateDName.equals(oldDelegateDName)) {
			throw ExceptionHandler.generateAppException(
					"com.ibm.itim.user.DELEGATE_MISC", newDelegateDName
							.getAsString());
		}

		// Check if the delegate user exists
		getSystemUserByDN(newDelegateDName);

		// Check the order of the delegation period
		Date startDate = newDelegate.getStartDate();
		Date endDate = newDelegate.getEndDate();

		// Equal start and end dates pass, as in the add path. Only an end strictly before the
		// start is rejected.
		if (endDate.before(startDate)) {
			throw ExceptionHandler.generateAppException(
					"com.ibm.itim.user.DELEGATE_INVALID_PERIOD", "");
		}
		Collection delegates = userEntity.getDelegates();
		// Remove the delegate being modified
		Iterator ite = delegates.iterator();
		while (ite.hasNext()) {
			Delegate thisDelegate = (Delegate) ite.next();
			// The delegate being modified is matched by delegate DN plus start date, so only that
			// one entry is dropped before the overlap check. Without this, the new period would
			// always overlap its own old period. Only the first match is removed.
			if (thisDelegate.getDelegateDN().equals(oldDelegateDName)
					&& thisDelegate.getStartDate()
							.equals(oldDelegate.getStartDate())) {
				if (debug) {
					System
							.out
							.println(new StringBuffer()
									.append(
											"Removed current Delegate with DN")
									.append(
											thisDelegate.getDelegateDN()
													.getAsString()).toString());
				}
				// Removing from the collection and then breaking out at once avoids advancing the
				// iterator after a structural change. This edits the collection returned by
				// getDelegates(), not a private list built here.
				delegates.remove(thisDelegate);
				break;
			}
		}
		checkDurationOverlapping(newDelegate, delegates);

	}

	private void checkDurationOverlapping(Delegate delegate, Collection delegates)
			throws AppProcessingException
	{
		Date startDate = delegate.getStartDate();
		Date endDate = delegate.getEndDate();

		Iterator ite = delegates.iterator();
		while (ite.hasNext()) {
			Delegate thisDelegate = (Delegate) ite.next();
			Date thisEndDate = thisDelegate.getEndDate();
			Date thisStartDate = thisDelegate.getStartDate();

			// Two periods overlap unless one ends strictly before the other starts, so touching
			// ranges count as overlapping. For example, an existing 1 May to 10 May delegate
			// rejects a new one starting on 10 May, and one starting on 11 May passes.
			if (!startDate.after(thisEndDate) && !endDate.before(thisStartDate)) {
				throw ExceptionHandler.generateAppException(
						"com.ibm.itim.user.DELEGATE_PERIOD_OVERLAP", "");
			}
		}
	}

	private boolean isSystemAdmin(SystemUser user)
			throws AppProcessingException
	{
		Collection systemRolesDNs = user.getRoles();
		Iterator ite = systemRolesDNs.iterator();
		SystemRoleSearch sysRoleSearch = new SystemRoleSearch();

		while (ite.hasNext()) {
			// determine whether any system role is a system administrator role
			try {
				DistinguishedName roleDName = (DistinguishedName) ite.next();
				SystemRoleEntity sysRoleEntity = sysRoleSearch.lookup(roleDName);
				SystemRole role = (SystemRole) sysRoleEntity
						.getDirectoryObject();
				// A role with category 3 is treated as an administrator role. The first such role
				// ends the loop with true.
				if (role.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY) {
					return true;
				}
			} catch (Exception e) {
				// Any lookup failure for one role aborts the whole check with an EJBException. It
				// does not skip that role.
				throw new EJBException(e.getMessage());
			}
		}
		return false;
	}

	private boolean isDelegateOperationAllowed(DistinguishedName userDName,
			DistinguishedName targetUserDName, String operation)
			throws AppProcessingException, EnroleAuthorizationException
	{
		boolean allowed = false;

		try {
			SystemUserSearch search = new SystemUserSearch();
			SystemUserEntity userEntity = search.lookup(userDName);
			SystemUserEntity targetEntity = search.lookup(targetUserDName);
			AccessAuthority authority = new AccessAuthority();
			// Delegation rights are expressed as access to the erisdelegated attribute of the
			// target. The operation string is "r" for listing, "rw" for adding, and "w" for
			// modifying or removing.
			allowed = authority.isAttributeOperationAllowed(userEntity,
					targetEntity, "erisdelegated",
					operation);
		} catch (ModelCommunicationException e) {
			SystemLog.getInstance().logError(
					this,
					new StringBuffer().append(
							"DelegationManagerBean.isDelegateOperationAllowed() Exception: ")
							.append(e.getMessage()).toString(), e);
		} catch (ObjectNotFoundException e) {
			SystemLog
					.getInstance()
					.logError(
							this,
							new StringBuffer()
									.append(
											"DelegationManagerBean.isDelegateOperationAllowed() Exception: SystemUser not found: ")
									.append(e.getMessage()).toString(), e);
		} catch (ModelIntegrityException e) {
			SystemLog.getInstance().logError(
					this,
					new StringBuffer().append(
							"DelegationManagerBean.isDelegateOperationAllowed() Exception: ")
							.append(e.getMessage()).toString(), e);
		}

		// Any lookup or integrity failure above leaves allowed false. Every error therefore ends
		// as an authorization failure instead of propagating, and the caller never gets false
		// back.
		if (!allowed) {
			throw new EnroleAuthorizationException();
		}
		return allowed;
	}

	/**
	 * Errors are logged and an empty collection is returned, never null. Callers cannot tell a
	 * person with no accounts from a failed search.
	 */
	private Collection getSystemUserByPersonDN(DistinguishedName personDName)
			throws RemoteException
	{
		Collection systemUsers = null;
		SystemLog log = SystemLog.getInstance();
		SearchResults results = null;
		try {
			SearchParameters params = new SearchParameters();
			// Search all system users owned by this person.
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			results = sysUserSearch.searchByOwner(personDName, params);
			systemUsers = new Vector();
			SearchResultsIterator it = results.iterator();
			while (it.hasNext()) {
				SystemUserEntity systemUserEntity = (SystemUserEntity) it
						.next();
				systemUsers.add(systemUserEntity.getDirectoryObject());
			}
			return systemUsers;
		} catch (ModelCommunicationException e) {
			log
					.logError(this,
							new StringBuffer()
									.append(
											"[DelegationManagerBean.getSystemUserByPersonDN()-- ")
									.append(e.getMessage()).toString(), e);
		} catch (ObjectNotFoundException e) {
			log
					.logError(this,
							new StringBuffer()
									.append(
											"[DelegationManagerBean.getSystemUserByPersonDN()-- ")
									.append(e.getMessage()).toString(), e);
		} catch (PartialResultsException e) {
			log
					.logError(this,
							new StringBuffer()
									.append(
											"[DelegationManagerBean.getSystemUserByPersonDN()-- ")
									.append(e.getMessage()).toString(), e);
		} finally {
			// The search results are closed on every path, including the early return inside the
			// try.
			if (results != null) {
				results.close();
			}
		}
		return new Vector(0);
	}

	private SystemUser getSystemUserByDN(DistinguishedName userDName)
			throws AppProcessingException
	{
		SystemUserEntity systemUserEntity = getSystemUserEntity(userDName);
		return (SystemUser) systemUserEntity.getDirectoryObject();
	}

	/**
	 * A user that is not found becomes an application exception naming the DN. Every other failure
	 * becomes an EJBException.
	 */
	private SystemUserEntity getSystemUserEntity(DistinguishedName userDName)
			throws AppProcessingException
	{
		try {
			// Retrieve the target user by the specified sysUserDN
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity systemUserEntity = sysUserSearch.lookup(userDName);
			return systemUserEntity;
		} catch (ObjectNotFoundException e) {
			throw ExceptionHandler.generateAppException("com.ibm.itim.user.USER_NOT_FOUND",
					userDName.getAsString());
		} catch (Exception e) {
			throw new EJBException(e.getMessage());
		}
	}

	private Collection getSystemUserDelegates(DistinguishedName sysUserDName)
			throws AppProcessingException
	{
		SystemUserEntity systemUserEntity = getSystemUserEntity(sysUserDName);
		Collection delegates = systemUserEntity.getDelegates();
		return delegates;
	}

	/**
	 * Any failure while building or sending the mail is logged and rethrown as
	 * AppProcessingException. The caller decides whether that matters.
	 */
	private void sendEmailToDelegate(Delegate delegate, String delegatorName,
			String tenantID, Locale locale) throws AppProcessingException
	{

		SystemLog log = SystemLog.getInstance();

		DistinguishedName deletegateDName = delegate.getDelegateDN();

		SystemUserEntity sysUserEntitydelegate = getSystemUserEntity(deletegateDName);

		try {
			PersonEntity personEntity = sysUserEntitydelegate.getOwner();
			Person person = (Person) personEntity.getDirectoryObject();

			I18NMessage i18NMessage = new I18NMessage(locale, "Messages");
			String subject = i18NMessage.getMessage(MAIL_SUBJECT);
			// get the body of the mail message from properties file
			String content = i18NMessage.getMessage(MAIL_CONTENT);

			StringBuffer message = new StringBuffer();
			message.append("<TABLE class=\"content\"><TR>");

			// Text message
			message.append("<TD COLSPAN=\"2\"><B>");
			message.append(content);
			message.append("</B></TD></TR>");

			// Display delegator name.
			message.append("<TR><TD><B>");
			message.append(new StringBuffer().append(i18NMessage
					.getMessage(FOR)).append(":").toString());
			message.append("</B></TD>");
			message.append("<TD><B>");
			message.append(delegatorName);
			message.append("</B></TD></TR>");

			// Display start date
			message.append("<TR><TD><B>");
			message.append(new StringBuffer().append(i18NMessage
					.getMessage(FROM)).append(":").toString());
			message.append("</B></TD>");
			message.append("<TD><B>");
			// The dates are appended with Date.toString(), so they are not formatted for the given
			// locale.
			message.append(delegate.getStartDate());
			message.append("</B></TD></TR>");

			//		  Display end date
			message.append("<TR><TD><B>");
			message
					.append(new StringBuffer().append(
							i18NMessage.getMessage(TO)).append(":").toString());
			message.append("</B></TD>");
			message.append("<TD><B>");
			message.append(delegate.getEndDate());
			message.append("</B></TD></TR></TABLE>");

			RecipientFinder rFinder = new RecipientFinder(person
					.getDistinguishedName());

			Collection emailList = rFinder.getRecipientEmails();
			String htmlMsg = HTMLMessageRender.generateHTML(MSG_TEMPLATE,
					message.toString(), tenantID, locale);
			// The same markup is passed as both the plain body and, wrapped in the template, as
			// the HTML body.
			NotificationMessage notifyMsg = new NotificationMessage(emailList,
					subject, message.toString(), htmlMsg);
			MailManager.notify(notifyMsg);

		} catch (Exception ex) {
			log.logError(this, "Exception: ", ex);
			throw new AppProcessingException(ex.getMessage());
		}

	}

	/**
	 * This method determines which of the selected Persons own accounts that
	 * have delegates. The accounts are leveraged as they can have delegates
	 * and the persons cannot.
	 * 
	 * @param selectedPersonDns Collection of selected Person DistinguishedNames
	 * @param signedToken the authentication information of the requester.
	 * @return the DNs of the selected Persons that have accounts with
	 *         delegates.
	 * @exception AppProcessingException if the data is not valid and cannot
	 *                determine if a delete or suspend can be invoked on the
	 *                Person.
	 */
	public Collection checkForDelegates(AuthenticationObject signedToken,
			Collection selectedPersonDns) throws AppProcessingException,
			AuthorizationException, ApplicationException,
			EnroleAuthorizationException
	{
		SystemLog log = SystemLog.getInstance();
		Collection delegates = new Vector();
		Iterator personIt = selectedPersonDns.iterator();
		SearchParameters searchParams = new SearchParameters();
		SystemUserSearch systemUserSearch = new SystemUserSearch();

		while (personIt.hasNext()) {
			try {
				// The selected entries must be DN strings. Any other type fails the cast and
				// becomes an EJBException.
				DistinguishedName personDN = new DistinguishedName(
						(String) (personIt.next()));
				// get the persons list of accounts
				Collection itimAccounts = getSystemUserByPersonDN(signedToken,
						personDN);
				Iterator accountIt = itimAccounts.iterator();
				while (accountIt.hasNext()) {
					SystemUser itimAccount = (SystemUser) (accountIt.next());

					SearchResults searchResults = systemUserSearch
							.searchByDelegate(signedToken.getTenantDN(),
									itimAccount.getDistinguishedName(),
									searchParams);
					// if any of the persons accounts
					// have delegates, return the person, then break to next
					// person
					try {
						if (searchResults.size() > 0) {
							delegates.add(personDN.getAsString());
							break;
						}
					} finally {
						searchResults.close();
					}
				}
			} catch (ModelCommunicationException e) {
				log.logError(this, "checkForDelegates()", e.getMessage());
				throw new AppProcessingException(e.getMessage());
			} catch (ObjectNotFoundException e) {
				log.logError(this, "checkForDelegates()", e.getMessage());
				throw new AppProcessingException(e.getMessage());
			} catch (PartialResultsException e) {
				log.logError(this, "checkForDelegates()", e.getMessage());
				throw new AppProcessingException(e.getMessage());
			} catch (Exception e) {
				throw new EJBException(e.getMessage());
			}
		}
		return delegates;
	}

	/**
	 * This returns the DN strings of the selected accounts that act as a delegate for someone in
	 * the requester's tenant. An empty selection returns an empty collection.
	 */
	public Collection checkSystemUsersForDelegates(
			AuthenticationObject signedToken, Collection selectedSystemUserDns)
			throws AppProcessingException, AuthorizationException,
			ApplicationException, EnroleAuthorizationException
	{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		SystemLog log = SystemLog.getInstance();
		Collection delegates = new Vector();
		Iterator iterator = selectedSystemUserDns.iterator();
		SearchParameters searchParams = new SearchParameters();
		SystemUserSearch systemUserSearch = new SystemUserSearch();

		while (iterator.hasNext()) {
			try {
				// An unknown account DN raises an application exception from the lookup, which the
				// generic catch below turns into an EJBException.
				SystemUser itimAccount = getSystemUserByDN(new DistinguishedName(
						(String) (iterator.next())));
				SearchResults searchResults = systemUserSearch
						.searchByDelegate(signedToken.getTenantDN(),
								itimAccount.getDistinguishedName(),
								searchParams);
				try {
					if (searchResults.size() > 0) {
						DistinguishedName dn = itimAccount.getDistinguishedName();
						delegates.add(dn.getAsString());

					}
				} finally {
					searchResults.close();
				}

			} catch (ModelCommunicationException e) {
				log.logError(this, "checkForDelegates()", e.getMessage());
				throw new AppProcessingException(e.getMessage());
			} catch (ObjectNotFoundException e) {
				log.logError(this, "checkForDelegates()", e.getMessage());
				throw new AppProcessingException(e.getMessage());
			} catch (PartialResultsException e) {
				log.logError(this, "checkForDelegates()", e.getMessage());
				throw new AppProcessingException(e.getMessage());
			} catch (Exception e) {
				throw new EJBException(e.getMessage());
			}
		}
		return delegates;
	}
}
