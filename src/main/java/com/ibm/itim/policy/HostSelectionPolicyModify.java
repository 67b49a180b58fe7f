package com.ibm.itim.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements the Change Policy aspect of Host Selection Policy. It
 * ensures the integrity of the policy after a model change. This class calculates
 * changes in host selection policies and computes the changes per person. It also
 * reevaluates the service selection policy at the time of the provisioning policy
 * membership change and changes the service bindings as needed. This class does
 * not perform any persistent updates of the service bindings. I does such updates
 * in memory and pass the changes on to the update facility for reconciliation.
 */

public class HostSelectionPolicyModify implements HostSelectionPolicyChangeInterface {
	/** Trace logger used by HostSelectionPolicyModifyEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$__TRC = JLogUtil.getTraceLogger(HostSelectionPolicyModify.class);


	private static final String CLASS_NAME = HostSelectionPolicyModify.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	private static final String PROCESSING_ERROR = "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR";

	private boolean m_bUserClassChanged = false;

	private boolean m_bServiceProfileChanged = false;

	private boolean m_bSelectionScriptChanged = false;

	private boolean m_bScopeChanged = false;

	private Set m_serviceMoves = null;

	private HostSelectionPolicy m_oldPolicy = null;

	private HostSelectionPolicy m_newPolicy = null;

	private CompoundDN m_oldContainerCDN = null;

	private CompoundDN m_newContainerCDN = null;

	/**
	 * Constructor for standard use of this class - when executing modify.
	 *
	 *
	 * @param hspPolicy
	 *          New host selection policy.
	 * @throws ObjectNotFoundException
	 *           When failing to retrieve details of old policy.
	 * @throws ModelCommunicationException
	 *           When failing to retrieve details of old policy.
	 *
	 */
	public HostSelectionPolicyModify(HostSelectionPolicy hspPolicy)
			throws ObjectNotFoundException, ModelCommunicationException {
		this();

		m_newPolicy = hspPolicy;

		// Find old policy from DB.
		DistinguishedName hspPolicyDN = hspPolicy.getDistinguishedName();
		HostSelectionPolicyEntity oldPolicyEntity = null;

		HostSelectionPolicySearch hspSearch = new HostSelectionPolicySearch();
		// The stored policy is looked up by the new policy's DN, so the policy must already exist
		// under that DN before this constructor is called.
		oldPolicyEntity = hspSearch
				.lookup(hspPolicyDN);

		m_oldPolicy = (HostSelectionPolicy) oldPolicyEntity
				.getDirectoryObject();

		// In a normal modify the policy stays in its container, so the old and new container CDNs
		// start equal. The setOld and setNew methods override them when a path is copied.
		m_oldContainerCDN = m_newContainerCDN = getCDN(m_newPolicy);
	}

	/**
	 * This constructor is only used internally within this package
	 */
	HostSelectionPolicyModify() {
		// The move set is created here so that every constructor path has a non-null set that
		// calculateServiceMoves can add to and return.
		m_serviceMoves = new HashSet();
	}

