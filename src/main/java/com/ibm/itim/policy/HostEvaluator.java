package com.ibm.itim.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.fesiextensions.HostSelectionPolicyRuntimeContext;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;
import java.util.Map;

class HostEvaluator implements HostSelectionPolicyRuntimeContext {
	/** Trace logger used by HostEvaluatorEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_HostEvaluatorEntryExit$__TRC = JLogUtil.getTraceLogger(HostEvaluator.class);


	// Logger
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(HostEvaluator.class.getName());

	private static final String FESIEXTENSIONS_PROPERTIES = "fesiextensions.properties";

	// Errors code
	private static final String SERVICE_NOT_IN_SCOPE_ERROR = "com.ibm.itim.policy.ProvisioningPolicyAuthority.SERVICE_NOT_IN_SCOPE_ERROR";

	/**
	 * evaluate overwrites these fields on every call, so one instance holds the state of one
	 * evaluation at a time.
	 */
	private ScriptEvaluatorInterface m_evaluator = null;

	private ProvisioningPolicyEntity m_provPolicyEntity = null;

	private boolean m_bSingleScopeGoverns = true;

	private DistinguishedName m_tenantDN = null;

	/**
	 * Constructor
	 * 
	 * @exception ScriptEvaluatorException
	 */
	HostEvaluator() throws ScriptEvaluatorException {
		m_evaluator = new FESIScriptEvaluator(FESIEXTENSIONS_PROPERTIES, "fesi.extension.HostSelection");
	}

	/**
	 * Evaluates a host selection policy and returns the service that should host a resource for the
	 * specified person.
	 * 
	 * @param provPolEnt
	 *            provisioning policy to be evaluated.
	 * @param hsp
	 *            host selection policy to be evaluated.
	 * @param personEnt
	 *            Person who owns the Account we are evaluating hosting service.
	 * @return The ServiceEntity to use.
	 */
	ServiceEntity evaluate(ProvisioningPolicyEntity provPolEnt, HostSelectionPolicy hsp, PersonEntity personEnt)
			throws ScriptEvaluatorException, ObjectNotFoundException, ModelCommunicationException,
			ServiceOutOfScopeException {
		m_provPolicyEntity = provPolEnt;
		// This cast assumes the policy's directory object is a ScopedPolicy.
		int policyScope = ((ScopedPolicy) m_provPolicyEntity.getDirectoryObject()).getScope();
		// ONELEVEL_SCOPE means only a service whose direct container is the policy's container
		// counts as in scope. Any other scope accepts that container at any depth above the
		// service.
		m_bSingleScopeGoverns = policyScope == ScopedPolicy.ONELEVEL_SCOPE;
		// rootDN set to tenant

		NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		// The tenant DN of the person bounds the upward container walk in
		// isInPolicyScopeRecursive.
		m_tenantDN = na.getTenantDN(personEnt.getDistinguishedName());

		String js = hsp.getSelectionScript();

		m_evaluator.setContextItem("rootDN", m_tenantDN); //context is set to tenant entity
		
		m_evaluator.setContextItem("svcProfileContext", hsp.getServiceProfile());

		try {
			// logical context is the container of the provisioning policy
			m_evaluator.setContextItem("logicalContext", provPolEnt.getParent());
		}
		catch (ModelIntegrityException e) {
			// ModelIntegrityException is rethrown as ObjectNotFoundException so callers only see
			// the declared exceptions.
			traceLogger.exception(Level.DEBUG_MIN, this, "evaluate", e);
			throw new ObjectNotFoundException(e.getMessage(), e);
		}

		m_evaluator.createScriptObject("subject", personEnt);

		// The context items and the subject object are set above, before the script runs. A null
		// result means no host was chosen: null is returned and no scope check is made.
		Service service = (Service) m_evaluator.evaluate(js, true);
		
		ServiceEntity serviceEnt = null;
		if (service != null) {
			serviceEnt = ServiceEntity.create(service);

			if (!isInPolicyScope(serviceEnt)) {
				// create an error string that shows the service name, the policy name and
				// the dn of the person whose account would need to be created for validation
				String hspDN = "\"NEW\"";
				// A host selection policy without a DN is reported as "NEW" in the error message.
				if (hsp.getDistinguishedName() != null) {
					hspDN = hsp.getDistinguishedName().toString();
				}
				throw new ServiceOutOfScopeException(SERVICE_NOT_IN_SCOPE_ERROR, new Object[] {
						serviceEnt.getDistinguishedName(), hspDN, provPolEnt.getDistinguishedName(),
						personEnt.getDistinguishedName() });
			}

		}

		return serviceEnt;
	}

