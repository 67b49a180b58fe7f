package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
*
* The internal encapsulation representing a collection of <code>ServiceAttributeParameter</code>s
* partitioned by enforcement.
*
*/
class ACValidatorContext {

    /**
     * Keyed by parameter name; each entry is a Set of {value, Integer expressionType} arrays. The
     * same layout applies to the three maps below.
     */
    private Map mandatoryParameters = null;

    private Map defaultParameters = null;

    private Map optionalParameters = null;

    private Map excludedParameters = null;

    /**
     * Names with a mandatory null value. With no allowing parameter, such an attribute is
     * disallowed outright.
     */
    private Set disallowedAttributeNullParamters = null;

    /**
     * Names with an optional or default null value. With no allowing parameter, changes to such an
     * attribute are disallowed.
     */
    private Set disallowedAttributeChangeNullParameters = null;

    /**
     * Names with an excluded null value. These count as allowing and as an implicit wildcard.
     */
    private Set excludedNullParameters = null;

    private DistinguishedName tenantDN;

    // Result from the Account Compliance evaluation
    private ACParameterValidationResult result = null;

    /**
 * ACValidatorContext constructor.
 * 
 * @param tenantDN the tenant
 * @param provisioningParams the <code>ServiceAttributeParameter</code>s to partition
 * 
 * @exception com.ibm.itim.policy.dynanalysis.AccountValidationException
 * 
 * @see com.ibm.itim.policy.dynanalysis.ACParameterValidationResult
 */
    public ACValidatorContext(DistinguishedName tenantDN,
            Collection provisioningParams) throws AccountValidationException {
        super();

        this.tenantDN = tenantDN;

        mandatoryParameters = new HashMap();
        defaultParameters = new HashMap();
        optionalParameters = new HashMap();
        excludedParameters = new HashMap();
        excludedNullParameters = new HashSet(provisioningParams.size());
        disallowedAttributeNullParamters = new HashSet(
                provisioningParams.size());
        disallowedAttributeChangeNullParameters = new HashSet(
                provisioningParams.size());

        // partition the attributes by enforcement
        Iterator parametersIter = provisioningParams.iterator();
        while (parametersIter.hasNext()) {
            ServiceAttributeParameter sap = (ServiceAttributeParameter) parametersIter
                    .next();
            String paramName = sap.getParameterName();

            int[] enforcements = sap.getEnforcements();
            int[] expressionTypes = sap.getExpressionTypes();
            Collection values = sap.getParameterValues();

            Iterator valuesIter = values.iterator();
            // Values, enforcements and expressionTypes are read in step by index, so both arrays
            // must be at least as long as the value collection or this throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; valuesIter.hasNext(); i++) {

                Object value = valuesIter.next();
                int enforcement = enforcements[i];
                int expressionType = expressionTypes[i];
                Set parameterValues = null;

                // A null value means something different for each enforcement: excluded null lets
                // the attribute through, optional or default null blocks changes, mandatory null
                // blocks the attribute. Codes other than 0 to 3 are ignored.
                switch (enforcement) {
                case 0: // excluded
                    if (value == null) {
                        excludedNullParameters.add(paramName);
                        break;
                    }
                    parameterValues = (Set) excludedParameters.get(paramName);
                    if (parameterValues == null) {
                        parameterValues = new HashSet();
                        excludedParameters.put(paramName, parameterValues);
                    }
                    // Object[] keeps identity equality in a HashSet, so the same value and
                    // expression type listed twice gives two entries, not one.
                    parameterValues.add(new Object[] {
                            value, new Integer(expressionType)
                    });
                    break;
                case 1: // optional
                    if (value == null && value == null) {
                        disallowedAttributeChangeNullParameters.add(paramName);
                        break;
                    }
                    parameterValues = (Set) optionalParameters.get(paramName);
                    if (parameterValues == null) {
                        parameterValues = new HashSet();
                        optionalParameters.put(paramName, parameterValues);
                    }
                    parameterValues.add(new Object[] {
                            value, new Integer(expressionType)
                    });
                    break;
                case 2: // default
                    if (value == null && value == null) {
                        disallowedAttributeChangeNullParameters.add(paramName);
                        break;
                    }
                    parameterValues = (Set) defaultParameters.get(paramName);
                    if (parameterValues == null) {
                        parameterValues = new HashSet();
                        defaultParameters.put(paramName, parameterValues);
                    }
                    parameterValues.add(new Object[] {
                            value, new Integer(expressionType)
                    });
                    break;
                case 3: // mandatory
                    if (value == null) {
                        disallowedAttributeNullParamters.add(paramName);
                        break;
                    }
                    parameterValues = (Set) mandatoryParameters.get(paramName);
                    if (parameterValues == null) {
                        parameterValues = new HashSet();
                        mandatoryParameters.put(paramName, parameterValues);
                    }
                    parameterValues.add(new Object[] {
                            value, new Integer(expressionType)
                    });
                    break;
                }
            }
        }

