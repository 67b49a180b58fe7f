package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Encapsulates the process of validation of a provisioned account  against the provisioning
 * policy or policies that might apply to that account.
 *
 */
class AccountComplianceValidator {
	/** Trace logger used by AccountComplianceValidatorEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$__TRC = JLogUtil.getTraceLogger(AccountComplianceValidator.class);

	private static final String CLASS_NAME = AccountComplianceValidator.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccountComplianceValidator.class);
	private static final SystemLog messageLogger = SystemLog.getInstance();

	private DistinguishedName m_tenantDN = null;
	private Entitlement m_entitlement = null;
	private AttributeValues m_attributesToEvaluate;
    private ProvisioningParameters m_parameters = null;
    private ACValidatorContext m_context = null;

	private static final String NON_VALIDATEABLE_ATTRIBUTE_PREFIX =
		"nonvalidateable.attribute.";

	private static final String ENROLEPOLICIES_PROPERTIES = "enrole.policy"; //$NON-NLS-1$

    /**
     * @param tenantDN The DN of the tenant
     * @param entitlement The entitlement using which the AC should be validated
     * @throws PolicyAnalysisException
     *
     */
    public AccountComplianceValidator(DistinguishedName tenantDN, Entitlement entitlement) throws PolicyAnalysisException {
    	m_entitlement = entitlement;
    	m_tenantDN = tenantDN;
    }

    /**
     * Compute the compliance of a set of attributes against its provisioning policy
     * @return an AccountCompliance object that describes the compliance state of the AC and the extra/missing attribute value changes
     * @throws AccountValidationException 
     */
    public AccountCompliance validate(AttributeValues attributesToValidate) throws PolicyAnalysisException {
		final String METHOD_NAME = "validate";
		AccountCompliance ac = null;
		// A missing entitlement returns at once with DISALLOWED, and the attributes are not
		// checked at all.
		if (m_entitlement == null) {
		    ac = new AccountCompliance();
		    // No entitlement: the account is disallowed
		    ac.setComplianceState(AccountCompliance.COMPLIANCE_STATE.DISALLOWED);
		}
		else {
			m_parameters = m_entitlement.getProvisioningParameters();
			Collection mandatoryParmameters = null;
			if (m_parameters != null) {
				mandatoryParmameters = m_parameters.getParameters();
			}

			// avoid NPE if there are no mandatory parameters defined
			if (mandatoryParmameters == null || mandatoryParmameters.size() == 0) {
				// An empty set stands in for missing parameters, so the validators below always
				// get a non-null collection.
				mandatoryParmameters = new HashSet();
			}

			// The context is rebuilt on every call, so the results of one validate call do not
			// carry into the next.
			m_context = new ACValidatorContext(m_tenantDN, mandatoryParmameters);
			
			ACMandatoryParameterValidator mpv = new ACMandatoryParameterValidator(m_context);
			// Missing mandatory values are recorded before any attribute is checked, and this runs
			// even for attributes that are later skipped as non-validateable.
			mpv.validateMissingRequiredValues(attributesToValidate);
			
			ACAllowedParameterValidator apv = new ACAllowedParameterValidator(m_context);
			Map attributeValueMap = attributesToValidate.getMap();
			Iterator iter = attributeValueMap.keySet().iterator();
			while (iter.hasNext()) {
				String attrName = (String) iter.next();
				// This is computed before the non-validateable check, so it is looked up even for
				// attributes that end up skipped.
				boolean isSingleValued = StaticUtils.isSingleValued(attrName);
				// The name is lowercased for the property lookup, so property keys must be
				// lowercase to match.
				if (isNonValidateable(attrName.toLowerCase())) {
					continue;
				}
	
				AttributeValue attributeValue = (AttributeValue)attributeValueMap.get(attrName);
	
				// Checks run in this order: a disallowed attribute, then a single-valued attribute
				// with a mandatory parameter, then value-level rules. An earlier match skips the
				// later ones.
				if (m_context.isAttributeDisallowed(attrName)) {
					m_context.getValidationResult().addDisallowedAttribute(attributeValue);
					continue;
				}
	
	            //Do not perform any more processing on a single valued attribute with an
	            //explicitly defined mandatory parameter (provisioning param).
	            if (isSingleValued
	            		&& m_context.hasMandatoryParameter(attrName)) {
	            	continue;
	            }
	
				boolean isAttributeValueChangeDisallowed = m_context.isAttributeChangeDisallowed(attrName);
				// Disallowing a change takes priority over an implicit wildcard, so the wildcard
				// is only checked when changes are allowed.
				boolean attributeHasImplicitWildcard = !isAttributeValueChangeDisallowed &&
														m_context.hasImplicitWildcard(attrName);
				

	
				Iterator valueIter = attributeValue.getValues().iterator();
				aValue : while (valueIter.hasNext()) {
					Object proposedValue = valueIter.next();
	
					// Only String and byte[] values can be checked; any other type stops the whole
					// validation with an exception. A null value would throw a
					// NullPointerException in getClass().
					if (!(proposedValue instanceof String) && !(proposedValue instanceof byte[])) {
	                    Object[] msgArgs = new Object[] {attrName, proposedValue.getClass().getName()};
	                    throw new AccountValidationException(
	                            "com.ibm.itim.policy.dynanalysis.UNVALIDATEABLE_ATTRIBUTE_VALUE_TYPE",
	                            msgArgs);
					}
					
					// No add/delete/replace for this attribute
					if (isAttributeValueChangeDisallowed) {
						m_context.getValidationResult().addDisallowedAttributeChange(attrName, proposedValue);
						continue aValue;
					}
					
					// wildcard
					if (attributeHasImplicitWildcard) {
						m_context.getValidationResult().addAllowedAttributeValue(attrName, proposedValue);
						continue aValue;
					}

					// All other cases; check against allowed
					apv.validateAllowedValues(attrName, proposedValue);
				}
			}
			// All the per-value results gathered in the context are handed to the privilege
			// validator, which produces the final compliance.
			ACParameterValidationResult pvr = m_context.getValidationResult();
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, pvr.toString());
			ACPrivilegeValidator privilegeValidator = new ACPrivilegeValidator(pvr);
			ac = privilegeValidator.calculateAccountCompliance(attributesToValidate);

			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, ac.toString());
		}
		
        return ac;
    }
    
    /**
     * An attribute is skipped whenever the property is present, whatever its value, even if that
     * value is empty.
     */
    private boolean isNonValidateable(String attName) throws AccountValidationException {

		final String METHOD_NAME = "isNonValidateable"; //$NON-NLS-1$

        boolean configured;
		try {
			String test = PropertiesManager.gInstance().getProperty(
				ENROLEPOLICIES_PROPERTIES, NON_VALIDATEABLE_ATTRIBUTE_PREFIX + attName);
			configured = (test != null);
		} catch (IOException ioe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, ioe);
            Object[] msgArgs = new Object[] { "enrolepolicies.properties" };
            // A failure to read the properties aborts the validation instead of treating the
            // attribute as validateable.
            throw new AccountValidationException(
                    "com.ibm.itim.policy.dynanalysis.CONFIGURATION_PROPERTIES_ERROR",
                    msgArgs, ioe);
		}

        return configured;
    }
}