	/*
	 * Iterates over the Attribute collection and adds copies of the values to a map with lower-case
	 * keys of the form prefix.attributeName.
	 * 
	 * @param attPrefix prefix to be used to store the attributes.
	 * 
	 * @param attributes list of attributes.
	 * 
	 * @param allAttributes map to store the attributes with the corresponding prefix and attribute
	 * name.
	 */
	private void appendAttributes(String attPrefix, Map attributes, Map allAttributes) {
		for (Iterator iter = attributes.values().iterator(); iter.hasNext();) {
			AttributeValue av = (AttributeValue) iter.next();

			// A new AttributeValue goes into the map instead of the source one. Keys are
			// lower-cased, so prefix "Person" and name "givenName" give "person.givenname".
			AttributeValue avnew = new AttributeValue(av.getName(), av.getValues());

			allAttributes.put((attPrefix + "." + av.getName()).toLowerCase(), avnew);
		}
	}

	/**
	 * Gets parent of directory objects
	 * 
	 * @param searchLevel
	 *            DirectoryObjectEntity
	 * @return DirectoryObjectEntity parent of the given entity
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	private DirectoryObjectEntity getContainerParent(DirectoryObjectEntity searchLevel) throws ObjectNotFoundException,
			ModelCommunicationException {

		DirectoryObjectEntity searchBaseParent = null;

		try {

			searchBaseParent = searchLevel.getParent();

		}
		catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getContainerParent", e, "Parent not found for: "
					+ searchLevel.getDistinguishedName());

			throw new ObjectNotFoundException(e.getMessage(), e);
		}

		return searchBaseParent;

	}

	/*
	 * Verifies if the service is in scope.
	 */
	private boolean isInPolicyScope(ServiceEntity serviceEntity) throws ObjectNotFoundException,
			ModelCommunicationException {

		// Get the container of the provisioning policy:

		DirectoryObjectEntity policyParent = getContainerParent(m_provPolicyEntity);
		DistinguishedName policyContainerDN = policyParent.getDistinguishedName();

		// A one-element array carries the decision out of the recursion, because the recursive
		// return value only ends the walk.
		boolean[] tf = new boolean[1];
		tf[0] = false;

		// the scope decision is carried in tf, not in the return value
		isInPolicyScopeRecursive(policyContainerDN, serviceEntity, true, tf);

		return tf[0];
	}

	/*
	 * Checks recursively if containers belong to provisioning policy scope
	 * 
	 * @param policyContainerDN distinguished name of policy parent
	 * 
	 * @param serviceContainerEntity DirectoryObjectEntity whose parent containers are checked
	 * 
	 * @param bFirstLevel true for the direct container of the service
	 * 
	 * @param result boolean result set to false and becomes true if it is a member of scope
	 * 
	 * @throws ObjectNotFoundException
	 * 
	 * @throws ModelCommunicationException
	 */
	private boolean isInPolicyScopeRecursive(DistinguishedName policyContainerDN,
			DirectoryObjectEntity serviceContainerEntity, boolean bFirstLevel, boolean[] result)
			throws ObjectNotFoundException, ModelCommunicationException {

		DirectoryObjectEntity serviceContainerParent = null;
		
		// The walk climbs one container per step, from the service's container toward the tenant.
		while (true) {
			// Get parent container of specified container
			serviceContainerParent = getContainerParent(serviceContainerEntity);
			// Compare parent DN with policy DN container entity here is parent entity
			if (m_tenantDN.equals(serviceContainerParent.getDistinguishedName())) {
				// it is a tenant and should be a match
				return true;
			}
			// With one-level scope, a match above the first level ends the walk but leaves result
			// false.
			if (policyContainerDN.equals(serviceContainerParent.getDistinguishedName())) {
				// Match on DN and scope
				if (!m_bSingleScopeGoverns || bFirstLevel) {
					result[0] = true;
					
					return true;
				}

				if (m_bSingleScopeGoverns) {
					return true;
				}
			}

			if (isInPolicyScopeRecursive(policyContainerDN, serviceContainerParent, false, result)) {
				return true;
			}
		}

	}
	
	/**
	 * Resolves a class by name and rethrows a missing class as NoClassDefFoundError.
	 */
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		}
		catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}
}