	/**
	 * For use during path copying - update new policy and its container.
	 *
	 * @param container
	 *          CDN of container in which the policy will reside after the copy.
	 * @param hspPolicy
	 *          New policy after the copy is done.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	void setNew(CompoundDN container, HostSelectionPolicy hspPolicy)
			throws ModelCommunicationException, ObjectNotFoundException {
		m_newContainerCDN = container;
		m_newPolicy = hspPolicy;
	}

	/**
	 * For use during path copying - update old policy and its container.
	 *
	 * @param container
	 *          CDN of container in which the policy resides before the copy is
	 *          done.
	 * @param hspPolicy
	 *          New policy before the copy is done.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	void setOld(CompoundDN container, HostSelectionPolicy hspPolicy)
			throws ModelCommunicationException, ObjectNotFoundException {
		m_oldContainerCDN = container;
		m_oldPolicy = hspPolicy;
	}

	/**
	 * Find out which organization a Host Selection Policy belongs to, and return
	 * the correct CDN back to the caller of this method.
	 *
	 * @param hspPolicy
	 *          A Host Selection Policy
	 * @return CompoundDN The CDN of the HSP.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	static CompoundDN getCDN(HostSelectionPolicy hspPolicy)
			throws ModelCommunicationException, ObjectNotFoundException {

		HostSelectionPolicyEntity hspEntity = null;
		OrganizationalContainerEntity orgContEntity = null;
		CompoundDN containerCDN = null;

		try {
			hspEntity = new HostSelectionPolicyEntity(hspPolicy);
			orgContEntity = (OrganizationalContainerEntity) hspEntity
					.getParent();
			NamingAuthority na = DITLayoutManager.getInstance().getLayout()
					.getNamingAuthority();
			DistinguishedName orgDN = na.getOrganizationDN(hspPolicy
					.getDistinguishedName());

			DistinguishedName tenantDN = na.getTenantDN(orgDN);

			containerCDN = new CompoundDN();
			containerCDN.append(tenantDN);
			containerCDN.append(orgDN);

			if (orgContEntity instanceof BusinessUnitEntity) {
				containerCDN.append(orgContEntity.getDistinguishedName());
			}
		} catch (ModelIntegrityException me) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getCDN", me);
			throw new ObjectNotFoundException(me.getMessage(), me);
		}

		return containerCDN;
	}

	/**
	 * Calculate moves based on changes. A change in policy may result in multiple
	 * service moves for a person or a person may incur multiple service moves due
	 * to a change in multiple provisioning policies. If user class of the policy
	 * changed it is needed to do search based on both old and
	 * new user class. If the service profile/selection scripts changed then it is
	 * needed to find affected provisioning policies and affected people based on
	 * old service
	 *
	 *
	 * @return Set
	 *         Set of ServiceMove;s;
	 * @throws PolicyAuthorityException
	 */
	public Set calculateServiceMoves() throws PolicyAuthorityException {

		String newUserClass = null;
		SearchResults policies = null;

		try {
			boolean bChangesAreSignificant = detectChanges();

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
						"calculateServiceMoves",
						"Changes are significant: " + bChangesAreSignificant);
			}

			// The set is still empty when nothing significant changed, so callers always receive a
			// non-null set.
			if (!bChangesAreSignificant) {
				return m_serviceMoves;
			}

			policies = findProvisioningPolicies(m_oldContainerCDN, m_oldPolicy,
					false);

			Set persons = new HashSet();

			SearchResultsIterator iter = policies.iterator();

			while (iter.hasNext()) {

				ProvisioningPolicyEntity provPolEntity = (ProvisioningPolicyEntity) iter
						.next();

				// The person set is replaced on each iteration rather than accumulated. A person
				// reached through several provisioning policies is therefore assessed once per
				// policy and can produce several moves.
				persons = getPersons(provPolEntity, m_oldPolicy
						.getUserClass());

				createServiceMovesForPersons(provPolEntity, persons);
			}

			// The first result set is closed here because the variable is reassigned below. The
			// finally block only closes whatever result set the variable holds at that point.
			policies.close();

