/*
 * Collects the outcome of checking account compliance parameters for one tenant. The add methods
 * record each problem as an ACParameterViolation tagged with a numeric type code, and separately
 * group allowed values by attribute name. The get methods ask ACParameterViolations for one
 * category of violations and turn each one into a single-valued AttributeValue through
 * createAttributeValues. The validator context is kept for callers, and the tenant DN is read once
 * at construction.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ACParameterValidationResult {
	private ACParameterViolations m_parameterViolations = null;
	/**
	 * Maps each attribute name to one AttributeValue that accumulates every allowed value recorded
	 * for that name.
	 */
	private Map m_allowedAttributeValues = null;
	private ACValidatorContext context = null;

	/**
	 * Copied from the context when the object is built and used only by toString.
	 */
	private DistinguishedName tenantDN = null;

	/**
	 * The context must be non-null, because its tenant DN is read right away.
	 */
	public ACParameterValidationResult(ACValidatorContext context) {
		this.context = context;
		tenantDN = context.getTenantDN();
		m_parameterViolations = new ACParameterViolations();
		m_allowedAttributeValues = new HashMap();
	}
	
	public void addMissingAttributeValue(String attributeName, Object missingValue) {
		ACParameterViolation paramViolation = new ACParameterViolation();
		paramViolation.setAttributeName(attributeName);
		paramViolation.setExistingValue(null);
		paramViolation.setNewValue(missingValue);
		// violation type 0: missing value
		paramViolation.setViolationType(0);
		m_parameterViolations.addViolation(paramViolation);
	}
	
	/**
	 * Type 1 stores the offending value as the existing value and leaves the new value null;
	 * createAttributeValues reads it back from the existing side.
	 */
	public void addDisallowedAttributeValue(String attributeName, Object disallowedValue) {
		ACParameterViolation paramViolation = new ACParameterViolation();
		paramViolation.setAttributeName(attributeName);
		paramViolation.setExistingValue(disallowedValue);
		paramViolation.setNewValue(null);
		// violation type 1: disallowed value
		paramViolation.setViolationType(1);
		m_parameterViolations.addViolation(paramViolation);
	}
	
	public void addNonCompliantAttributeValue(String attributeName, Object existingValue, Object compliantValue) {
		ACParameterViolation paramViolation = new ACParameterViolation();
		paramViolation.setAttributeName(attributeName);
		paramViolation.setExistingValue(existingValue);
		paramViolation.setNewValue(compliantValue);
		// violation type 2: non-compliant value
		paramViolation.setViolationType(2);
		m_parameterViolations.addViolation(paramViolation);
	}
	
	
	/**
	 * Records one type 1 violation per value of the attribute, so an attribute holding three
	 * values adds three violations, and one with no values adds nothing.
	 */
	public void addDisallowedAttribute(AttributeValue attributeValue) {
		String attrName = attributeValue.getName();
		
		Iterator iter = attributeValue.getValues().iterator();
		while (iter.hasNext()) {
			Object value = iter.next();
			addDisallowedAttributeValue(attrName, value);
		}
	}
	
	/**
	 * Unlike the other add methods, the existing value is never set here; only the new value
	 * carries the rejected change.
	 */
	public void addDisallowedAttributeChange(String attributeName, Object disallowedValue) {
		ACParameterViolation paramViolation = new ACParameterViolation();
		paramViolation.setAttributeName(attributeName);
		paramViolation.setNewValue(disallowedValue);
		// violation type 4: disallowed attribute change
		paramViolation.setViolationType(4);
		m_parameterViolations.addViolation(paramViolation);
	}
	
	/**
	 * The first value for a name creates and registers its AttributeValue, and later values are
	 * added to it; adding "x" and then "y" for "role" yields one entry named role holding both.
	 */
	public void addAllowedAttributeValue(String attributeName, Object allowedValue) {
		AttributeValue valuesSet = (AttributeValue)m_allowedAttributeValues.get(attributeName);
		if (valuesSet == null) {
			valuesSet = new AttributeValue();
			valuesSet.setName(attributeName);
			m_allowedAttributeValues.put(attributeName, valuesSet);
		}
		valuesSet.addValue(allowedValue);
	}
	
	public ACValidatorContext getContext() {
		return context;
	}
	
	/**
	 * Builds a new AttributeValues from the map's current values on every call.
	 */
	public AttributeValues getAllowedAttributeValues() {
		Collection values = m_allowedAttributeValues.values();
		AttributeValues avs = new AttributeValues(values);
		
		return avs;
	}
	
	public Set getMissingAttributeValues() {
		Set violations = m_parameterViolations.getMissingRequiredAttributeValueViolations();
		Set avs = createAttributeValues(violations);
		
		return avs;
	}
	
	public Set getDisallowedAttributeValues() {
		Set violations = m_parameterViolations.getDisallowedAttributeValueViolations();
		Set avs = createAttributeValues(violations);
		
		return avs;
	}
	
	public Set getNonCompliantAttributeValues() {
		Set violations = m_parameterViolations.getNonCompliantAttributeValueViolations();
		Set avs = createAttributeValues(violations);
		
		return avs;
	}
	
	
	public Set getDisallowedAttributes() {
		Set violations = m_parameterViolations.getDisallowedAttributeViolations();
		Set avs = createAttributeValues(violations);
		
		return avs;
	}
	
	public Set getDisallowedAttributeChanges() {
		Set violations = m_parameterViolations.getDisallowedAttributeChangeViolations();
		Set avs = createAttributeValues(violations);
		
		return avs;
	}
	
	/**
	 * Each violation becomes one AttributeValue with the violation's attribute name and one value
	 * chosen by its type code.
	 */
	private Set createAttributeValues(Set violations) {
		Set avs = new HashSet(violations.size());
		
		Iterator iter = violations.iterator();
		while (iter.hasNext()) {
			ACParameterViolation violation = (ACParameterViolation)iter.next();
			String atributeName = violation.getAttributeName();
			Object attributeValue = null;
			
			// Types 0, 2 and 4 report the new value and type 1 reports the existing value; any
			// other code leaves the value null.
			switch (violation.getViolationType()) {
				// missing value
				case 0: {
					attributeValue = violation.getNewValue();
					break;
				}
				
				// disallowed value
				case 1: {
					attributeValue = violation.getExistingValue();
					break;
				}
				
				// non-compliant value
				case 2: {
					attributeValue = violation.getNewValue();
					break;
				}
				
				// disallowed attribute change
				case 4: {
					attributeValue = violation.getNewValue();
					break;
				}				
			}
			AttributeValue av = new AttributeValue();
			av.setName(atributeName);
			av.setSingleValue(attributeValue);
			avs.add(av);
		}
		
		return avs;
	}
	
	/**
	 * Only recorded violations count, so a result that holds only allowed values reports none.
	 */
	boolean containsAnyViolations() {
		boolean found = m_parameterViolations.getAll().size() > 0;
		return found;
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nAccount compliance parameter validation results:");
		buff.append("\nTenant DN: ");
		buff.append(tenantDN);
		buff.append("\nAllowed attribute values:");
		Iterator iter = m_allowedAttributeValues.values().iterator();
		while (iter.hasNext()) {
			AttributeValue attrValue = (AttributeValue)iter.next();
			buff.append("\n\t");
			buff.append(attrValue);
		}
		// The violations section is appended only when at least one violation of any type was
		// recorded.
		if (m_parameterViolations.getAll().size() > 0) {
			buff.append("\nParameter violations:");
			buff.append(m_parameterViolations);
		}
		return buff.toString();
	}
}