        // Built only after every map and set is filled, so the result gets a fully partitioned
        // context.
        result = new ACParameterValidationResult(this);
    }

    /**
 * 
 * getMandatoryParameterValues.
 * 
 * @param attributeName
 * @return Collection of mandatory values for this attribute
 * 
 * @see ServiceAttributeParameter
 */
    public Set getMandatoryParameterValues(String attributeName) {
        // Returns null, not an empty set, when the name has no mandatory values. The other getters
        // behave the same way.
        return (Set) mandatoryParameters.get(attributeName);
    }

    /**
 * getDefaultParameterValues.
 * 
 * @param attributeName
 * @return Collection of default values for this attribute
 * 
 * @see ServiceAttributeParameter
 */
    public Set getDefaultParameterValues(String attributeName) {
        return (Set) defaultParameters.get(attributeName);
    }

    /**
 * getOptionalParameterValues.
 * 
 * @param attributeName
 * @return Collection of optional values for this attribute
 * 
 * @see ServiceAttributeParameter
 */
    public Set getOptionalParameterValues(String attributeName) {
        return (Set) optionalParameters.get(attributeName);
    }

    /**
 * getExcludedParameterValues.
 * 
 * @param attributeName
 * @return Collection of excluded values for this attribute
 * 
 * @see ServiceAttributeParameter
 */
    public Set getExcludedParameterValues(String attributeName) {
        return (Set) excludedParameters.get(attributeName);
    }

    public DistinguishedName getTenantDN() {
        return tenantDN;
    }

    public ACParameterValidationResult getValidationResult() {
        return result;
    }

    /**
 * 
 * Returns a mapping from service attribute name (<code>String</code>) to a <code>Set</code>
 * of the mandatory parameter values, each held as an array of value and expression type.
 * 
 * @return	a <code>Map</code> from service attribute name to its mandatory parameter values
 */
    public Map getMandatoryParameters() {
        // Returns the live map, so changes made by callers alter this context.
        return mandatoryParameters;
    }

    /**
 * 
 * Returns whether there are mandatory parameter values for the given attribute.
 * 
 * @param attrName	the service attribute name
 * 
 * @return	true if there are mandatory parameter values
 */
    public boolean hasMandatoryParameter(String attrName) {
        Collection params = getMandatoryParameterValues(attrName);
        // Null and empty both count as having no mandatory values.
        return params != null && params.size() != 0;
    }

    /**
 * 
 * Returns the mandatory and default parameter values that allow the given attribute.
 * 
 * @param attributeName	the service attribute name
 * @return	a <code>Set</code> of parameter values, empty if none explicitly allow the attribute
 */
    public Set getExplicitlyAllowedParameters(String attributeName) {
        Set mandatoryParams = getMandatoryParameterValues(attributeName);
        Set defaultParams = getDefaultParameterValues(attributeName);

        // A new set on each call. The elements are the same arrays held by the context.
        Set allowedParams = new HashSet();
        if (mandatoryParams != null)
            allowedParams.addAll(mandatoryParams);
        if (defaultParams != null)
            allowedParams.addAll(defaultParams);

        return allowedParams;
    }

    /**
 * Determines if an attribute is explicitly disallowed by <code>ServiceAttributeParameter</code>s.
 * An attribute is disallowed if there exists a mandatory <code>ServiceAttributeParameter</code>
 * with a <code>null</code> parameter value and there are no <code>ServiceAttributeParameter</code>s
 * otherwise allowing the attribute.
 * 
 * @param attributeName	the service attribute
 * @return	true if the attribute is disallowed
 */
    public boolean isAttributeDisallowed(String attributeName) {
        // A mandatory null is overridden by any allowing parameter. For example, a mandatory null
        // plus one mandatory value for the same name gives false.
        return disallowedAttributeNullParamters.contains(attributeName)
                && !hasAnyAllowingParameters(attributeName);
    }

    /**
 * Determines if a change of an attribute is disallowed by <code>ServiceAttributeParameter</code>s.
 * 
 * @param attributeName	the service attribute
 * @return	true if the attribute change is disallowed
 */
    public boolean isAttributeChangeDisallowed(String attributeName) {
        return disallowedAttributeChangeNullParameters.contains(attributeName)
                && !hasAnyAllowingParameters(attributeName);
    }

    /**
 * Determines if an attribute is implicitly allowed (wildcard). That is the case if there
 * is no mandatory or change-disallowing <code>null</code> parameter and either an excluded
 * <code>null</code> parameter exists or there are no mandatory, optional or excluded
 * parameter values for the attribute.
 * 
 * @param attributeName	the service attribute
 * @return	true if the attribute is implicitly allowed
 */
    public boolean hasImplicitWildcard(String attributeName) {
        // The two disallow checks run before the excluded-null check, so a blocking null wins over
        // an excluded null for the same name.
        if (disallowedAttributeNullParamters.contains(attributeName)) {
            return false;
        }

        if (disallowedAttributeChangeNullParameters.contains(attributeName)) {
            return false;
        }

        if (hasExcludedNullParameter(attributeName)) {
            return true;
        }

        Set mandatoryParams = getMandatoryParameterValues(attributeName);
        Set optionalParams = getOptionalParameterValues(attributeName);
        Set excludedParams = getExcludedParameterValues(attributeName);

        // Default values are not checked here. An attribute with only default values still counts
        // as a wildcard.
        return (mandatoryParams == null || mandatoryParams.size() <= 0)
                && (optionalParams == null || optionalParams.size() <= 0)
                && (excludedParams == null || excludedParams.size() <= 0);
    }

    private boolean hasExcludedNullParameter(String attrName) {
        return excludedNullParameters.contains(attrName);
    }

    /**
 * Determines if an excluded <code>null</code> parameter or any mandatory, default or
 * optional parameter values exist for the attribute.
 * 
 * @param attributeName	the service attribute
 * @return	true if any parameter allows the attribute
 */
    private boolean hasAnyAllowingParameters(String attributeName) {
        // An excluded null counts as allowing even though it sits with the excluded values.
        if (hasExcludedNullParameter(attributeName)) {
            return true;
        }

        Collection col = getMandatoryParameterValues(attributeName);
        if ((col != null) && (col.size() > 0))
            return true;

        col = getDefaultParameterValues(attributeName);
        if ((col != null) && (col.size() > 0))
            return true;

        col = getOptionalParameterValues(attributeName);
        if ((col != null) && (col.size() > 0))
            return true;

        return false;
    }
}
