package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PersonAndDisallowedAccounts {
	/** Trace logger used by PersonAndDisallowedAccountsEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$__TRC = JLogUtil.getTraceLogger(PersonAndDisallowedAccounts.class);


	// Logging
	private final static String CLASS_NAME = PersonAndExistingAccounts.class.getName();
	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(PersonAndDisallowedAccounts.class);
	private final static SystemLog messageLogger = SystemLog.getInstance();

	private PersonEntity m_personEntity = null;
	private PersonAccountActions m_personAccountActions = null;

	private int alertOption = -1;

	public PersonAndDisallowedAccounts(int alertOption) {
		this.alertOption = alertOption;
	}

	PersonAccountActions analyze(PersonEntity personEntity, Set disAllowedServices)
			throws ModelCommunicationException, ModelIntegrityException, PolicyAnalysisException {
		this.m_personEntity = personEntity;
		// A new result object is made on every call. An instance reused across calls returns only
		// the latest person's actions.
		this.m_personAccountActions = new PersonAccountActions();

		// Get the prerequisite ordering for the set of disallowed services and create
		// a set of reversed prerequisites sequences.
		PrerequisiteProcessor pp = new PrerequisiteProcessor();
		pp.resolve(disAllowedServices);
		List[] orderedSequences = pp.getOrderedSequences();
		int[] statuses = pp.getStatus();
		// Sequences with a bad status are dropped here and recorded as account errors, so this
		// call also writes into m_personAccountActions. It must therefore follow the reset on the
		// line above.
		Set reversedSequences = validateAndReverseSequences(orderedSequences, statuses, disAllowedServices);
		Iterator reversedSequencesIter = reversedSequences.iterator();
		while (reversedSequencesIter.hasNext()) {
			List reversedServicesSequence = (List) reversedSequencesIter.next();
			// For each service sequence, get the account actions.
			List orderedAccountActionSequence = new ArrayList();
			Iterator iter = reversedServicesSequence.iterator();
			while (iter.hasNext()) {
				ServiceEntity serviceEntity = (ServiceEntity) iter.next();
				// Get the list of disallowed accounts owned by the person on this service.
				SearchResults disallowedAccounts = null;
				try {
					AccountTable accTable = new AccountTable(serviceEntity);
					disallowedAccounts = accTable.getByOwner(personEntity.getDistinguishedName());
				} catch (ObjectNotFoundException onfe) {
					// Couldn't find the person; this is recorded as a person error.
					traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", onfe);
					AccountAnalysisError aae = new AccountAnalysisError();
					// Have to make a fake account description since the account does not
					// exist at this time.
					AccountDescription accountDescription = StaticUtils.getAccountDescription((Account) null,
							serviceEntity, personEntity);
					aae.setAccountDescription(accountDescription);
					EntityError entityError = new EntityError();
					entityError.setException(onfe);
					entityError.setEntityType(1);
					entityError.setEntityErrorType(0);
					aae.setAccountError(entityError);
					m_personAccountActions.addAccountError(aae);
					messageLogger.logError(CLASS_NAME, "analyze", "com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR",
							personEntity.getDistinguishedName().toString());
					// When the owner lookup fails, this service is skipped and the next service in
					// the same sequence is still examined.
					continue;
				}
				SearchResultsIterator accountIter = disallowedAccounts.iterator();
				try {
					while (accountIter.hasNext()) {
						AccountEntity accountEntity = (AccountEntity) accountIter.next();
						com.ibm.itim.dataservices.model.domain.Account account = (com.ibm.itim.dataservices.model.domain.Account) accountEntity
								.getDirectoryObject();
						// ITIM manager system accounts are kept out of the analysis.
						try {
							// Only an account whose profile category is "SystemUser" and whose
							// name is "ITIM Manager" (both compared ignoring case) is excluded.
							// Only this account is skipped; the service's remaining accounts are
							// still scanned.
							if (accountEntity.getProfile().getCategory().equalsIgnoreCase("SystemUser") //$NON-NLS-1$
									&& account.getName().equalsIgnoreCase("ITIM Manager")) { //$NON-NLS-1$
								// Discard a created ITIM account no matter what its state is or where it is.
								// This prevents exceptional states and prevents ITIM accounts from ever being
								// enforced.
								AccountEnforcementAction acctEnforcementAction = new AccountEnforcementAction();
								acctEnforcementAction.setAccountAction(new NullAction());
								AccountDescription accountDescription = StaticUtils.getAccountDescription(account,
										serviceEntity, personEntity);
								acctEnforcementAction.setAccountDescription(accountDescription);
								m_personAccountActions.addSingleAccountAction(acctEnforcementAction);
								continue;
							}
						} catch (ObjectNotFoundException onfe) {
							// If the profile lookup fails, the error is recorded but processing
							// falls through, so an action is still calculated for this account
							// below.
							traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "calculateOrderedProvisionActions", //$NON-NLS-1$
									onfe);
							AccountAnalysisError aae = new AccountAnalysisError();
							// Have to make a fake account description since the account does not
							// exist at this time.
							AccountDescription accountDescription = StaticUtils
									.getAccountDescription((Account) null, serviceEntity, personEntity);
							aae.setAccountDescription(accountDescription);
							EntityError entityError = new EntityError();
							entityError.setEntityType(1);
							entityError.setEntityErrorType(0);
							aae.setAccountError(entityError);
							m_personAccountActions.addAccountError(aae);
							messageLogger.logError(CLASS_NAME, "calculateOrderedProvisionActions", //$NON-NLS-1$
									"com.ibm.itim.policy.dynanalysis.SERVICE_PROFILE_NOT_FOUND_ERROR", //$NON-NLS-1$
									account.getDistinguishedName().toString());
						}

						// This runs for every account that is not the excluded system account,
						// including one whose profile lookup just failed.
						AccountEnforcement accountEnforcement = createAccountAction(accountEntity, serviceEntity);
						AccountDescription accountDescription = StaticUtils.getAccountDescription(account,
								serviceEntity, personEntity);
						if (accountEnforcement.isError()) {
							// Record any error and cease further processing for the person
							// as the account action for this account could not be
							// calculated
							AccountAnalysisError accountError = new AccountAnalysisError();
							accountError.setAccountError(accountEnforcement.getError());
							accountError.setAccountDescription(accountDescription);
							m_personAccountActions.addAccountError(accountError);
							// An account whose action cannot be calculated ends the scan of this
							// service. Actions already added to the ordered sequence are kept, and
							// later services in the sequence are still processed.
							break;
						}
						AccountEnforcementAction acctEnforcementAction = new AccountEnforcementAction();
						IAccountAction accountAction = accountEnforcement.getAction();
						acctEnforcementAction.setAccountAction(accountAction);
						acctEnforcementAction.setAccountDescription(accountDescription);
						// Actions of type 5 stay out of the ordered sequence, so the order of the
						// remaining actions is unaffected by them.
						if (accountAction.getActionType() == IAccountAction.SUSPEND) {
							// Placed in a single action list so that it will not break any of the
							// account action ordering sequences when consolidation of action occurs.
							m_personAccountActions.addSingleAccountAction(acctEnforcementAction);
							continue;
						}
						// This account action is a candidate for ordering with other actions.
						orderedAccountActionSequence.add(acctEnforcementAction);
					}
				} catch (PartialResultsException pre) {
					// Partial search results terminate the analysis for the person.
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "analyze", pre);
					// Partial results abort the whole analysis for this person, discarding every
					// action and error gathered so far.
					throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.PARTIAL_SEARCH_RESULTS_ERROR",
							new Object[] { pre.getLocalizedMessage() }, pre);
				}
			}
			// An empty sequence is not added, so a chain with no actionable accounts contributes
			// nothing to the ordered actions.
			if (!orderedAccountActionSequence.isEmpty())
				m_personAccountActions.addOrderedDisallowedAccountAction(orderedAccountActionSequence);
		}

		return this.m_personAccountActions;
	}

	/**
	 * Each status of 0 marks a valid sequence. Its services are reversed so that dependents come
	 * before their prerequisites, and services that are not in disAllowedServices are dropped. For
	 * example, a resolved sequence [A, B, C] with only A and C disallowed becomes [C, A]. Any
	 * other status records a cycle error against the last service of that sequence.
	 */
	private Set validateAndReverseSequences(List[] orderedSequences, int[] statuses, Set disAllowedServices) {

		// Because the result is a HashSet of Lists, two valid sequences with equal contents are
		// merged into one, and iteration order between sequences is not fixed.
		Set reversedSequences = new HashSet(orderedSequences.length);
		for (int i = 0; i < orderedSequences.length; i++) {
			List orderedSequence = orderedSequences[i];
			int orderedSequenceSize = orderedSequence.size();
			if (statuses[i] == 0) {
				List reversedList = new Vector(orderedSequenceSize);
				for (int j = orderedSequenceSize - 1; j >= 0; j--) {
					ServiceEntity service = (ServiceEntity) orderedSequence.get(j);
					if (disAllowedServices.contains(service)) {
						reversedList.add(service);
					}
				}
				reversedSequences.add(reversedList);
				continue;
			}
			// Invalid data was received for this sequence, for example a cycle
			// occurred while ordering the services and prerequisites.
			// The error is recorded for the person.
			ServiceEntity disAllowedService = (ServiceEntity) orderedSequence.get(orderedSequence.size() - 1);
			AccountDescription accountDescription = StaticUtils.getAccountDescription((Account) null,
					disAllowedService, m_personEntity);
			String errMsg = null;
			String strSeq = PersonAndRequiredAccounts.getSequenceInfoAsString(orderedSequence, statuses[i]);
			PolicyAnalysisException pae = new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.PREREQUISITES_CONTAIN_CYCLES", new Object[] { strSeq });
			AnalysisError analysisError = new AnalysisError();
			analysisError.setException(pae);
			AccountAnalysisError accountAnalysisError = new AccountAnalysisError();
			accountAnalysisError.setAccountError(analysisError);
			accountAnalysisError.setAccountDescription(accountDescription);
			m_personAccountActions.addAccountError(accountAnalysisError);
		}
		return reversedSequences;
	}

	/**
	 * Create an account action for a disallowed account, based on the compliance
	 * alert setting of its service and the current compliance of the account.
	 * 
	 * @throws PolicyAnalysisException
	 **/
	private AccountEnforcement createAccountAction(AccountEntity accountEntity, ServiceEntity serviceEntity)
			throws PolicyAnalysisException {
		// Target compliance state for a disallowed account
		AccountCompliance accountCompliance = new AccountCompliance();
		// State 2 is the compliance state a disallowed account is analyzed toward.
		accountCompliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.DISALLOWED);
		Service service = (Service) serviceEntity.getDirectoryObject();
		Account account = (Account) accountEntity.getDirectoryObject();
		// The constructor's alertOption is passed through here for each service. Its default of -1
		// applies only if no value is given.
		int complianceAction = ComplianceAlertOption.getComplianceAlertSetting(service, alertOption);
		int currentAccountComplianceState = account.getCompliance();

		return AccountAuthority.analyzeEnforcement(complianceAction, currentAccountComplianceState, accountCompliance);
	}
}
