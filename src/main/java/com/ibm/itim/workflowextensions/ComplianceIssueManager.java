package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.ComplianceIssue;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.engine.WorkItemStore;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class ComplianceIssueManager
	{
	/**
	 * This flag is written by updateComplianceIssuesStatus to mark issues whose correction has
	 * begun.
	 */
	private static final String STARTED_FLAG = "T";
	private static final String CLASS_NAME = ComplianceIssueManager.class
		.getName();
	private static final PDLogger trace = JLogUtil.getTraceLogger(ComplianceIssueManager.class);
	/**
	 * The instance is created eagerly at class load and holds no state, so it is shared by all
	 * callers.
	 */
	private static ComplianceIssueManager instance = new ComplianceIssueManager();

	public final static int ALL = 0;
	public final static int DISALLOWED = 1;
	public final static int NONCOMPLIANCE = 2;

	private ComplianceIssueManager()
		{
		}

	/**
	 * get singleton instance of ComplianceIssueManager
	 *
	 * @return the instance of the ComplianceIssueManager
	 */
	public static ComplianceIssueManager getInstance()
		{
		return instance;
		}

	/**
	 * This method adds compliance issues to the account and records them in
	 * the compliance alert store
	 *
	 * @param account - account to add the compliance issues to
	 * @param attributeChanges - attribute changes to create compliance issues for, if this
	 * is null then we assume generic compliance issue
	 * @param caID - compliance alert id the issues are stored with
	 * @return a collection of the distinguishedNames of the created compliance
	 * issues
	 * @throws WorkflowExtensionException
	 */
	public Collection createComplianceIssues(Account account, AttributeChanges attributeChanges,
											 long caID)
		throws WorkflowExtensionException
		{
		AccountEntity entity = new AccountEntity(account);
		// issueIDs collects the existing issue DNs but is never read after this point.
		List issueIDs = new ArrayList();
		List newIssueIds = new ArrayList();
		Iterator oldItr;
		ComplianceIssue newIssue, oldIssue;
		DirectoryObjectEntity newCIEntity;

		try
			{
			oldItr = entity.getComplianceIssues().iterator();
			while(oldItr.hasNext())
				{
				DirectoryObjectEntity CIEntity = (DirectoryObjectEntity) oldItr
																		 .next();
				issueIDs.add(CIEntity.getDistinguishedName());
				}
			}
		catch (ModelCommunicationException e)
			{
			ExtensionRuntimeException.wrapException(e);
			}
		catch (ObjectNotFoundException e)
			{
			ExtensionRuntimeException.wrapException(e);
			}

		newIssue = null;
		oldIssue = null;

		try
			{
			if(attributeChanges == null)
				{
				newIssue = new ComplianceIssue();
				newIssue.setAttribute(new AttributeValue("erOverride", true));
				// When there are no attribute changes, a single generic issue flagged erOverride
				// is created, unless an equal one already exists on the account.
				oldIssue = findComplianceIssue(entity.getComplianceIssues(), newIssue);
				if(oldIssue == null)
					{
					try
						{
						newCIEntity = entity.addComplianceIssue(newIssue);
						newIssueIds.add(newCIEntity.getDistinguishedName());
						}
					catch (ModelCreationException e)
						{
						throw ExtensionRuntimeException.wrapException(e);
						}
					}
				}
			else
				{
				AttributeChangeIterator itr = attributeChanges.iterator();
				while (itr.hasNext())
					{
					newIssue = new ComplianceIssue(itr.next());
					// The account's issues are re-read on every pass, so an issue added earlier in
					// this loop is seen by later comparisons. Two identical changes therefore
					// create only one issue.
					oldIssue = findComplianceIssue(entity.getComplianceIssues(), newIssue);
					if(oldIssue == null)
						{
						try
							{
							newCIEntity = entity.addComplianceIssue(newIssue);
							newIssueIds.add(newCIEntity.getDistinguishedName());
							}
						catch (ModelCreationException e)
							{
							throw ExtensionRuntimeException.wrapException(e);
							}
							}
						}
					}
				}
		catch (ModelCommunicationException e)
			{
			throw ExtensionRuntimeException.wrapException(e);
			}
		catch (ObjectNotFoundException e)
			{
			throw ExtensionRuntimeException.wrapException(e);
			}

		try
			{
			//dont store the alert if there are no issues
			if(newIssueIds.size() != 0)
				{
				ComplianceAlertStore.getInstance().create
									(account.getDistinguishedName(), newIssueIds, caID);
				}
			}
		catch (EntityFailure e)
			{
			throw WorkflowExtensionException.wrapException(e);
			}

		return newIssueIds;
		}

	/**
	 * This method reconciles the compliance issues on the account with the
	 * given attribute changes.  This is to catch out of band corrections to
	 * compliance.  Compliance issues without an operation are removed.
	 *
	 * @param account - The old account to be checked.
	 * @param attributeChanges - The attributeChanges are used if a CI contains an
	 * operation.
	 * @throws WorkflowExtensionException
	 */
	public void reconcileComplianceIssues(Account account, AttributeChanges attributeChanges)
		throws WorkflowExtensionException
		{
		AccountEntity entity = new AccountEntity(account);
		try
			{
			Iterator oldItr = entity.getComplianceIssues().iterator();
			while(oldItr.hasNext())
				{
				DirectoryObjectEntity CIEntity = (DirectoryObjectEntity) oldItr
																		 .next();
				ComplianceIssue CI = (ComplianceIssue) CIEntity.getDirectoryObject();
				if(CI.getOperation() != null)
					{
					AttributeChangeOperation attrChangeOperation = CI
																						   .getOperation();
					int operation = attrChangeOperation.getModificationAction();
					switch (operation)
						{
						// Action 2 is rewritten to 1 before falling through, so
						// handleCIMissingGrantRevoke only ever receives 1 or 3. Any other action
						// leaves the issue in place.
						case AttributeChangeOperation.ADD_ACTION :
							//fall through
						case AttributeChangeOperation.REPLACE_ACTION :
							// replace is handled as add
							operation = AttributeChangeOperation.ADD_ACTION;
							//fall through
						case AttributeChangeOperation.REMOVE_ACTION :
							handleCIMissingGrantRevoke(operation, account, CI, attributeChanges);
							break;
						default : // other actions are not handled
							break;
						}
					}
				else
					{
					try
						{
						// An issue with no operation cannot be checked against the changes, so it
						// is always removed during reconciliation.
						removeIssue(entity, entity.getDirectoryObject().getTenantDN(),
									CI.getDistinguishedName());
						}
					catch (ModelRemoveException e)
						{
						throw ExtensionRuntimeException.wrapException(e);
						}
					}

				}
			}
		catch (ModelCommunicationException e)
			{
			throw ExtensionRuntimeException.wrapException(e);
			}
		catch (ObjectNotFoundException e)
			{
			throw ExtensionRuntimeException.wrapException(e);
			}
		}

	/**
	 * Searches the provided collection of DirectoryObjectEntities that are
	 * ComplianceIssues and tries to find one that matches the provided
	 * ComplianceIssue
	 *
	 * @param oldIssues - collection of DirectoryObjectEntities that are
	 * expected to be ComplianceIssues
	 * @param newIssue - ComplianceIssue to search for in the provided collection
	 * @return ComplianceIssue from the collection or null if none of the
	 * ComplianceIssues in the collections meet the conditions in equals()
	 */
	private static ComplianceIssue findComplianceIssue(Collection oldIssues, ComplianceIssue newIssue)
		{
		ComplianceIssue oldIssue = null;
		Iterator itr = oldIssues.iterator();
		DirectoryObjectEntity entity;

		// compare oldIssues vs to newIssue
		while(itr.hasNext())
			{
			entity = (DirectoryObjectEntity) itr.next();
			oldIssue = (ComplianceIssue) (entity.getDirectoryObject());

			// Matching relies on ComplianceIssue.equals. The first equal issue is returned, so
			// duplicates already on the account are not reported.
			if(oldIssue.equals(newIssue))
				{
				return oldIssue;
				}
			}

		return null;
		}

	/**
	 * Logic to decide if the compliance issue should be removed based on a
	 * diff between accounts
	 *
	 * @param operation - operation to attempt to perform
	 * @param account - new account
	 * @param complianceIssue - compliance issue to try to remove
	 * @param attrChanges - if operation is ADD then there could be differences
	 * between accounts
	 */
	private void handleCIMissingGrantRevoke(int operation, Account account,
											ComplianceIssue complianceIssue,
											AttributeChanges attrChanges)
		{
		// attrChanges is dereferenced without a null check, so reconciling an issue that carries
		// an operation requires non-null changes.
		AttributeChangeIterator newValiter = attrChanges.iterator();

		int newOperation;

		Collection attrvals;
		Iterator attrval_iter;
		AttributeValue attrval;

		// This takes only the first value from the issue's change data. A null result here makes
		// CIAttrVal.getValues() throw, so the issue's operation must carry at least one value.
		AttributeValue CIAttrVal = getAttributeValue(complianceIssue);

		Collection values, newValues;
		values = CIAttrVal.getValues();

		// Every changed value is compared against the issue until a match has removed it.
		while(newValiter.hasNext())
			{
			AttributeChangeOperation newValueOperation = newValiter
																						 .next();
			newOperation = newValueOperation.getModificationAction();
			attrvals = newValueOperation.getChangeData();
			attrval_iter = attrvals.iterator();
			while(attrval_iter.hasNext())
				{
				attrval = (AttributeValue) attrval_iter.next();
				newValues = attrval.getValues();

				try
					{
					// operation is 1 (add, including a replace folded into it) or 3, as set by
					// reconcileComplianceIssues. For an add issue, the account change must also
					// add or replace the same attribute with every issue value. For example, an
					// issue value {A} is satisfied by an add of {A,B}.
					if(operation == AttributeChangeOperation.ADD_ACTION)
						{
						if((newOperation == AttributeChangeOperation.ADD_ACTION)
							|| (newOperation == AttributeChangeOperation.REPLACE_ACTION))
							{
							if((CIAttrVal.getName().equals(attrval.getName()))
								&& (newValues.containsAll(values)))
								{
								AccountEntity entity = new AccountEntity(account);

								removeIssue(entity,
											entity.getDirectoryObject().getTenantDN(),
											complianceIssue.getDistinguishedName());
								return;

								}
							}

						}
					else if(operation == AttributeChangeOperation.REMOVE_ACTION)
						{
						if(newOperation == AttributeChangeOperation.REMOVE_ACTION)
							{
							if((CIAttrVal.getName().equals(attrval.getName()))
								&& (newValues.containsAll(values)))
								{
								AccountEntity entity = new AccountEntity(account);

								removeIssue(entity,
											entity.getDirectoryObject().getTenantDN(),
											complianceIssue.getDistinguishedName());
								return;
								}

							}
						else if(newOperation == AttributeChangeOperation.REPLACE_ACTION)
							{
							if((CIAttrVal.getName().equals(attrval.getName()))
								&& (!newValues.containsAll(values)))
								{
								AccountEntity entity = new AccountEntity(account);

								removeIssue(entity,
											entity.getDirectoryObject().getTenantDN(),
											complianceIssue.getDistinguishedName());
								return;

								}
							}
						}
					}
				catch (ModelCommunicationException e)
					{
					throw ExtensionRuntimeException.wrapException(e);
					}
				catch (ModelRemoveException e)
					{
					throw ExtensionRuntimeException.wrapException(e);
					}
				catch (WorkflowExtensionException e)
					{
					throw ExtensionRuntimeException.wrapException(e);
					}
				}
			}
		}

	/**
	 * Extract the first AttributeValue found in the ComplianceIssue if there
	 * is one.
	 *
	 * @param complianceIssue - The complianceIssue that the AttributeValue
	 * comes from
	 * @return the first AttributeValue found in the ComplianceIssue if there
	 * is one
	 */
	private AttributeValue getAttributeValue(ComplianceIssue complianceIssue)
		{
		AttributeChangeOperation attrValOp = complianceIssue
																		.getOperation();
		Collection attrVals = attrValOp.getChangeData();
		Iterator it = attrVals.iterator();

		//there is only one value in the collection
		if(it.hasNext())
			{
			return (AttributeValue) it.next();
			}
		else
			{
			return null;
			}

		}

	/**
	 * This method takes a list of compliance issue distinguished names and
	 * removes them from both the database and the provided account (if the
	 * Account is not null).  It is only to be used when there is little or
	 * no certainty as to whether or not the compliance issue actually exists
	 * on the account or not.
	 *
	 * @param account - account to remove the compliance issue from
	 * @param complianceIssueIds - distinguished names of compliance issues to
	 * remove
	 * @param tenantDN
	 * @throws WorkflowExtensionException - wraps around any exception and
	 * raises them in to the exception handler
	 */
	public void removeCorrectedComplianceIssues(Account account,
												Collection complianceIssueIds,
		                                        DistinguishedName tenantDN)
		throws WorkflowExtensionException
		{
		// The account is optional. Without it, issues are removed from the account entry only
		// through each DN, using removeIssue with a null entity.
		AccountEntity entity = null;
		if(account != null)
			{
			entity = new AccountEntity(account);
			}
		Iterator itr = complianceIssueIds.iterator();
		DistinguishedName CIDN;

		while(itr.hasNext())
			{
			CIDN = (DistinguishedName) itr.next();

			try
				{
				if(entity != null)
					{
					entity.removeComplianceIssue(CIDN);
					}
				// Each issue goes through removeIssue, so its activity is completed and the last
				// remaining issue also completes the outstanding assignment.
				removeIssue(null, tenantDN, CIDN);
				}
			catch (ModelCommunicationException e)
				{
				throw ExtensionRuntimeException.wrapException(e);
				}
			catch (ModelRemoveException e)
				{
				throw ExtensionRuntimeException.wrapException(e);
				}
			}
		}

	/**
	 * Correct the given issue on ldap store any found according to the given activity id.
	 *
	 * @param activityId
	 * @throws WorkflowExtensionException
	 */
	public void correctIssues(long activityId) throws WorkflowExtensionException
		{
		// This overload corrects all non-started issues of the activity as the system.
		correctIssues(activityId, null, null);
		}

	/**
	 * Correct the given issue on ldap store any found according to the given activity id.
	 *
	 * @param activityId
	 * @param participantDN
	 * @throws WorkflowExtensionException
	 */
	public void correctIssues(long activityId, DistinguishedName participantDN)
		throws WorkflowExtensionException
		{
		correctIssues(activityId, participantDN, null);
		}

	/**
	 * Correct the given issue on ldap store any found according to the given activity id.
	 *
	 * @param activityId
	 * @param participantDN - participant who attempts to perform the correction.  if null - system user performs it.
	 * @param complianceIssuesMap - issue DN -> attribute change operation of the issue, if null pick up
	 * all issues associated with <code>activityId</code>.
	 * @throws WorkflowExtensionException
	 */
	public void correctIssues(long activityId, DistinguishedName participantDN,
							  Map complianceIssuesMap)
		throws WorkflowExtensionException
		{
		try
			{
			ActivityEntity activityEntity = ActivityEntity.getActivity(activityId);
			Activity activity = (Activity) activityEntity.getValueObject();
			long parentProcessId = activity.getProcessId();

			Collection rawComplianceIssues = new Vector();
			ComplianceAlertStore caStore = ComplianceAlertStore.getInstance();
			Account account = null;

			// Without a map, every non-started raw item for the activity is picked up. All of them
			// are assumed to belong to one account, which is resolved from the first item. The map
			// is then filled with every issue currently on that account, keyed by DN and valued by
			// its operation.
			if(complianceIssuesMap == null)
				{
				complianceIssuesMap = new HashMap();
				rawComplianceIssues = caStore.getNonStartedByActivity(activityId);

				//There could be multiple issues that can be corrected, but all from 
				//the same account. Pick up the first issue's to find out the account.
				if(rawComplianceIssues.size() == 0)
					{
					return;
					}

				AccountEntity accountEntity = getComplianceAccountEntity((ComplianceAlertRawItem) rawComplianceIssues
					.iterator().next());
				account = (Account) accountEntity.getDirectoryObject();

				Collection complianceIssues = accountEntity.getComplianceIssues();
				Collection complianceIssueDNs = getComplianceIssueDNs(complianceIssues);
				Iterator ite = complianceIssues.iterator();
				while(ite.hasNext())
					{
					ComplianceIssue complianceIssue = (ComplianceIssue) ((DirectoryObjectEntity) ite
																								  .next())
						.getDirectoryObject();
					DistinguishedName issueDN = complianceIssue.getDistinguishedName();
					// The DN set is built from the same collection being iterated, so this test
					// always passes and every issue on the account is included.
					if(complianceIssueDNs.contains(issueDN))
						{
						complianceIssuesMap.put(issueDN, complianceIssue.getOperation());
						}
					}
				}
			else
				{
				//only one issue DN is needed
				Iterator ite = complianceIssuesMap.keySet().iterator();
				DistinguishedName issueDN = null;
				if(ite.hasNext())
					issueDN = (DistinguishedName) ite.next();

				if(issueDN != null)
					{
					ComplianceAlertRawItem ri = caStore.getNonStartedByIssueDN(issueDN);
					// No non-started raw item means the issue is already being corrected or is
					// gone, so nothing is done.
					if(ri == null)
						{
						return;
						}

					//always pick up the persistent one
					AccountEntity accountEntity = getComplianceAccountEntity(ri);
					account = (Account) accountEntity.getDirectoryObject();
					}
				}

			// The account stays null when the supplied map is empty, and then nothing happens.
			if(account != null)
				{
				// This compliance value makes the correction a delete of the whole account rather
				// than a modify. In that case the issue status is not marked as started.
				if(account.getCompliance() == Account.UNAUTHORIZED)
					{
					Object[] params = {null};

					AccountEntity accountEntity = new AccountEntity(account);
					Orchestrator orchestrator = new Orchestrator(accountEntity);
					WorkflowOrchestrationContext orchestrationCtx = new WorkflowOrchestrationContext(parentProcessId,
																									 activityId);
					orchestrator.executeOperation("delete", params, orchestrationCtx);
					}
				else
					{
					correctAccountModification(parentProcessId, activityId, account,
											   complianceIssuesMap.values());

					// Issues are flagged STARTED_FLAG only after the modify request is submitted.
					// This keeps them out of later getNonStarted lookups so they are not corrected
					// twice.
					updateComplianceIssuesStatus(complianceIssuesMap.keySet(), participantDN);
					}
				}
			}
		catch (ObjectNotFoundException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctIssues", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (ModelCommunicationException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctIssues", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (EntityFailure e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctIssues", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (WorkflowException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctIssues", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (OrchestrationException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctIssues", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		}

	/**
	 * Update the compliance alert activity based on the activity id.
	 *
	 * @param caID
	 * @param activityID
	 * @throws WorkflowExtensionException
	 */
	public void updateActivity(long caID, long activityID) throws WorkflowExtensionException
		{
		try
			{
			// This rebinds the issues stored under caID to the given activity, so later
			// activity-based lookups find them.
			ComplianceAlertStore.getInstance().updateIssueActivity(caID, activityID);
			}
		catch (EntityFailure e)
			{
			throw WorkflowExtensionException.wrapException(e);
			}
		}

	/**
	 * Removes the account's compliance issues selected by tobeRemoved, completing each related
	 * activity through removeIssue.
	 */
	public void removeComplianceIssues(Account account, int tobeRemoved)
		throws WorkflowExtensionException
		{
		try
			{

			AccountEntity entity = new AccountEntity(account);

			Collection dirObjEntities = entity.getComplianceIssues();
			Iterator itr = dirObjEntities.iterator();
			DirectoryObjectEntity dirObjEntity;
			ComplianceIssue ci;
			while(itr.hasNext())
				{
				dirObjEntity = (DirectoryObjectEntity) itr.next();
				ci = (ComplianceIssue) dirObjEntity.getDirectoryObject();
				// tobeRemoved must be ALL, DISALLOWED or NONCOMPLIANCE. Any other value removes
				// nothing.
				switch (tobeRemoved)
					{
					case ALL :
						removeIssue(entity, entity.getDirectoryObject().getTenantDN(),
									dirObjEntity.getDistinguishedName());
						break;
					case DISALLOWED :
						if(ci.isDisallowed())
							{
							removeIssue(entity, entity.getDirectoryObject().getTenantDN(),
										dirObjEntity.getDistinguishedName());
							}
						break;
					case NONCOMPLIANCE :
						if(!ci.isDisallowed())
							{
							removeIssue(entity, entity.getDirectoryObject().getTenantDN(),
										dirObjEntity.getDistinguishedName());
							}
						break;
					}
				}
			}
		catch (ModelCommunicationException e)
			{
			throw ExtensionRuntimeException.wrapException(e);
			}
		catch (ModelRemoveException e)
			{
			throw ExtensionRuntimeException.wrapException(e);
			}
		catch (ObjectNotFoundException e)
			{
			}
		}

	/**
	 * The actual removal of the compliance issue
	 *
	 * @param account
	 * @param tenantDN
	 * @param issueDN
	 * @throws WorkflowExtensionException
	 * @throws ModelRemoveException
	 * @throws ModelCommunicationException
	 */
	private void removeIssue(AccountEntity account, DistinguishedName tenantDN,
							 DistinguishedName issueDN)
		throws WorkflowExtensionException, ModelRemoveException,
			   ModelCommunicationException
		{
		try
			{
			ComplianceAlertStore CAStore = ComplianceAlertStore.getInstance();
			//get activity id for the compliance issue dn
			long activityId = CAStore.getActivityByIssueDn(issueDN);
			//get the compliance alert raw data items for the activity id
			Collection rawItems = CAStore.getByActivity(activityId);
			ActivityResult aResult = new ActivityResult(5, "PE");

			// A null account removes the issue only from the alert store and the activity, not
			// from an account entry.
			if(account != null)
				{
				account.removeComplianceIssue(issueDN);
				}
			CAStore.removeIssue(issueDN);
			ActivityEntity caActivity = ActivityEntity.getActivity(activityId);
			// The issue is already deleted from the store and account when a missing activity
			// raises this exception.
			if(caActivity == null)
				{
				trace.text(Level.DEBUG_MIN, CLASS_NAME, "removeIssue",
						   ("activity couldn't be found for activityid: "
							+ activityId
							+ " while attempting to work with compliance alert for that activity"));
				throw new WorkflowExtensionException
											 ("com.ibm.itim.workflowextensions.COMPLIANCE_ALERT_ACTIVITY_NOT_FOUND",
				                              new Object[]{Long.toString(activityId)});
				}
			// Only the last remaining raw item for the activity completes the work item
			// assignment. With two or more items, only the activity itself is completed. The count
			// was read before CAStore.removeIssue, so it still includes the issue being removed.
			if(rawItems.size() == 1)
				{
				Object[] rawItemArray = rawItems.toArray();
				ComplianceAlertRawItem ri = (ComplianceAlertRawItem) rawItemArray[0];

				//if we are the last compliance item, complete its assignment if it is outstanding
				WorkItemStore wiStore = WorkItemStore.getInstance();
				try
					{
					long workitemId = wiStore.getWorkitemId(caActivity.getId());
					WorkItemInfo wiInfo = wiStore.getInfo(workitemId);
					aResult.setSummary("SS");

					// No participant on the raw item means the assignment is completed as the
					// system, with a process participant under tenantDN. Otherwise it is completed
					// as the recorded person.
					if(ri.getParticipant() == null) //signed as the system
						{
						trace.text(Level.DEBUG_MAX, CLASS_NAME, "removeIssue",
								   ("attempting to complete assignment: "
									+ workitemId + " as the system"));
						completeAssignment(tenantDN, aResult, wiInfo, false);
						}
					else
						{
						trace.text(Level.DEBUG_MAX, CLASS_NAME, "removeIssue",
								   ("attempting to complete assignment: "
									+ workitemId + " as "
									+ ri.getParticipant().getAsString()));
						completeAssignment(ri.getParticipant(), aResult, wiInfo, true);
						}

					}
				catch (EntityFailure e)
					{
					trace.exception(Level.DEBUG_MID, CLASS_NAME, "removeIssue", e,
									"problem trying to get workiteminfo while correcting compliance issues \n most likely due to workitem already being completed");
					aResult.setSummary("SF");
					caActivity.complete(aResult);
					}
				catch (WorkflowException e)
					{
					trace.exception(Level.DEBUG_MIN, CLASS_NAME, "removeIssue", e,
									"problem trying to complete the assignment, marking as FAILED");
					aResult.setSummary("SF");
					caActivity.complete(aResult);
					}
				}
			//we are not the last compliance item so just complete us
			else
				{
				caActivity.complete(aResult);
				}

			}
		catch (WorkflowException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "removeIssue", e,
							"problem completing the activity");
			throw ExtensionRuntimeException.wrapException(e);
			}
		catch (EntityFailure e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "removeIssue", e,
							"problem interacting with ComplianceAlertStore");
			WorkflowExtensionException.wrapException(e);
			}

		}

	/**
	 * Using the given AttributeChangeOperation, create a modify request to the
	 * system correcting the necessary compliance issues.
	 *
	 * @param parentProcessId - use with <code>correctIssues</code> method
	 * @param activityId
	 * @param account
	 * @param attributeChangeOperations
	 * @return operation id
	 * @throws WorkflowExtensionException
	 */
	private long correctAccountModification(long parentProcessId, long activityId,
											Account account, Collection attributeChangeOperations)
		throws WorkflowExtensionException
		{
		try
			{
			AccountEntity accountEntity = new AccountEntity(account);
			PersonEntity personEntity = accountEntity.getOwner();
			Person owner = (Person) personEntity.getDirectoryObject();
			ServiceEntity serviceEntity = accountEntity.getService();
			Service service = (Service) serviceEntity.getDirectoryObject();
			// The entitlement is computed from the account attributes before they are modified,
			// and its process DN drives the modifyAccount request.
			Entitlement entitlement = ProvisioningPolicyAuthority
				.getExistingAccountEntitlement(serviceEntity, personEntity,
											   account.getAttributes().getMap());

			Iterator ite = attributeChangeOperations.iterator();
			while(ite.hasNext())
				{
				AttributeChangeOperation attrChangeOperation = (AttributeChangeOperation) ite
																						   .next();
				int modAction = attrChangeOperation.getModificationAction();
				Collection attrChanges = attrChangeOperation.getChangeData();
				Iterator attrChangesIte = attrChanges.iterator();
				while(attrChangesIte.hasNext())
					{
					AttributeValue attrValue = (AttributeValue) attrChangesIte.next();
					// Actions are applied to the account object in collection order: 1 adds, 2
					// sets and 3 removes the value. Other actions are ignored. The modified
					// account is then submitted through the Global category's modifyAccount
					// operation.
					switch (modAction)
						{
						case AttributeChangeOperation.ADD_ACTION :
							account.addAttribute(attrValue);
							break;
						case AttributeChangeOperation.REPLACE_ACTION :
							account.setAttribute(attrValue);
							break;
						case AttributeChangeOperation.REMOVE_ACTION :
							account.removeAttribute(attrValue);
							break;
						}
					}
				}

			ObjectProfileCategory globalCategory = CategoryTable
				.getInstance(account.getTenantDN()).getCategory("Global");
			Object[] params = {
				owner, service, account, entitlement.getProcessDN()
			};

			Orchestrator orchestrator = new Orchestrator(globalCategory);
			WorkflowOrchestrationContext orchestrationCtx = new WorkflowOrchestrationContext(parentProcessId,
																							 activityId);
			OperationHandle handle = orchestrator.executeOperation("modifyAccount",
																   params, orchestrationCtx);
			return handle.getHandle();
			}
		catch (ModelCommunicationException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (ObjectNotFoundException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (ModelIntegrityException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (EntitlementNotFoundException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (PolicyAuthorityException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (ScriptEvaluatorException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (OrchestrationException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "correctAccountModification", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		}

	/**
	 * Properly update issues status so they are not correcting again.
	 *
	 * @param complianceIssueDNs
	 * @param participantDN
	 * @throws WorkflowExtensionException
	 */
	private void updateComplianceIssuesStatus(Collection complianceIssueDNs,
											   DistinguishedName participantDN)
		throws WorkflowExtensionException
		{
		try
			{
			ComplianceAlertStore.getInstance()
								.updateIssues(complianceIssueDNs, participantDN, STARTED_FLAG);
			}
		catch (EntityFailure e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "updateComplianceIssuesStatus", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		}

	/**
	 * This method moves a compliance alert from one account to another
	 *
	 * @param from DistinguishedName of service the account being taken from
	 * is on
	 * @param to DistinguishedName of service the compliance alert is being
	 * moved to
	 * @param oldID - UID from the from account
	 * @param newID - UID from the to account
	 * @throws WorkflowExtensionException
	 */
	public void moveIssue(DistinguishedName from, DistinguishedName to, String oldID,
							String newID)
		throws WorkflowExtensionException
		{
		try
			{
			// Only the alert store records are moved. The issue entries on the accounts are not
			// touched here.
			ComplianceAlertStore.getInstance().updateIssue(from, to, oldID, newID);
			}
		catch (EntityFailure e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "updateComplianceIssuesStatus", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		}

	/**
	 * Return account entity according to raw compliance item
	 *
	 * @param complianceAlertRawItem
	 * @return AccountEntity
	 * @throws WorkflowExtensionException
	 */
	private AccountEntity getComplianceAccountEntity(ComplianceAlertRawItem complianceAlertRawItem)
		throws WorkflowExtensionException
		{
		AccountEntity accountEntity = null;

		try
			{
			DistinguishedName accountDN = complianceAlertRawItem.getAccountDN();

			AccountSearch accountSearch = new AccountSearch();
			// The account is looked up again by DN so the stored entry is used rather than any
			// in-memory copy.
			accountEntity = accountSearch.lookup(accountDN);
			return accountEntity;
			}
		catch (ModelCommunicationException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccountEntity", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		catch (ObjectNotFoundException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccountEntity", e);
			throw WorkflowExtensionException.wrapException(e);
			}
		}

	/**
	 * Return the DNs of the given collection of compliance issues.
	 *
	 * @param directoryObjectEntities
	 * @return Collection
	 */
	private Collection getComplianceIssueDNs(Collection directoryObjectEntities)
		{
		Collection complianceIssueDNs = new Vector();
		Iterator ite = directoryObjectEntities.iterator();
		while(ite.hasNext())
			{
			DirectoryObjectEntity doe = (DirectoryObjectEntity) ite.next();
			complianceIssueDNs.add(doe.getDistinguishedName());
			}

		return complianceIssueDNs;
		}

	private void completeAssignment(DistinguishedName dn, ActivityResult result,
									WorkItemInfo wiInfo, boolean isPerson)
		throws WorkflowException
		{

		try
			{
			// get the process manager EJB reference
			ProcessManager pManager = getProcessManager();

			// user participant for a person, process participant for the system
			WorkflowRequester participant = null;
			// "U" marks a user participant for a person. "P" marks a process participant, used for
			// the system.
			if(isPerson)
				{
				participant = new WorkflowRequester("U", dn);
				}
			else
				{
				participant = new WorkflowRequester("P", dn);
				}

			ProcessResult pResult = new ProcessResult(result.getStatus(),
													  result.getSummary(),
													  result.getDescription(),
													  result.getDetail());

			// Completing the manual activity resumes the waiting workflow with the given result.
			pManager.completeManualActivity(participant, wiInfo, pResult);

			}
		catch (RemoteException e)
			{
			trace.exception(Level.DEBUG_MIN, this, "complete", e, "complete assignment failed.");

			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
			}
		}

	/**
	 * Obtain the process manager used to resume a workflow process.
	 *
	 * @return process manager
	 * @throws WorkflowException
	 */
	protected static ProcessManager getProcessManager() throws WorkflowException
		{
		try
			{
			// A new ProcessManager bean is created from the home interface on every call, and
			// nothing is cached.
			ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
				.getHome("wf_ejb.enroleejb.ProcessManagerHome",
						 ProcessManagerHome.class);

			return processManagerHome.create();
			}
		catch (NamingException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);

			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
			}
		catch (CreateException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);

			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
			}
		catch (RemoteException e)
			{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);

			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
			}
		}

	}
