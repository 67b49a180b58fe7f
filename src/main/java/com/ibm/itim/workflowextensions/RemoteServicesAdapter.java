/*
 * Carries out account provisioning steps for workflow activities by sending add, modify, suspend,
 * restore, delete and password-change requests to a connector from ConnectorFactory, then turning
 * the connector's status into a ProcessResult. Each operation derives the process id, activity id
 * and expiry time from the shared ExecutionContext (or uses zero when it is null). It builds an
 * AsyncTaskCompletion46 connection point carrying the operation code and the data needed later,
 * and after an exact SUCCESSFUL status raises a mail notification through NotificationManager.
 * setContext or the one-argument constructor must supply the context before notifications or retry
 * handling run, since those paths read it.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.remoteservices.ejb.mediation.AddRequestStatus;
import com.ibm.itim.remoteservices.ejb.mediation.ConnectionPoint;
import com.ibm.itim.remoteservices.ejb.mediation.Connector;
import com.ibm.itim.remoteservices.ejb.mediation.ConnectorFactory;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.engine.TemplateWorkflowDeProvisionRuntimeContext;
import com.ibm.itim.workflow.engine.TemplateWorkflowNewAccountRuntimeContext;
import com.ibm.itim.workflow.engine.TemplateWorkflowNewPasswordRuntimeContext;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RemoteServicesAdapter {

	private static final String CLASS_NAME = RemoteServicesAdapter.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(RemoteServicesAdapter.class);

	/**
	 * Logs under the category formed as "profiling." followed by the full class name, kept apart
	 * from the ordinary trace logger.
	 */
	private static final PDLogger profilingTraceLogger = JLogUtil
			.getTraceLoggerByCategory(new StringBuffer("profiling").append(".")
					.append(CLASS_NAME).toString());

	/**
	 * Key looked up in the "Labels" message bundle, so every deprovision notice carries this
	 * policy-enforcement reason whatever caused the suspend or delete.
	 */
	private static final String REASON_ENFORCE = "DEPROVISION_REASON_POLICYENFORCEMENT";
	private static final String ENROLE_PROPS = "enrole";
	private static final String SUPPRESS_PASSWORD_ON_RESTORE_PROP = "account.restore.password.suppress";

	/**
	 * Shared by all instances and set once when the class loads; it stays true unless the property
	 * is present and differs from "true".
	 */
	private static boolean notifyNewAccounts = true;

	static {

		// Any failure to read the properties keeps the default of true, so notifications stay on
		// when configuration cannot be loaded.
		try {
			PropertiesManager props = PropertiesManager.gInstance();
			String notifyAccount = props.getProperty(ENROLE_PROPS,
					"enrole.workflow.notifynewaccount");
			if (notifyAccount != null) {
				// The comparison ignores case, so "TRUE" enables notices while "yes" or "1" turns
				// them off.
				notifyNewAccounts = notifyAccount.equalsIgnoreCase("true");
			}
		} catch (Exception e) {
			// revert to default.
		}
	}

	/**
	 * Read by every operation; when null, ids and the time limit fall back to zero, and
	 * notifyNewAccount sends nothing.
	 */
	private ExecutionContext ctx = null;

	public RemoteServicesAdapter() {
		super();
	}

	public RemoteServicesAdapter(ExecutionContext c) {
		super();
		setContext(c);
	}

	public void setContext(ExecutionContext c) {
		ctx = c;
	}

	// notify the new account using information from the execution context
	public ProcessResult notifyNewAccount(Person person, Service service,
			Account account, DistinguishedName accountDN) {

		// Both a context and the class-wide flag are needed; without either, the method still
		// returns the same result code.
		if ((ctx != null) && notifyNewAccounts) {

			DistinguishedName initiatedByDN = ctx.getProcessInfo()
					.getRequester().getDistinguishedName();

			// The flag is false only when the requester's DN equals the owner's DN, so a
			// self-service request is marked differently from one made by someone else.
			boolean sendPassword = (initiatedByDN == null)
					|| (!initiatedByDN.equals(person.getDistinguishedName()));

			NotificationManager.notify(
					"enrole.workflow.notification.newaccount",
					new TemplateWorkflowNewAccountRuntimeContext(ctx, person
							.getDistinguishedName(), accountDN, service
							.getDistinguishedName(), account
							.getRawAttributes().values(), sendPassword, true));
		}

		// The same code is returned whether or not a notice was sent.
		return new ProcessResult("SS");
	}

	/**
	 * Unlike notifyNewAccount, this reads the context with no null check and passes false as the
	 * last flag of the runtime context.
	 */
	private void notifyModifiedAccount(Person person, Service service,
			Account account) {

		DistinguishedName initiatedByDN = ctx.getProcessInfo().getRequester()
				.getDistinguishedName();

		boolean sendPassword = (initiatedByDN == null)
				|| (!initiatedByDN.equals(person.getDistinguishedName()));

		NotificationManager.notify(
				"enrole.workflow.notification.changeaccount",
				new TemplateWorkflowNewAccountRuntimeContext(ctx, person
						.getDistinguishedName(), account.getDistinguishedName(),
						service.getDistinguishedName(),
						account.getRawAttributes().values(), sendPassword,
						false));
	}

	private void notifyRestore(Person person, Service service, Account account) {

		DistinguishedName initiatedByDN = ctx.getProcessInfo().getRequester()
				.getDistinguishedName();

		boolean sendPassword = (initiatedByDN == null)
				|| (!initiatedByDN.equals(person.getDistinguishedName()));

		NotificationManager
				.notify(
						"enrole.workflow.notification.restoreaccount",
						new TemplateWorkflowNewAccountRuntimeContext(ctx,
								person.getDistinguishedName(), account
										.getDistinguishedName(), service
										.getDistinguishedName(), account
										.getRawAttributes().values(),
								sendPassword, true));
	}

	/**
	 * Only the exact string "Suspend" selects the suspend category; any other action, such as
	 * "Remove", selects the deprovision category.
	 */
	private void notifyDeprovision(Person person, Service service,
			Account account, String action) {

		String notificationCategory = null;

		if (action.equals("Suspend")) {
			notificationCategory = "enrole.workflow.notification.suspendaccount";
		} else {
			// Remove
			notificationCategory = "enrole.workflow.notification.deprovision";
		}

		I18NMessage msg = new I18NMessage("Labels");

		NotificationManager.notify(notificationCategory,
				new TemplateWorkflowDeProvisionRuntimeContext(ctx, person
						.getDistinguishedName(), service
						.getDistinguishedName(), account, action, msg
						.getMessage(REASON_ENFORCE)));
	}

	// notify the account password using information passed as input parameters
	public ProcessResult notifyPassword(DistinguishedName accountDN,
			byte[] password) {

		// A null or zero-length password sends no notice, yet the result code is the same either
		// way.
		if ((password != null) && (password.length > 0)) {

			NotificationManager.notify(
					"enrole.workflow.notification.newpassword",
					new TemplateWorkflowNewPasswordRuntimeContext(ctx,
							accountDN, password));
		}

		return new ProcessResult("SS");
	}

	/**
	 * Integer codes handed to AsyncTaskCompletion46 to say which request the completion belongs
	 * to.
	 */
	static class Operation {
		public static final int ADD_VAL = 1;
		public static final int MODIFY_VAL = 2;
		public static final int DELETE_VAL = 3;
		public static final int SUSPEND_VAL = 4;
		public static final int RESTORE_VAL = 5;
		public static final int CHANGE_PASSWORD_VAL = 6;

		/**
		 * Maps a code to its constant name; codes outside 1 to 6 give a generated label, so -1
		 * yields "Invalid_Operation_-1".
		 */
		static String getName(int op) {
			String text = null;
			switch (op) {
			case ADD_VAL:
				text = "ADD_VAL";
				break;
			case MODIFY_VAL:
				text = "MODIFY_VAL";
				break;
			case DELETE_VAL:
				text = "DELETE_VAL";
				break;
			case SUSPEND_VAL:
				text = "SUSPEND_VAL";
				break;
			case RESTORE_VAL:
				text = "RESTORE_VAL";
				break;
			case CHANGE_PASSWORD_VAL:
				text = "CHANGE_PASSWORD_VAL";
				break;
			default:
				text = new StringBuffer().append("Invalid_Operation_").append(op)
						.toString();
			}
			return text;
		}
	}

	// create account
	public ProcessResult createAccount(Person owner, Service service,
			Account account, AccountCompliance acctCompliance, int CAAlert)
			throws RetryException {

		try {
			// With no context, process and activity ids are zero and the time limit is zero.
			long processId = (ctx == null) ? 0 : ctx.getProcessId();
			long activityId = (ctx == null) ? 0 : ctx.getActivityId();
			long timeLimit = (ctx == null) ? 0 : ctx.getActivityDef()
					.getLimit();
			// The limit is added as milliseconds to the current time; with a null context the
			// request expires at the moment it is built.
			Date expirationDate = new Date(new Date().getTime() + timeLimit);

			PersonEntity personEntity = new PersonEntity(owner);
			ServiceEntity serviceEntity = ServiceEntity.create(service);

			Connector connector = new ConnectorFactory()
					.getConnector(serviceEntity);

			// Add Account,Reconcile,Compliance to Connection Point for
			// PostProcess
			ConnectionPoint connectionPoint = new AsyncTaskCompletion46(
					processId, activityId, owner.getDistinguishedName(), service
							.getDistinguishedName(), account.getUserId(),
					acctCompliance, Operation.ADD_VAL, CAAlert, null, null);

			// The activity id, as a string, serves as the request id, and the connection point
			// receives the later completion.
			AddRequestStatus requestStatus = connector.add(personEntity,
					account.getRawAttributes(), Long.toString(activityId),
					expirationDate, connectionPoint);

			// Only SUCCESSFUL triggers the new-account notice; SUCCESSFUL_WARNING and pending
			// results do not, and the DN comes from the connector's status, not from the account
			// object.
			if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL) {

				DistinguishedName accountDN = new DistinguishedName(
						requestStatus.getAccountDN());

				notifyNewAccount(owner, service, account, accountDN);
			}

			// No output data is attached; a retryable failure can leave here as a RetryException,
			// which is not caught below.
			return translateMediatorStatus(requestStatus, null);

		} catch (RemoteServicesException rsex) {

			// Only connector and remote-service failures are turned into a result here; other
			// exceptions propagate to the caller.
			return ExceptionUtil.constructResult(rsex);
		}
	}

	// modify account
	public ProcessResult modifyAccount(Person owner, Service service,
			Account account, AccountCompliance accountCompliance, int CAAlert)
			throws RetryException {

		try {
			long processId = (ctx == null) ? 0 : ctx.getProcessId();
			long activityId = (ctx == null) ? 0 : ctx.getActivityId();
			long timeLimit = (ctx == null) ? 0 : ctx.getActivityDef()
					.getLimit();
			Date expirationDate = new Date(new Date().getTime() + timeLimit);

			ServiceEntity serviceEntity = ServiceEntity.create(service);

			Connector connector = new ConnectorFactory()
					.getConnector(serviceEntity);

			// Add Account,Reconcile,Compliance to Connection Point for
			// PostProcess
			ConnectionPoint connectionPoint = new AsyncTaskCompletion46(
					processId, activityId, owner.getDistinguishedName(), service
							.getDistinguishedName(), account.getUserId(),
					accountCompliance, Operation.MODIFY_VAL, CAAlert, null,
					account.getChanges());

			// Guarding on the log level avoids building the change strings when DEBUG_MAX tracing
			// is off.
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				Collection changes = account.getChanges().values();
				Iterator it = changes.iterator();
				traceLogger.text(Level.DEBUG_MAX, this, "modifyAccount",
						new StringBuffer()
								.append("Modification of account: ").append(
										account.getName()).toString());
				while (it.hasNext()) {
					traceLogger.text(Level.DEBUG_MAX, this, "modifyAccount",
							new StringBuffer().append("Account change: ")
									.append(it.next()).toString());
				}
			}

			// The account's pending changes travel both in the AccountEntity and in the connection
			// point built above.
			RequestStatus requestStatus = connector.modify(new AccountEntity(
					account), Long.toString(activityId), expirationDate,
					connectionPoint);

			// raise a notification to the user if appropriate
			if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL) {

				// A notice is sent only on an exact SUCCESSFUL status; a warning or pending status
				// sends none.
				notifyModifiedAccount(owner, service, account);
			}

			return translateMediatorStatus(requestStatus, null);

		} catch (RemoteServicesException rsex) {

			return ExceptionUtil.constructResult(rsex);
		}
	}

	// suspend account
	public ProcessResult suspendAccount(Person owner, Service service,
			Account account) throws RetryException {

		try {
			long processId = (ctx == null) ? 0 : ctx.getProcessId();
			long activityId = (ctx == null) ? 0 : ctx.getActivityId();
			long timeLimit = (ctx == null) ? 0 : ctx.getActivityDef()
					.getLimit();
			Date expirationDate = new Date(new Date().getTime() + timeLimit);

			ServiceEntity serviceEntity = ServiceEntity.create(service);
			AccountEntity accountEntity = new AccountEntity(account);

			Connector connector = new ConnectorFactory()
					.getConnector(serviceEntity);

			// Connection Point for PostProcess
			ConnectionPoint connectionPoint = new AsyncTaskCompletion46(
					processId, activityId, null, null, null, null,
					Operation.SUSPEND_VAL, -1, null, null);

			// Unlike add and modify, the connection point here carries no owner, service, user id
			// or compliance data, and -1 for the alert value.
			RequestStatus requestStatus = connector.suspend(accountEntity,
					Long.toString(activityId), expirationDate, connectionPoint);

			// raise a notification to the user if appropriate
			if ((owner != null)
					&& (requestStatus.getStatus() == RequestStatus.SUCCESSFUL)) {
				// A null owner skips the notice even on success, so orphan accounts can be
				// suspended without mail.
				notifyDeprovision(owner, service, account, "Suspend");
			}

			return translateMediatorStatus(requestStatus, null);

		} catch (RemoteServicesException rsex) {

			return ExceptionUtil.constructResult(rsex);
		}
	}

	// restore account
	public ProcessResult restoreAccount(Person owner, Service service,
			Account account) throws RetryException {

		try {
			long processId = (ctx == null) ? 0 : ctx.getProcessId();
			long activityId = (ctx == null) ? 0 : ctx.getActivityId();
			long timeLimit = (ctx == null) ? 0 : ctx.getActivityDef()
					.getLimit();
			Date expirationDate = new Date(new Date().getTime() + timeLimit);

			ServiceEntity serviceEntity = ServiceEntity.create(service);
			AccountEntity accountEntity = new AccountEntity(account);

			Connector connector = new ConnectorFactory()
					.getConnector(serviceEntity);

			// Connection Point for PostProcess
			ConnectionPoint connectionPoint = new AsyncTaskCompletion46(
					processId, activityId, null, null, null, null,
					Operation.RESTORE_VAL, -1, null, null);

			// The stored password bytes are sent with the restore unless the service profile or
			// configuration asks to suppress them.
			byte[] encryptedPassword = account.getPassword();
			if (suppressPasswordChangeOnRestore(service, serviceEntity)) {
				encryptedPassword = null;
			}

			RequestStatus requestStatus = connector.restore(accountEntity,
					encryptedPassword, Long.toString(activityId),
					expirationDate, connectionPoint);

			// raise a notification to the user if appropriate
			if ((account.getOwnerDN() != null)
					&& (requestStatus.getStatus() == RequestStatus.SUCCESSFUL)) {

				// The check above uses the account's owner DN rather than the owner argument, so a
				// non-null owner DN with a null owner argument would still reach this call.
				notifyRestore(owner, service, account);
			}

			return translateMediatorStatus(requestStatus, null);

		} catch (RemoteServicesException rsex) {

			return ExceptionUtil.constructResult(rsex);
		}
	}

	/**
	 * Decides whether the restore request omits the password, defaulting to false whenever the
	 * profile or property cannot be read.
	 */
	private boolean suppressPasswordChangeOnRestore(Service service,
			ServiceEntity serviceEntity) {

		boolean bSuppress = false;
		try {
			ServiceProfile profile = serviceEntity.getConcreteServiceProfile();
			// A profile that forbids passwords on restore always suppresses, without consulting
			// the property.
			if (!profile.isPasswordAllowedOnRestore()) {
				bSuppress = true;
			} else if ((!profile.isPasswordRequiredOnRestore())
					|| (service.isEnrole())) {
				// The property is consulted only when the profile allows but does not require a
				// password, or when the service reports isEnrole; a required password on any other
				// service is never suppressed.
				try {
					PropertiesManager props = PropertiesManager.gInstance();
					String sSuppress = props.getProperty("enrole",
							SUPPRESS_PASSWORD_ON_RESTORE_PROP);
					// The Boolean constructor yields true only for "true" in any case; a missing
					// property (null) yields false.
					bSuppress = new Boolean(sSuppress);
				} catch (IOException ioe) {
					/* ignore */
				}
			}
			if (bSuppress) {
				traceLogger
						.text(
								Level.DEBUG_MAX,
								this,
								"suppressPasswordChangeOnRestore",
								"Password notify suppressed");
			}
		} catch (ObjectNotFoundException onfex) {
			// If the profile lookup fails, bSuppress is still false, so the restore goes ahead
			// with the password.
			traceLogger.text(Level.DEBUG_MAX, this,
					"suppressPasswordChangeOnRestore",
					"ObjectNotFound -- not suppressing");
			/* ignore, just treat as no suppressing */
		} catch (ModelCommunicationException mcex) {
			traceLogger.exception(Level.DEBUG_MIN, this,
					"suppressPasswordChangeOnRestore", mcex,
					"Exception -- not suppressing");
		}
		// Example: a profile that allows but does not require a password, with the property set to
		// "True", returns true; the same profile with the property absent returns false.
		return bSuppress;
	}

	// delete account
	public ProcessResult deleteAccount(Person owner, Service service,
			Account account, Collection complianceIssues) throws RetryException {

		try {
			long processId = (ctx == null) ? 0 : ctx.getProcessId();
			long activityId = (ctx == null) ? 0 : ctx.getActivityId();
			long timeLimit = (ctx == null) ? 0 : ctx.getActivityDef()
					.getLimit();
			Date expirationDate = new Date(new Date().getTime() + timeLimit);

			ServiceEntity serviceEntity = ServiceEntity.create(service);
			AccountEntity accountEntity = new AccountEntity(account);

			Connector connector = new ConnectorFactory()
					.getConnector(serviceEntity);

			// Add Compliance to Connection Point for PostProcess
			ConnectionPoint connectionPoint = new AsyncTaskCompletion46(
					processId, activityId, account.getTenantDN(), null, null,
					null, Operation.DELETE_VAL, -1, complianceIssues, null);

			// The connection point for a delete carries the account's tenant DN in the slot where
			// other operations pass the owner DN, plus the caller's compliance issues.
			RequestStatus requestStatus = connector.delete(accountEntity,
					Long.toString(activityId), expirationDate, connectionPoint);

			// raise a notification to the user if appropriate
			if ((owner != null)
					&& (requestStatus.getStatus() == RequestStatus.SUCCESSFUL)) {

				// Passing "Remove" selects the deprovision category in notifyDeprovision.
				notifyDeprovision(owner, service, account, "Remove");
			}

			return translateMediatorStatus(requestStatus, null);

		} catch (RemoteServicesException rsex) {

			return ExceptionUtil.constructResult(rsex);
		}
	}

	// change password
	public ProcessResult changePassword(Service service, Account account)
			throws RetryException {
		// Defaults to notifying, matching the string form parsed by the three-argument overload.
		return changePassword(service, account, "true");
	}

	public ProcessResult changePassword(Service service, Account account,
			String notifyFlag) throws RetryException {

		try {
			long processId = (ctx == null) ? 0 : ctx.getProcessId();
			long activityId = (ctx == null) ? 0 : ctx.getActivityId();
			long timeLimit = (ctx == null) ? 0 : ctx.getActivityDef()
					.getLimit();
			Date expirationDate = new Date(new Date().getTime() + timeLimit);

			ServiceEntity serviceEntity = ServiceEntity.create(service);
			AccountEntity accountEntity = new AccountEntity(account);

			Connector connector = new ConnectorFactory()
					.getConnector(serviceEntity);

			// Connection Point for PostProcess
			ConnectionPoint connectionPoint = new AsyncTaskCompletion46(
					processId, activityId, null, null, null, null,
					-1, -1, null, null);

			// These same bytes go to the connector and, on success, into the password notice.
			byte[] encryptedPassword = account.getPassword();

			RequestStatus requestStatus = connector.changePassword(
					accountEntity, encryptedPassword,
					Long.toString(activityId), expirationDate, connectionPoint);

			// raise a notification to the user if requested
			boolean bNotify = new Boolean(notifyFlag).booleanValue();
			// notifyFlag follows Boolean parsing: "TRUE" or "true" notify, while null, "yes" or
			// any other text do not; an account with no owner DN never gets a notice.
			if (bNotify && (account.getOwnerDN() != null)
					&& (requestStatus.getStatus() == RequestStatus.SUCCESSFUL)) {

				notifyPassword(account.getDistinguishedName(), encryptedPassword);
			}

			return translateMediatorStatus(requestStatus, null);

		} catch (RemoteServicesException rsex) {

			return ExceptionUtil.constructResult(rsex);
		}
	}

	// Creates a WFT ProcessResult value object from a mediator Status object
	private ProcessResult translateMediatorStatus(RequestStatus requestStatus,
			List outputData) throws RetryException {

		int status;
		String result;
		String resultDetail;

		// Starts from a completed status with "SW" so each branch below only overrides what
		// differs.
		status = ProcessResult.STATUS_COMPLETE;
		result = "SW";
		resultDetail = requestStatus.getXMLFormattedMessage();

		// A pending request is the only case that returns a waiting status; all other branches
		// leave the status complete.
		if (requestStatus.pending()) {
			status = ProcessResult.STATUS_WAIT;
			result = "PE";

		} else if (requestStatus.succeeded()) {
			// A plain success gives "SS" and a success with warning gives "SW".
			result = (requestStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING) ? "SW"
					: "SS";

		} else if (requestStatus.failed()) {
			int reason = requestStatus.getReason();
			traceLogger
					.text(Level.DEBUG_MID, this, "translateMediator",
							new StringBuffer().append(
									"Request State failed: status = ").append(
									requestStatus.getStatusAsString()).append(
									", Reason = ").append(reason).append(" (")
									.append(requestStatus.getReasonAsString())
									.append(")").toString());

			// Only these four reasons are retried; any other failure reason is final straight
			// away.
			switch (reason) {
			case RequestStatus.COMMUNICATION_ERROR:
			case RequestStatus.CONFIGURATION_ERROR:
			case RequestStatus.AUTHENTICATION_ERROR:
			case RequestStatus.TIME_LIMIT_EXCEEDED_ERROR:
				// Retryable reasons: the activity is retried until the retry
				// limit is reached, then it fails
				RetryException retryException = new RetryException(
						resultDetail, null);
				// Example: if getMaxRetries returns 3, retry counts 0, 1 and 2 throw and the
				// activity is re-run, while count 3 stops retrying and records "SF".
				if (ctx.getActivity().getRetryCount() >= retryException
						.getMaxRetries()) {
					traceLogger
							.text(
									Level.DEBUG_MIN,
									this,
									"translateMediator",
									new StringBuffer()
											.append(
													"Retryable failure reason = ")
											.append(reason)
											.append(" (")
											.append(
													requestStatus
															.getReasonAsString())
											.append(")")
											.append(
													", but Activity retryable failure count exceeded retry limit of ")
											.append(
													retryException
															.getMaxRetries())
											.append(
													" for Activity Id: ")
											.append(
													ctx
															.getActivityDesignId())
											.toString());
					// After the limit is reached the failure is reported as a completed result
					// rather than thrown.
					result = "SF";
				} else {
					traceLogger.text(Level.DEBUG_MID, this, "translateMediator",
							"retryable failure reason, retrying request");
					// Thrown out through the public operation, whose catch handles only
					// RemoteServicesException.
					throw retryException;
				}
				break;

			default:
				// Any non-retryable failure reason ends as a completed result with "SF".
				traceLogger
						.text(Level.DEBUG_MID, this, "translateMediator",
								new StringBuffer().append(
										"unrecognised reason=").append(reason)
										.append(" (assuming summary=FAILED)")
										.toString());
				result = "SF";
			}

		} else {
			// A status that is neither pending, succeeded nor failed is treated as a completed
			// failure, not as an error.
			traceLogger.text(Level.DEBUG_MID, this, "translateMediator",
					new StringBuffer().append("unrecognised status=").append(
							requestStatus.getStatus()).append(
							" (assuming COMPLETE, summary=FAILED)").toString());
			result = "SF";
		}

		// The connector's XML message is kept as the detail in every case, including failures.
		return new ProcessResult(status, result, resultDetail, outputData);
	}
}
