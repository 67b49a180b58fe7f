package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.util.DirectoryAttributeEqualityComparator;

import java.util.Iterator;
import java.util.Set;

/**
 * Validates the mandatory parameters for an account provisioning operation: every
 * mandatory value of an attribute must be among the values of the account.
 */
class ACMandatoryParameterValidator {

	/**
	 * This is the used analysis context.
	 */
	private ACValidatorContext context = null;

	public ACMandatoryParameterValidator(ACValidatorContext context)
	{
		super();
		this.context = context;
	}

	/**
	 * Records each mandatory value that the attributes lack as a missing value in the
	 * validation result of the context.
	 */
	public void validateMissingRequiredValues(AttributeValues attributesToValidate) throws PolicyAnalysisException {
		// Only attributes with mandatory parameters are checked here. The other attributes of the
		// account are not looked at.
		Iterator names = context.getMandatoryParameters().keySet().iterator();
		while (names.hasNext()) {
			String attributeName = (String)names.next();
			// This is null when the account lacks the attribute, and hasValue then reports every
			// mandatory value of it missing.
			AttributeValue attributeValue = attributesToValidate.get(attributeName);
			SchemaAttribute sa = StaticUtils.getSchemaAttribute(attributeName);
			Iterator iter = context.getMandatoryParameterValues(attributeName).iterator();
			while (iter.hasNext()) {
				// each element holds the value at index 0 and the expression type at index 1
				Object mandatoryValue = ((Object[])iter.next())[0];
				// a mandatory null disallows the attribute and requires no value
				if (mandatoryValue != null && !hasValue(sa, attributeValue, mandatoryValue)) {
					context.getValidationResult().addMissingAttributeValue(attributeName, mandatoryValue);
				}
			}
		}
	}

	/**
	 * Values match under the equality of the attribute's syntax, not object equality. The schema
	 * attribute is read only when the account has values for the attribute.
	 */
	private boolean hasValue(SchemaAttribute sa, AttributeValue attributeValue, Object value) {
		if (attributeValue == null)
			return false;
		Iterator iter = attributeValue.getValues().iterator();
		while (iter.hasNext()) {
			if (DirectoryAttributeEqualityComparator.equals(sa.getSyntax(), iter.next(), value))
				return true;
		}
		return false;
	}
}
