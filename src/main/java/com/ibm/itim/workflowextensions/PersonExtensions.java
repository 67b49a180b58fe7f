/*
 * Runs person lifecycle operations for workflows: create, modify, delete, suspend, restore,
 * transfer and policy enforcement. Each operation returns a ProcessResult, and ITIMExceptions are
 * turned into results by ExceptionUtil rather than propagated. The ctx and isBackground fields are
 * read on every call, so setContext and setIsBackground must run before an operation for it to see
 * them. Create, modify and transfer save the person, recompute dynamic roles, save again and audit
 * the role log. Delete, suspend and restore gather the person's accounts and split them into
 * unordered accounts, sent one at a time, and ordered groups, sent to the tenant's Global
 * category; per-account failures are collected rather than aborting.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.DuplicateEntryException;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonFactory;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.policy.dynanalysis.ManualAccountActionAnalysis;
import com.ibm.itim.policy.dynanalysis.PersonAccountActions;
import com.ibm.itim.policy.dynanalysis.PersonDataChangeAnalysis;
import com.ibm.itim.role.MembershipChange;
import com.ibm.itim.role.PersonMembershipChange;
import com.ibm.itim.role.RoleAuthority;
import com.ibm.itim.role.RoleAuthorityException;
import com.ibm.itim.role.RoleError;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.engine.WorkItemManager;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PersonExtensions {

	/**
	 * Assigned once in the static block below, using the class name as the trace logger name.
	 */
	private static final PDLogger traceLogger;

	/**
	 * key used to audit the role changes data in workflows
	 */
	public static final String ROLE_CHANGE_LABEL = "roleChanges";

	/**
	 * When null, operations use a user orchestration context, skip role-change auditing, and pass
	 * process and activity ids of 0 to the fulfillment handler.
	 */
	private ExecutionContext ctx;
	/**
	 * Passed to the workflow orchestration context (only when ctx is set) and always to
	 * FulfillAccountActionsHandler.
	 */
	private boolean isBackground;
	private static final String CLASS_NAME = PersonExtensions.class.getName();

	static {

		traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	}

	/**
	 * Constructor 
	 */
	public PersonExtensions() {
		ctx = null;
		isBackground = false;
	}

	/**
	 * Constructor with execution context
	 * 
	 * @param workflowContext execution workflow context
	 */
	public PersonExtensions(ExecutionContext workflowContext) {
		// Fields are reset before setContext, so passing null here behaves the same as the
		// no-argument constructor.
		ctx = null;
		isBackground = false;
		setContext(workflowContext);
	}

	/**
	 * Sets the execution context from the invoking process
	 * 
	 * @param ctx the execution context
	 */
	public void setContext(ExecutionContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * @param _flag if the process is to be a background or foreground process
	 * 
	 */
	public void setIsBackground(boolean _flag) {
		// Read at each operation call, so changing it affects only later calls.
		isBackground = _flag;
	}

	/**
	 * Gets the correct Orchestration Context
	 */
	private OrchestrationContext getOrchestrationContext() {
		// A new context object is built on every call; delete, suspend and restore each build one
		// and share it across all of their account operations.
		OrchestrationContext returnContext = null;
		if (ctx == null) {
			returnContext = new UserOrchestrationContext(null);
		} else {
			// Ties orchestration to the current workflow process and activity, carrying the
			// background flag.
			returnContext = new WorkflowOrchestrationContext(ctx.getProcessId(), ctx.getActivityId(), isBackground, null);
		}
		return returnContext;
	}

	/**
	 * Calculates dynamic role memberships for a person.
	 * 
	 * @param person The person to process
	 * 
	 * @throws RoleAuthorityException
	 * @throws ModelCommunicationException
	 */
	private RoleChangeLog applyDynamicRoleChanges(Person person) throws RoleAuthorityException,
			ModelCommunicationException {

		// Changes are applied to the in-memory person only; every caller must call update on its
		// PersonEntity afterwards to persist the new role memberships.
		final PersonEntity policyPersonEntity = new PersonEntity(person);
		final RoleAuthority authority = new RoleAuthority();
		final Collection changes = authority.calculatePersonMembershipChanges(policyPersonEntity);
		final RoleChangeLog roleChangeLog = new RoleChangeLog(person);

		// RoleError events are logged rather than thrown, so a partial role calculation still
		// returns a log. Events of other types, and membership changes that are neither ADD nor
		// REMOVE, are ignored.
		for (Iterator it = changes.iterator(); it.hasNext();) {
			Object event = it.next();
			if (event instanceof RoleError) {
				roleChangeLog.addError((RoleError) event);
			} else if (event instanceof PersonMembershipChange) {
				PersonMembershipChange change = (PersonMembershipChange) event;
				// change 0 adds the role, change 1 removes it
				if (change.getChange() == MembershipChange.ADD) {
					// The role's directory object supplies both the log entry and the DN that is
					// added to the person.
					Role role = (Role) change.getRole().getDirectoryObject();
					roleChangeLog.addRole(role);
					person.addRole(role.getDistinguishedName());
				} else if (change.getChange() == MembershipChange.REMOVE) {
					Role role = (Role) change.getRole().getDirectoryObject();
					roleChangeLog.removeRole(role);
					// Removal is recorded in the log and applied to the person by DN, mirroring
					// the add branch.
					person.removeRole(role.getDistinguishedName());
				}
			}
		}

		return roleChangeLog;
	}

	/**
	 * Create a new person in the Tivoli Identity Manager system.
	 * 
	 * @param container the new parent for the person
	 * @param person the person to be created
	 */
	public ProcessResult createPerson(OrganizationalContainer container, Person person) throws RetryException {

		ProcessResult pr;
		try {
			// Summary and details stay as "SS" and null unless the duplicate-entry path below
			// replaces them.
			String createResultSummary = "SS";
			String createResultDetails = null;

			OrganizationalContainerEntity orgContainerEntity = new OrganizationalContainerEntity(container);

			PersonEntity personEntity = null;
			try {
				PersonFactory personFactory = new PersonFactory();
				personEntity = personFactory.create(orgContainerEntity, person);
			} catch (DuplicateEntryException e) {
				traceLogger.exception(
						Level.DEBUG_MIN,
						this,
						"createPerson",
						e,
						"Retry on the activity. Person has already been added");

				// On a duplicate, the entity already stored in the directory is reused, so a rerun
				// of the activity continues with role calculation instead of failing. The result
				// summary becomes "SW", and the details hold the exception XML.
				personEntity = (PersonEntity) e.getEntity();
				createResultSummary = "SW";
				createResultDetails = e.toXML();
			}

			// Roles are computed on the directory object held by the created (or existing) entity,
			// not on the caller's person argument, and that object is what the result returns.
			Person newPerson = (Person) personEntity.getDirectoryObject();
			RoleChangeLog roleChanges = applyDynamicRoleChanges(newPerson);
			// Persists the role memberships that applyDynamicRoleChanges added to or removed from
			// newPerson.
			personEntity.update();

			// Auditing needs a workflow context; without ctx the role log is discarded.
			if (ctx != null) {
				ctx.auditActivityData(PersonExtensions.ROLE_CHANGE_LABEL, roleChanges);
			}

			ArrayList list = new ArrayList();
			list.add(newPerson);
			pr = new ProcessResult(createResultSummary, createResultDetails, list);

		} catch (ITIMException e) {
			// Any ITIMException from creation, role calculation or update becomes the returned
			// result.
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

	/**
	 * Modify the specified person entry in the Tivoli Identity Manager system.
	 * 
	 * @param newPerson the person to be modified
	 */
	public ProcessResult modifyPerson(Person newPerson) throws RetryException {

		ProcessResult pr;
		try {
			// The guard avoids building strings and walking the change list when DEBUG_MAX tracing
			// is off.
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this, "modifyPerson", "Modifying: " + newPerson.toString());
				AttributeChangeIterator tmp = newPerson.getChanges().iterator();
				while (tmp.hasNext()) {
					traceLogger.text(Level.DEBUG_MAX, this, "modifyPerson", "Change for modification: " + tmp.next().toString());
				}
			}

			// save the new person
			PersonEntity personEntity = new PersonEntity(newPerson);
			// The first update saves the caller's attribute changes. The second update below saves
			// the role memberships changed by applyDynamicRoleChanges.
			personEntity.update();

			RoleChangeLog roleChanges = applyDynamicRoleChanges(newPerson);
			personEntity.update();

			if (ctx != null) {
				ctx.auditActivityData(PersonExtensions.ROLE_CHANGE_LABEL, roleChanges);
			}

			ArrayList list = new ArrayList();
			list.add(newPerson);
			// The result carries the same person object that was passed in, now with its role
			// changes applied.
			pr = new ProcessResult("SS", null, list);

		} catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

	/**
	 * Delete the specified person entry in the Tivoli Identity Manager system.
	 * 
	 * @param person the person to be deleted
	 */
	public ProcessResult deletePerson(Person person, String accountDelete) throws RetryException {

		// Status starts as complete and becomes STATUS_WAIT once account operations are submitted.
		// The summary becomes "SF" if any account step throws, and each failure's description is
		// appended.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDescription = "";
		Iterator accountsIterator = null;
		Account account = null;
		// Tenant DN scopes both the compliance issue cleanup and the Global category lookup.
		DistinguishedName tenantDN = person.getTenantDN();
		ProcessResult pr;

		try {

			PersonEntity personEntity = new PersonEntity(person);

			AccountSearch accountsInstance = new AccountSearch();
			// Every account owned by the person is orphaned in the loop below, whether or not it
			// is later deleted.
			Collection accounts = accountsInstance.searchByOwner(person.getDistinguishedName());
			accountsIterator = accounts.iterator();
			OrchestrationContext orchContext = getOrchestrationContext();
			// Since we are orphaning an account, this loop will remove all CI records associated with that account

			Collection accountList2 = new Vector();
			// Each account is handled inside its own try, so one failing account does not stop the
			// others from being orphaned.
			while (accountsIterator.hasNext()) {
				try {
					// Compliance issues are read from the entity before orphan() replaces
					// accountEntity2 with the entity it returns.
					AccountEntity accountEntity2 = (AccountEntity) accountsIterator.next();

					Collection CIs = accountEntity2.getComplianceIssues();
					// Actually orphan the account
					accountEntity2 = accountEntity2.orphan();

					// DNs of the account's compliance issues are collected and passed to
					// ComplianceIssueManager with the person's tenant DN.
					if (CIs.size() > 0) {
						Iterator CIit = CIs.iterator();
						Collection CIDNs = new Vector();
						while (CIit.hasNext()) {
							DirectoryObjectEntity dirObjEnty = (DirectoryObjectEntity) CIit.next();
							CIDNs.add(dirObjEnty.getDistinguishedName());
							ComplianceIssueManager.getInstance().removeCorrectedComplianceIssues(null, CIDNs, tenantDN);
						}

					}

					account = (Account) accountEntity2.getDirectoryObject();
					// accountDelete must be non-null. A value of "true" in any case, such as
					// "TRUE", selects every account. Any other value, such as "false", selects
					// only accounts whose isEnroleAccount is true.
					if (accountDelete.equalsIgnoreCase("true") || account.isEnroleAccount()) {
						accountList2.add(accountEntity2.getDirectoryObject());
					}
				}
				catch (ITIMException e) {

					// Failure is recorded and the loop moves on to the next account.
					ProcessResult pr2 = ExceptionUtil.constructResult(e);
					resultSummary = "SF";
					resultDescription = resultDescription + pr2.getDescription();
				}
			}

			// When no account was selected, the analysis and deletions are skipped, and status
			// stays complete unless an error changed the summary.
			if (accountList2.size() > 0) {
				ManualAccountActionAnalysis utility2 = new ManualAccountActionAnalysis();
				boolean ordered_prerequisite = false;
				// The ordered and unordered getters below read results of this calculation, so it
				// must run first.
				utility2.calculateOrderedDisallowedActions(accountList2);
				Set accountsSet = utility2.getOrderedAccounts();
				Collection accountList = utility2.getUnorderedAccounts();
				if (accountList.size() > 0) {
					accountsIterator = accountList.iterator();
					while (accountsIterator.hasNext()) {
						account = (Account) accountsIterator.next();
						AccountEntity accountEntity = new AccountEntity(account);
						try {
							// Each unordered account is deleted on its own through the
							// orchestrator with no arguments.
							new Orchestrator(accountEntity).executeOperation(
									"delete",
									null,
									orchContext);
							resultStatus = ProcessResult.STATUS_WAIT;
						}
						catch (ITIMException e) {
							ProcessResult pr2 = ExceptionUtil.constructResult(e);
							resultSummary = "SF";
							resultDescription = resultDescription + pr2.getDescription();
						}
					}
				}

				// Each element of the ordered set is a collection of accounts; every non-empty
				// group is passed as the single argument of one ordereddeprovision operation on
				// the tenant's Global category.
				if (accountsSet != null) {
					// If the set has stuff in it, we have to do an ordered delete
					Object[] sortedAccounts = accountsSet.toArray();
					int count = 0;
					// Groups are processed in the order toArray returns them, and a failed group
					// does not stop the later groups.
					for (count = 0; count < accountsSet.size(); count++) {
						// Make sure the group isn't empty before processing it.
						if (((Collection) sortedAccounts[count]).size() > 0) {
							Object[] args = new Object[1];
							args[0] = (Collection) sortedAccounts[count];
							// The category is looked up again for each non-empty group.
							ObjectProfileCategory global = CategoryTable.getInstance(person.getTenantDN()).getCategory(
									"Global");
							try {
								new Orchestrator(global).executeOperation(
										"ordereddeprovision",
										args,
										orchContext);
								resultStatus = ProcessResult.STATUS_WAIT;
							}
							catch (ITIMException e) {
								ProcessResult pr2 = ExceptionUtil.constructResult(e);
								resultSummary = "SF";
								resultDescription = resultDescription + pr2.getDescription();
							}
						}
					}

				}
				// Status is set to wait whenever accounts were selected, even if every submission
				// above failed.
				resultStatus = ProcessResult.STATUS_WAIT;
			}

			// The person is removed after the account operations are submitted, even if some of
			// them failed.
			personEntity.remove();

			// clean up workflow data
			WorkItemManager.getInstance().deleteWorkitemLock(person.getDistinguishedName());

			// Combines the collected status, summary and accumulated failure descriptions; no
			// person list is attached.
			pr = new ProcessResult(resultStatus, resultSummary, resultDescription, null);

		} catch (ObjectNotFoundException e) {
			// Any ObjectNotFoundException in the outer try yields an "SW" result with the
			// exception XML instead of a failure result.
			pr = new ProcessResult("SW", e.toXML(), null);
		}
		catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}
		return pr;
	}

	/**
	 * Suspend the specified person entry in the Tivoli Identity Manager system.
	 * 
	 * @param person the person to be suspended
	 * @param accountSuspend boolean to suspend accounts
	 */
	public ProcessResult suspendPerson(Person person, String accountSuspend) throws RetryException {

		// Unlike deletePerson, accounts are not orphaned, and the search and collection loop has
		// no per-account catch, so a failure there aborts the whole call through the outer catch.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDescription = "";

		ProcessResult pr;
		try {

			PersonEntity personEntity = new PersonEntity(person);
			Account account = null;
			Iterator accountsIterator = null;
			Collection accountList = new ArrayList();
			OrchestrationContext orchContext = getOrchestrationContext();

			// accountSuspend must be non-null; for any value other than "true", ignoring case,
			// only the person is suspended and status stays complete.
			if (accountSuspend.equalsIgnoreCase("true")) {

				AccountSearch accountsInstance = new AccountSearch();
				Collection accounts = accountsInstance.searchByOwner(person.getDistinguishedName());
				accountsIterator = accounts.iterator();

				while (accountsIterator.hasNext()) {

					AccountEntity accountEntity2 = (AccountEntity) accountsIterator.next();
					account = (Account) accountEntity2.getDirectoryObject();
					accountList.add(account);
				}

				// calculateOrderedDisallowedActions must run before the ordered and unordered
				// accounts are read; it also runs when the person owns no accounts.
				ManualAccountActionAnalysis utility2 = new ManualAccountActionAnalysis();
				boolean ordered_prerequisite = false;
				utility2.calculateOrderedDisallowedActions(accountList);
				Set accountsSet = utility2.getOrderedAccounts();
				accountList = utility2.getUnorderedAccounts();
				if (accountList.size() > 0) {
					accountsIterator = accountList.iterator();
					while (accountsIterator.hasNext()) {
						account = (Account) accountsIterator.next();
						AccountEntity accountEntity = new AccountEntity(account);
						try {
							// Each unordered account is suspended separately, and status becomes
							// wait only after a submission succeeds.
							new Orchestrator(accountEntity).executeOperation(
									"suspend",
									null,
									orchContext);
							resultStatus = ProcessResult.STATUS_WAIT;
						}
						catch (ITIMException e) {
							ProcessResult pr2 = ExceptionUtil.constructResult(e);
							resultSummary = "SF";
							resultDescription = resultDescription + pr2.getDescription();
						}
					}
				}

				// Each non-empty group in the ordered set is sent as one orderedsuspend operation
				// on the tenant's Global category.
				if (accountsSet != null) {

					// If the set has stuff in it, we have to do an ordered suspend
					Object[] sortedAccounts = accountsSet.toArray();
					int count = 0;
					for (count = 0; count < accountsSet.size(); count++) {
						// Make sure the group isn't empty before processing it.
						if (((Collection) sortedAccounts[count]).size() > 0) {
							Object[] args = new Object[1];
							args[0] = (Collection) sortedAccounts[count];
							ObjectProfileCategory global = CategoryTable.getInstance(person.getTenantDN()).getCategory(
									"Global");
							try {
								new Orchestrator(global).executeOperation(
										"orderedsuspend",
										args,
										orchContext);
								resultStatus = ProcessResult.STATUS_WAIT;
							}
							catch (ITIMException e) {
								ProcessResult pr2 = ExceptionUtil.constructResult(e);
								resultSummary = "SF";
								resultDescription = resultDescription + pr2.getDescription();
							}
						}
					}

				}

			} // accountSuspend = true

			// The person is suspended and saved after the account operations, whatever their
			// outcome.
			person.suspend();
			personEntity.update();

			pr = new ProcessResult(resultStatus, resultSummary, resultDescription, null);

		} catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

	/**
	 * Restore the specified person entry in the Tivoli Identity Manager system.
	 * 
	 * @param person the person to be restored
	 * @param accountActivate boolean to activate accounts
	 */
	public ProcessResult restorePerson(Person person, String accountActivate) throws RetryException {

		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDescription = "";
		// Resolved below: the erpassword attribute's bytes if it is present; otherwise the
		// encrypted synch password if that is non-empty; otherwise it stays null.
		byte[] newPwd = null;

		ProcessResult pr;
		try {

			AttributeValue pwd = person.getAttribute("erpassword");
			if (pwd != null) {
				newPwd = pwd.getBytes();
				// The erpassword change is cleared from the person once its bytes are taken, so
				// the later person update does not write it.
				person.clearChange("erpassword");
			} else if (person.getSynchPassword() != null && (!person.getSynchPassword().equals(""))) {
				EncryptionManager mgr = EncryptionManager.getInstance();
				// Reached only when there is no erpassword and the synch password is neither null
				// nor empty.
				newPwd = mgr.encrypt(person.getSynchPassword());
			}

			PersonEntity personEntity = new PersonEntity(person);

			OrchestrationContext orchContext = getOrchestrationContext();

			// accountActivate must be non-null; for any value other than "true", ignoring case,
			// accounts are left untouched and only the person is restored.
			if (accountActivate.equalsIgnoreCase("true")) {

				AccountSearch accountsInstance = new AccountSearch();
				Collection accounts = accountsInstance.searchByOwner(person.getDistinguishedName());
				Iterator accountsIterator = accounts.iterator();
				Collection accountList = new Vector();
				while (accountsIterator.hasNext()) {

					AccountEntity accountEntity2 = (AccountEntity) accountsIterator.next();
					Account account = (Account) accountEntity2.getDirectoryObject();
					// The same password, possibly null, is set on every account before the split,
					// so both ordered and unordered restores carry it.
					account.setPassword(newPwd);
					accountList.add(account);
				}

				ManualAccountActionAnalysis utility2 = new ManualAccountActionAnalysis();
				boolean ordered_prerequisite = true;
				// Uses the restore analysis rather than the disallowed-actions analysis that
				// delete and suspend use.
				utility2.calculateOrderedRestoreActions(accountList);
				Set accountsSet = utility2.getOrderedAccounts();
				accountList = utility2.getUnorderedAccounts();

				if (accountList.size() > 0) {
					accountsIterator = accountList.iterator();
					while (accountsIterator.hasNext()) {
						Account account = (Account) accountsIterator.next();
						AccountEntity accountEntity = new AccountEntity(account);

						try {
							// Each unordered account is restored separately; a failure adds to the
							// description without stopping the loop.
							new Orchestrator(accountEntity).executeOperation(
									"restore",
									null,
									orchContext);
							resultStatus = ProcessResult.STATUS_WAIT;
						}
						catch (ITIMException e) {
							ProcessResult pr2 = ExceptionUtil.constructResult(e);
							resultSummary = "SF";
							resultDescription = resultDescription + pr2.getDescription();
						}
					}
				}

				// Each non-empty group in the ordered set is sent as one orderedrestore operation
				// on the tenant's Global category.
				if (accountsSet != null) {
					// If the set has stuff in it, we have to do an ordered restore
					Object[] sortedAccounts = accountsSet.toArray();
					int count = 0;
					for (count = 0; count < accountsSet.size(); count++) {
						// Make sure the group isn't empty before processing it.
						if (((Collection) sortedAccounts[count]).size() > 0) {
							Object[] args = new Object[1];
							args[0] = (Collection) sortedAccounts[count];
							ObjectProfileCategory global = CategoryTable.getInstance(person.getTenantDN()).getCategory(
									"Global");
							try {
								new Orchestrator(global).executeOperation(
										"orderedrestore",
										args,
										orchContext);
								resultStatus = ProcessResult.STATUS_WAIT;
							}
							catch (ITIMException e) {
								ProcessResult pr2 = ExceptionUtil.constructResult(e);
								resultSummary = "SF";
								resultDescription = resultDescription + pr2.getDescription();
							}
						}
					}
				}

			} // accountActivate = true

			// The person is restored and saved after the account operations, whatever their
			// outcome.
			person.restore();
			personEntity.update();

			pr = new ProcessResult(resultStatus, resultSummary, resultDescription, null);

		} catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

	/**
	 * Transfer the specified person entry in the Tivoli Identity Manager system.
	 * 
	 * @param newContainer the new container for the transferred person
	 * @param person the person to be transfer
	 */
	public ProcessResult transferPerson(OrganizationalContainer newContainer, Person person) throws RetryException {

		ProcessResult pr;
		try {

			OrganizationalContainerSearch searchInstance = new OrganizationalContainerSearch();
			// The container is looked up by DN, so a container that is not found throws into the
			// catch before the person is moved.
			OrganizationalContainerEntity orgContainerEntity = searchInstance.lookup(newContainer.getDistinguishedName());

			PersonEntity personEntity = new PersonEntity(person);
			// The move comes before role recalculation, and the update below persists the
			// recalculated roles.
			personEntity.move(orgContainerEntity);

			RoleChangeLog roleChanges = applyDynamicRoleChanges(person);
			personEntity.update();

			// As in create and modify, the role log is audited only when running inside a
			// workflow.
			if (ctx != null) {
				ctx.auditActivityData(PersonExtensions.ROLE_CHANGE_LABEL, roleChanges);
			}

			ArrayList list = new ArrayList();
			list.add(person);
			// The result returns the caller's person object, updated in place with its role
			// changes.
			pr = new ProcessResult("SS", null, list);

		} catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

	/**
	 * For a person in Tivoli Identity Manager that has had attribute changes apply any
	 * associated policy to the person's accounts.
	 * 
	 * @param personDN the person to process the policy against
	 */
	public ProcessResult enforcePolicyForPerson(DistinguishedName personDN) throws RetryException {

		ProcessResult pr;
		try {

			PersonSearch searchInstance = new PersonSearch();
			// Loads the stored person and delegates to the Person overload. This catch only covers
			// lookup failures, because the overload converts its own exceptions.
			PersonEntity personEntity = searchInstance.lookup(personDN);
			Person person = (Person) personEntity.getDirectoryObject();
			pr = enforcePolicyForPerson(person);

		} catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

	/**
	 * For a person in Tivoli Identity Manager that has had attribute changes apply any
	 * associated policy to the person's accounts.
	 * 
	 * @param person the person to process the policy
	 */
	public ProcessResult enforcePolicyForPerson(Person person) throws RetryException {

		// wrap the person in an object entity
		final PersonEntity personEntity = new PersonEntity(person);
		ProcessResult pr;

		try {

			// create a set for the analysis
			Set enforecementActionsSet = new HashSet();

			// calc the analysis
			PersonDataChangeAnalysis pdca = new PersonDataChangeAnalysis(personEntity);
			// The analysis runs on the entity wrapping the given person and yields the account
			// actions to fulfill.
			PersonAccountActions enforcementActions = pdca.analyze();

			traceLogger.text(
					Level.DEBUG_MAX,
					this,
					"enforcePolicyForPerson",
					"<person= " + person.getName() + " PersonAccountActions=" + enforcementActions.toString() + " />");

			// When no actions are needed, the call completes at once with "SS" and the handler is
			// not created.
			if (enforcementActions.isEmpty()) {
				pr = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
			} else {
				// The set holds just this one actions object, which is the form handleActions
				// takes.
				enforecementActionsSet.add(enforcementActions);

				// call the handler to fulfill the action
				FulfillAccountActionsHandler fulfillmentAdapter = new FulfillAccountActionsHandler(ctx == null ? 0 : ctx.getProcessId(), ctx == null ? 0 : ctx.getActivityId(), 1, isBackground);
				// The handler's return value is cast and returned directly as the result.
				pr = (ProcessResult) fulfillmentAdapter.handleActions(enforecementActionsSet);
			}

		} catch (ITIMException e) {
			pr = ExceptionUtil.constructResult(e);
		}

		return pr;
	}

}