			// The second pass runs only when the user class, the service profile or the scope
			// changed, because only these can change which provisioning policies or persons are
			// affected. A change to the selection script alone is covered by the first pass, which
			// already evaluates both versions of the policy for every affected person.
			if (m_bUserClassChanged || m_bServiceProfileChanged || m_bScopeChanged) {
				newUserClass = m_newPolicy.getUserClass();
				policies = findProvisioningPolicies(m_newContainerCDN,
						m_newPolicy, false);

				persons = new HashSet();
				iter = policies.iterator();
				while (iter.hasNext()) {

					ProvisioningPolicyEntity provPolEntity = (ProvisioningPolicyEntity) iter
							.next();
					persons = getPersons(provPolEntity, newUserClass);
					createServiceMovesForPersons(provPolEntity, persons);
				}
			}
		} // from try
		catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", mce);
			throw new PolicyAuthorityException(PROCESSING_ERROR, new Object[] {
					mce.getMessage() }, mce);
		} catch (PartialResultsException pe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", pe);
			throw new PolicyAuthorityException(PROCESSING_ERROR, new Object[] {
					pe.getMessage() }, pe);
		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", onfe);
			throw new PolicyAuthorityException(PROCESSING_ERROR, new Object[] {
					onfe.getMessage() }, onfe);
		} catch (ScriptEvaluatorException see) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", see);
			PolicyAuthorityException pae = new PolicyAuthorityException(
					PROCESSING_ERROR, new Object[] { see.getMessage() }, see);
			pae.setFatal(false);
			throw pae;
		} finally {
			if (policies != null) {
				policies.close();
			}
		}

		return m_serviceMoves;
	}

	/**
	 * This method detects which aspects of the policy have changed.
	 *
	 */
	private boolean detectChanges() {

		boolean retval = false;

		boolean newEnabled = m_newPolicy.isEnabled();
		boolean oldEnabled = m_oldPolicy.isEnabled();

		// Changes are only considered when at least one of the two versions is enabled. When both
		// are disabled the method returns false and no moves are calculated.
		if (newEnabled || oldEnabled) {

			if (isChanged(m_oldPolicy.getUserClass(), m_newPolicy.getUserClass())) {
				this.m_bUserClassChanged = true;
				retval = true;
			}

			if (isChanged(m_oldPolicy.getServiceProfile(), m_newPolicy
					.getServiceProfile())) {
				this.m_bServiceProfileChanged = true;
				retval = true;
			}

			if (isChanged(m_oldPolicy.getSelectionScript(), m_newPolicy
					.getSelectionScript())) {
				m_bSelectionScriptChanged = true;
				retval = true;
			}

			if ((m_oldPolicy.getScope()) != (m_newPolicy.getScope())) {
				m_bScopeChanged = true;
				retval = true;
			}

			// Turning the policy on or off, or one policy taking over from another (add and
			// remove set the old and new container apart), changes the selection by itself.
			if (newEnabled != oldEnabled || m_oldContainerCDN != m_newContainerCDN) {
				retval = true;
			}
		}
		return retval;

	} // From detectChanges

	/**
	 * Compares two values by content, treating two nulls as equal.
	 */
	private static boolean isChanged(Object oldValue, Object newValue) {
		return (oldValue == null) ? (newValue != null) : !oldValue.equals(newValue);
	}

	/**
	 * For any given provisioning policy and List of persons take in a person
	 * entity from the list and perform a service assessment based on the old
	 * service selection policy and a service assessment based on the new service
	 * selection policy. If there is a service move then add it to the list of
	 * moves.
	 *
	 *
	 * @param provPolEntity
	 *          ProvisioningPolicyEntity which we will use as the basis of
	 *          assessments
	 * @param persons
	 *          List of persons on which we want to run assessments.
	 * @throws ScriptEvaluatorException
	 *           Unlikely because the two calls made in the block below should
	 *           intercept the exception and do the correct handling. Only
	 *           occurrence I am aware of is when a transient error occurs.
	 * @throws ModelCommunicationException
	 *           Thrown more by the called routine.
	 * @throws ObjectNotFoundException
	 *           Unlikely for the same reason as above.
	 *
	 */
	private void createServiceMovesForPersons(
			ProvisioningPolicyEntity provPolEntity, Set persons)
			throws ScriptEvaluatorException, ObjectNotFoundException,
			ModelCommunicationException {

		HostEvaluator eval = null;
		ServiceMove sm = null;
		HostSelectionPolicyEvaluationError hspee = null;
		PersonEntity personEnt = null;
		ServiceEntity oldService = null;
		ServiceEntity newService = null;

		Iterator iter = persons.iterator();
		eval = new HostEvaluator();

		while (iter.hasNext()) {

			personEnt = (PersonEntity) iter.next();
			oldService = null;
			newService = null;
			sm = new ServiceMove();

			// Each side is evaluated only when that version of the policy is enabled. A policy
			// that is being disabled yields a move with only the old service set, and one being
			// enabled yields a move with only the new service set.
			if (m_oldPolicy.isEnabled()) {
				try {
					oldService = eval.evaluate(provPolEntity, m_oldPolicy, personEnt);
				} catch (ServiceOutOfScopeException soose) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"createServiceMovesForPersons", soose);
					hspee = new HostSelectionPolicyEvaluationError();
					hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SERVICE_OUT_OF_SCOPE);
					hspee.setErrorMessage(soose.getMessage());
					hspee.setPersonName(personEnt.getDirectoryObject().getName());
					hspee
							.setProvisioningPolicyName(provPolEntity
									.getDirectoryObject().getName());
					hspee.setServiceSelectionPolicyName(m_oldPolicy.getName());
					messageLogger.logError(CLASS_NAME,
							"createServiceMovesForPersons", soose.getMessageId());
					sm.setOldServiceEvaluationError(hspee);
				} catch (ScriptEvaluatorException see) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"createServiceMovesForPersons", see);
					hspee = new HostSelectionPolicyEvaluationError();
					hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SCRIPT_ERROR);
					hspee.setErrorMessage(see.getMessage());
					hspee.setPersonName(personEnt.getDirectoryObject().getName());
					hspee
							.setProvisioningPolicyName(provPolEntity
									.getDirectoryObject().getName());
					hspee.setServiceSelectionPolicyName(m_oldPolicy.getName());
					messageLogger.logError(CLASS_NAME,
							"createServiceMovesForPersons", see.getMessageId());
					sm.setOldServiceEvaluationError(hspee);
				} catch (RuntimeException re) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"createServiceMovesForPersons", re);
					hspee = new HostSelectionPolicyEvaluationError();
					hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_RUNTIME);
					hspee.setErrorMessage(re.getMessage());
					hspee.setPersonName(personEnt.getDirectoryObject().getName());
					hspee
							.setProvisioningPolicyName(provPolEntity
									.getDirectoryObject().getName());
					hspee.setServiceSelectionPolicyName(m_oldPolicy.getName());
					messageLogger.logError(CLASS_NAME,
							"createServiceMovesForPersons", "KEY_TODO");
					sm.setOldServiceEvaluationError(hspee);
				}
			} // from if (m_oldPolicy.isEnabled())

			if (m_newPolicy.isEnabled()) {

				try {
					// The same evaluator instance is reused for both the old and the new policy
					// and for every person in the set.
					newService = eval.evaluate(provPolEntity, m_newPolicy, personEnt);
				} catch (ServiceOutOfScopeException soose) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"createServiceMovesForPersons", soose);
					hspee = new HostSelectionPolicyEvaluationError();
					hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SERVICE_OUT_OF_SCOPE);
					hspee.setErrorMessage(soose.getMessage());
					hspee.setPersonName(personEnt.getDirectoryObject().getName());
					hspee
							.setProvisioningPolicyName(provPolEntity
									.getDirectoryObject().getName());
					hspee.setServiceSelectionPolicyName(m_newPolicy.getName());
					messageLogger.logError(CLASS_NAME,
							"createServiceMovesForPersons", soose.getMessageId());
					sm.setNewServiceEvaluationError(hspee);
				} catch (ScriptEvaluatorException see) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"createServiceMovesForPersons", see);
					hspee = new HostSelectionPolicyEvaluationError();
					hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SCRIPT_ERROR);
					hspee.setErrorMessage(see.getMessage());
					hspee.setPersonName(personEnt.getDirectoryObject().getName());
					hspee
							.setProvisioningPolicyName(provPolEntity
									.getDirectoryObject().getName());
					hspee.setServiceSelectionPolicyName(m_newPolicy.getName());
					messageLogger.logError(CLASS_NAME,
							"createServiceMovesForPersons", see.getMessageId());
					sm.setNewServiceEvaluationError(hspee);
				} catch (RuntimeException re) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"createServiceMovesForPersons", re);

					hspee = new HostSelectionPolicyEvaluationError();
					hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_RUNTIME);
					hspee.setErrorMessage(re.getMessage());
					hspee.setPersonName(personEnt.getDirectoryObject().getName());
					hspee
							.setProvisioningPolicyName(provPolEntity
									.getDirectoryObject().getName());
					hspee.setServiceSelectionPolicyName(m_newPolicy.getName());
					messageLogger.logError(CLASS_NAME,
							"createServiceMovesForPersons", "KEY_TODO");
					sm.setNewServiceEvaluationError(hspee);
				}

			} // from if (m_newPolicy.isEnabled())

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
						"createServiceMovesForPersons",
						"createServiceMovesForPersons:" + "\n\tPerson:"
								+ personEnt + "\n\tOld service:" + oldService
								+ "\n\tNew service:" + newService);
			}

			// A move is recorded when either evaluation produced a service or either one failed,
			// so evaluation errors reach the caller even when no service was found. A person for
			// whom both policies are disabled, or both return null without error, produces no
			// move.
			if ((oldService != null) || (newService != null)
					|| (sm.getNewServiceEvaluationError() != null)
					|| (sm.getOldServiceEvaluationError() != null)) {
				sm.setPerson(personEnt);

				sm.setOldService(oldService);
				sm.setNewService(newService);

				m_serviceMoves.add(sm);
			}

		} // from while(iter.hasNext())
	}

	/**
	 * For a given Host Selection Policy find the provisioning policies whose
	 * profiles and services target are compliant with the service profile and the
	 * scope of the input Host Selection Policy.
	 *
	 * @param hsPolicy
	 * @param inclDisabledPolicies
	 *          If this is true, then the search will also include disabled prov
	 *          policies; if this is false, disabled prov policies not included
	 *          in search
	 * @return SearchResults
	 *         Search results containing the provisioning policies matched.
	 */
	public static SearchResults findProvisioningPolicies(CompoundDN cdn,
			HostSelectionPolicy hsPolicy, boolean inclDisabledPolicies)
			throws ModelCommunicationException {

		SearchParameters sp = new SearchParameters();
		String serviceProfile = hsPolicy.getServiceProfile();
		sp.setScope(hsPolicy.getScope());
		SearchResults policies = null;

		// The target is built from the policy's service profile name, and the search scope is
		// taken from the host selection policy itself.
		ServiceTarget target = new ServiceTarget(ServiceTarget.TYPE_HOST_SELECTION_POLICY,
				serviceProfile);

		ProvisioningPolicySearch policySearch = new ProvisioningPolicySearch();

		try {
			policies = policySearch.searchByTarget(cdn, target, sp,
					inclDisabledPolicies);
			return policies;
		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"findProvisioningPolicies", onfe);
			throw new ModelCommunicationException(onfe.getMessage(), onfe);
		}
	}

	/**
	 * For any given provisioning policy entity, get the persons who are members
	 * of its membership list.
	 *
	 *
	 * @param provPolEntity
	 *          Provisioning policy entity whose members we want to get.
	 * @param userClass
	 *          User class which acts as a filter during the search.
	 * @return Set
	 *         Set of the member person entities.
	 * @throws ModelCommunicationException
	 */
	public static Set getPersons(ProvisioningPolicyEntity provPolEntity,
			String userClass) throws ModelCommunicationException {

		DistinguishedName roleDN = null;

		// A null user class is turned into an empty string. An empty or blank user class means no
		// filtering by profile name in the role branch below.
		if (userClass == null) {
			userClass = "";
		}

		SearchParameters sp = new SearchParameters();

		sp.setScope(SearchParameters.SUBTREE_SCOPE);

		Collection persons = null;
		// The persons are collected in a set, so a person reached through several memberships is
		// returned only once. This depends on the equality that the person entity class defines.
		Set uniquePersons = new HashSet();

		PersonSearch personSearch = new PersonSearch();

		SearchResults memSr = null;
		NamingAuthority na = DITLayoutManager.getInstance().getLayout()
				.getNamingAuthority();
		DistinguishedName orgDN = na.getOrganizationDN(( provPolEntity).getDistinguishedName());

		DistinguishedName tenantDN = na.getTenantDN(orgDN);

		// Members are searched within the tenant and organization of the provisioning policy, not
		// within any business unit below it.
		CompoundDN cdn = new CompoundDN();
		cdn.append(tenantDN);
		cdn.append(orgDN);

		// Membership types other than the two handled below are ignored. An empty membership list
		// gives an empty set.
		Collection memberships = ((ProvisioningPolicy) provPolEntity .getDirectoryObject()).getMemberships();

		Iterator memIte = memberships.iterator();

		while (memIte.hasNext()) {

			memSr = null;
			Membership membership = (Membership) memIte.next();
			long membershipType = membership.getMembershipType();
			String memberhshipName = membership.getMembershipName();

			if (membershipType == Membership.TYPE_ALL_PERSONS) {

				try {
					// This search covers the whole organization, so it already includes everyone
					// that any role membership could add. For that reason the loop stops after it.
					memSr = personSearch.searchByFilter(cdn, userClass, "", sp);
					persons = memSr.toCollection();
					uniquePersons.addAll(persons);
				} catch (ObjectNotFoundException onfe) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersons",
							onfe,
							"Not a single person of specified user class in this org....strange...");
				} catch (PartialResultsException onfe) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersons",
							onfe,
							"Shouldn't happen but continue to check rest of memberships.");
				} finally {
					if (memSr != null) {
						memSr.close();
					}
				}
				// The remaining memberships are not checked after an org-wide search.
				break;
			}
			else if (membershipType == Membership.TYPE_ORGANIZATIONAL_ROLE) {
				roleDN = new DistinguishedName(memberhshipName);

				try {
					memSr = personSearch.searchByRole(roleDN, sp);

					//----We need to check whether the persons gotten from role
					//----membership are of the specified user class.
					if ((userClass != null) && (userClass.trim().length() > 0)) {
						SearchResultsIterator iter = memSr.iterator();
						while (iter.hasNext()) {
							PersonEntity personEntity = (PersonEntity) iter .next();
							if (personEntity.getDirectoryObject().getProfileName().equalsIgnoreCase( userClass)) {
								uniquePersons.add(personEntity);
							}
						}
					} else {
						persons = memSr.toCollection();
						uniquePersons.addAll(persons);
					}

				} catch (ObjectNotFoundException onfe) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersons",
							onfe, "Normal, could happen - continue to check rest of memberships.");
				} catch (PartialResultsException onfe) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersons",
							onfe, "Shouldn't happen but continue to check rest of memberships.");
				}finally {
					if (memSr != null) {
						memSr.close();
					}
				}
			}

		} // from while(memIt.hasNext())

		return uniquePersons;
	}

}
