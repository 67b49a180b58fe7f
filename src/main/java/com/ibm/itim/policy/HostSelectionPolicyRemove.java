/*
 * Computes the service moves that follow from removing a host selection policy from an
 * organizational container. The constructor records the container, the removed policy and a
 * compound DN built from the container's tenant and organization, plus the container itself when
 * it is a business unit. calculateServiceMoves first looks for another policy governing the same
 * container, user class and service profile; if one exists it delegates to
 * HostSelectionPolicyModify with the removed policy as old and the found one as new. Otherwise it
 * walks the provisioning policies tied to the removed policy and records, per affected person, a
 * move from the currently selected service to none. Those moves collect in a set field created in
 * the constructor, so repeated calls on one instance add to the same set.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HostSelectionPolicyRemove
		implements HostSelectionPolicyChangeInterface {
	/** Trace logger used by HostSelectionPolicyRemoveEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$__TRC = JLogUtil.getTraceLogger(HostSelectionPolicyRemove.class);


	private static final String CLASS_NAME = HostSelectionPolicyRemove.class.getName();
	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Message key used for every PolicyAuthorityException thrown by calculateServiceMoves.
	 */
	private final static String PROCESSING_ERROR = "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR";

	/**
	 * Stays -1 only until the constructor copies the policy's scope.
	 */
	private int m_hspScope = -1;
	private HostSelectionPolicy m_hspPolicy = null;
	/**
	 * Filled by createServiceMovesForPersons and returned as-is by calculateServiceMoves when no
	 * replacement policy is found.
	 */
	private Set m_serviceMoves = null;
	private OrganizationalContainerEntity m_containerEntity = null;
	/**
	 * Serves both as the search base for affected provisioning policies and as the old CDN handed
	 * to HostSelectionPolicyModify.
	 */
	private CompoundDN m_containerCDN = null;

	public HostSelectionPolicyRemove(
			OrganizationalContainerEntity containerEntity,
			HostSelectionPolicy hspPolicy) throws ObjectNotFoundException,
			ModelCommunicationException {
		super();
		m_serviceMoves = new HashSet();

		m_containerEntity = containerEntity;
		// The naming authority derives the organization from the container's DN and the tenant
		// from that organization.
		NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		DistinguishedName orgDN = na.getOrganizationDN(m_containerEntity.getDistinguishedName());
		DistinguishedName tenantDN = na.getTenantDN(orgDN);
		m_containerCDN = new CompoundDN();
		m_containerCDN.append(tenantDN);
		m_containerCDN.append(orgDN);

		// Only business units add their own DN, giving tenant, organization, unit; any other
		// container type stops at tenant and organization.
		if (m_containerEntity instanceof BusinessUnitEntity) {
			m_containerCDN.append(m_containerEntity.getDistinguishedName());
		}

		HostSelectionPolicySearch hspSearch = new HostSelectionPolicySearch();
		m_hspPolicy = hspPolicy;
		m_hspScope = m_hspPolicy.getScope();
	}

	/**
	 * Return set of service moves for existing provisioning policies based on
	 * the Host Selection Policy
	 *
	 * @return Set of ServiceMoves for existing provisioning policies
	 * @throws PolicyAuthorityException
	 */
	public Set calculateServiceMoves() throws PolicyAuthorityException {

		HostSelectionPolicyEntity newHspEntity = null;
		SearchResults policies = null;

		try {
			String userClass = m_hspPolicy.getUserClass();
			String serviceProfile = m_hspPolicy.getServiceProfile();

			HostSelectionPolicyAuthority hspa = new HostSelectionPolicyAuthority();
			// When no other policy governs, findGoverningPolicy throws PolicyNotFoundException;
			// catching it leaves newHspEntity null so the plain removal path below runs.
			try {
				newHspEntity = hspa.findGoverningPolicy(m_containerEntity,
						userClass, serviceProfile);
			} catch (PolicyNotFoundException pnfe) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"calculateServiceMoves", pnfe,
						"This is a normal behavior.");

			}

			// A replacement policy turns the removal into a change from the removed policy under
			// this container to the found policy under its own CDN. On this path m_serviceMoves is
			// left untouched and the search results stay null.
			if (newHspEntity != null) {
				HostSelectionPolicyModify hspc = new HostSelectionPolicyModify();
				HostSelectionPolicy newHSP = (HostSelectionPolicy) newHspEntity
						.getDirectoryObject();
				CompoundDN newContainerCDN = HostSelectionPolicyModify
						.getCDN(newHSP);

				hspc.setNew(newContainerCDN, newHSP);
				hspc.setOld(m_containerCDN, m_hspPolicy);
				return hspc.calculateServiceMoves();
			}

			policies = HostSelectionPolicyModify.findProvisioningPolicies(
					m_containerCDN, m_hspPolicy, true);

			Set persons = new HashSet();

			// Persons are gathered and evaluated per provisioning policy, filtered by the removed
			// policy's user class.
			SearchResultsIterator iter = policies.iterator();
			while (iter.hasNext()) {
				ProvisioningPolicyEntity provPolEntity = (ProvisioningPolicyEntity) iter
						.next();

				// Get Persons affected by prov pol
				persons = HostSelectionPolicyModify.getPersons(provPolEntity,
						m_hspPolicy.getUserClass());

				// Create service moves for the affected Persons
				createServiceMovesForPersons(provPolEntity, persons);
			}

			return m_serviceMoves;
		} catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", mce);
			throw new PolicyAuthorityException(PROCESSING_ERROR,
					new Object[] { mce.getMessage() }, mce);
		} catch (PartialResultsException pe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", pe);
			throw new PolicyAuthorityException(PROCESSING_ERROR,
					new Object[] { pe.getMessage() }, pe);
		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", onfe);
			throw new PolicyAuthorityException(PROCESSING_ERROR,
					new Object[] { onfe.getMessage() }, onfe);
		} catch (ScriptEvaluatorException see) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"calculateServiceMoves", see);
			throw new PolicyAuthorityException(PROCESSING_ERROR,
					new Object[] { see.getMessage() }, see);
		} finally {
			// Runs after both the return and any throw; policies is still null on the replacement
			// path or if the search itself failed, hence the check.
			if (policies != null) {
				policies.close();
			}
		}
	}

	/**
	 * For each person, evaluates which service the removed policy selects under the given
	 * provisioning policy, then records a move away from it. Evaluation failures do not stop the
	 * loop: they are traced, logged and attached to that person's move as an evaluation error,
	 * leaving its old service null.
	 */
	private void createServiceMovesForPersons(
			ProvisioningPolicyEntity provPolEntity, Set persons) throws ScriptEvaluatorException, ObjectNotFoundException, ModelCommunicationException {
		Iterator iter = persons.iterator();

		// One evaluator is reused for every person.
		HostEvaluator eval = new HostEvaluator();

		while (iter.hasNext()) {
			PersonEntity personEnt = (PersonEntity) iter.next();
			// Reset for each person so a failed evaluation never carries over the previous
			// person's service.
			ServiceEntity service = null;
			Exception e = null;
			ServiceMove sm = new ServiceMove();

			// OLD
			try {
				service = eval.evaluate(provPolEntity, m_hspPolicy, personEnt);
			} catch (ServiceOutOfScopeException soose) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"createServiceMovesForPersons", soose);
				HostSelectionPolicyEvaluationError hspee = new HostSelectionPolicyEvaluationError();
				hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SERVICE_OUT_OF_SCOPE);
				hspee.setErrorMessage(soose.getMessage());

				hspee.setPersonName(personEnt.getDirectoryObject().getName());
				hspee.setProvisioningPolicyName(provPolEntity.getDirectoryObject().getName());
				hspee.setServiceSelectionPolicyName(m_hspPolicy.getName());
				messageLogger.logError(CLASS_NAME, "createServiceMovesForPersons", soose.getMessageId());
				sm.setOldServiceEvaluationError(hspee);
			} catch (ScriptEvaluatorException see) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"createServiceMovesForPersons", see);
				HostSelectionPolicyEvaluationError hspee = new HostSelectionPolicyEvaluationError();
				hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SCRIPT_ERROR);
				hspee.setErrorMessage(see.getMessage());

				hspee.setPersonName(personEnt.getDirectoryObject().getName());
				hspee.setProvisioningPolicyName(provPolEntity.getDirectoryObject().getName());
				hspee.setServiceSelectionPolicyName(m_hspPolicy.getName());
				messageLogger.logError(CLASS_NAME, "createServiceMovesForPersons", see.getMessageId());
				sm.setOldServiceEvaluationError(hspee);
			} catch (RuntimeException re) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"createServiceMovesForPersons", re);
				HostSelectionPolicyEvaluationError hspee = new HostSelectionPolicyEvaluationError();
				hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_RUNTIME);
				hspee.setErrorMessage(re.getMessage());

				hspee.setPersonName(personEnt.getDirectoryObject().getName());
				hspee.setProvisioningPolicyName(provPolEntity.getDirectoryObject().getName());
				hspee.setServiceSelectionPolicyName(m_hspPolicy.getName());
				messageLogger.logError(CLASS_NAME, "createServiceMovesForPersons", "KEY_TODO");
				sm.setNewServiceEvaluationError(hspee);
			}

			// The new service is always null because, with no replacement policy, nothing selects
			// a host after removal; the old service is null whenever evaluation failed.
			sm.setPerson(personEnt);
			sm.setOldService(service);
			sm.setNewService(null);
			m_serviceMoves.add(sm);
		}
	}

}
