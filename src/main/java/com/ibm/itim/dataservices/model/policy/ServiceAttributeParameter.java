package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Value i of the attribute pairs with enforcementTypes[i] and expressionTypes[i]; equals,
 * hashCode, toString and toXML all index by position and fail with ArrayIndexOutOfBoundsException
 * if the arrays are shorter than the value list.
 */
public class ServiceAttributeParameter implements Serializable {

	// A named parameter holding one or more values. Each value is paired
	// with an enforcement level (excluded, allowed, default or mandatory)
	// and an expression type (script or regular expression).

	public static final String ALLOWED_LABEL_KEY = "policyServiceParameterAllowed";
	public static final String ATTR_ENFORCEMENT_KEY = "provisioningDefaultAttributeEnforcement" ; 
	public static final String ATTR_EXPRESSION_TYPE_KEY = "provisioningDefaultAttributeExpressionType" ; 
	public static final String DEFAULT_LABEL_KEY = "policyServiceParameterDefault";
	public static final String EXCLUDED_LABEL_KEY = "policyServiceParameterExcluded";
	public static final String MANDATORY_LABEL_KEY = "policyServiceParameterMandatory";
	public static final String PROVISIONING_PARAMETER_KEY = "workflow.data.syntax.ProvisioningParameter";
	public static final String REGULAR_EXP_TYPE_LABEL_KEY = "policyServiceParameterRegularExpressionType";
	public static final String SCRIPT_TYPE_LABEL_KEY = "policyServiceParameterJavaScriptType";

	/**
	 * OPTIONAL and DEFAULT share the value 2, so they cannot be told apart.
	 */
	public static final int OPTIONAL = 2;
	public static final int EXCLUDED = 0;
	public static final int ALLOWED  = 1;
	public static final int DEFAULT  = 2;
	public static final int MANDATORY = 3;

	public static final int EXPRESSION_TYPE_SCRIPT = 10;   // JavaScript type
	public static final int EXPRESSION_TYPE_REGULAR = 20;  // Java Regular Expression type


	/*
	 * These arrays are aligned in order each element paired with one or more
	 * values (attributeValue.getValues ()) for this object's parameterName.
	 * Each position in the array should remain paired with the equivalent
	 * position in the other arrays.
	 */
	protected int enforcementTypes[] ;
	protected int expressionTypes[] ;

	protected AttributeValue attributeValue = null;
	protected String parameterName = null;

	/**
	 * @param  parameterName    the parameter name
	 * @param  parameterValue   the parameter value
	 * @param  enforcement      one of EXCLUDED, ALLOWED, DEFAULT, MANDATORY
	 */
	public ServiceAttributeParameter(String parameterName, Object parameterValue, int enforcement) {
		// Single value, along with the paired enforcement value and the
		// default expression type.
		attributeValue = new AttributeValue(parameterName, parameterValue);
		this.parameterName = parameterName;
		enforcementTypes = new int[] { enforcement };
		expressionTypes = new int[] { EXPRESSION_TYPE_SCRIPT };
	}

	public ServiceAttributeParameter(String parameterName, List parameterValues, 
		int[] enforcements) {
		// List of values, along with the paired enforcement values; every
		// value gets the default expression type.
		attributeValue = new AttributeValue(parameterName, parameterValues);
		this.parameterName = parameterName;
		// The caller's array is kept, not copied; later changes to it change this object.
		enforcementTypes = enforcements;
		expressionTypes = new int[enforcements.length];
		for (int i=0; i<enforcements.length; i++) {
			expressionTypes[i] = EXPRESSION_TYPE_SCRIPT; 
		}
	}

	public ServiceAttributeParameter(String parameterName, List parameterValues, 
		int[] enforcements, int[] expressionTypes) {
		// List of values, along with the paired enforcement and
		// expression type values.
		attributeValue = new AttributeValue(parameterName, parameterValues);
		this.parameterName = parameterName;
		// Both arrays are kept by reference; their lengths are not checked against the value
		// count.
		enforcementTypes = enforcements;
		this.expressionTypes = expressionTypes;
	}

	public String getParameterName() {
		return parameterName;
	}

	public AttributeValue getAttributeValueObject() {
		return attributeValue;
	}

	/**
	 * Return the attribute's single value
	 */
	public Object getParameterValue() {
		return attributeValue.getSingleValue();
	}

	public void setParameterValue(Object parameterValue) {
		attributeValue.setSingleValue(parameterValue);
	}

	/**
	 * Return the attribute's values.
	 */
	public List getParameterValues() {
		return (List)attributeValue.getValues();
	}

        /**
	 * Set the attribute's values.
	 */
	public void setParameterValues(List parameterValues) {
		attributeValue.setValue(parameterValues);
	}

	/**
	 * Convenience method to access the first enforcement level.
	 *
	 * @return level - one of EXCLUDED, ALLOWED, DEFAULT, MANDATORY.
	 */
	public int getEnforcement() {
		// Throws if the enforcement array is empty.
		return enforcementTypes[0];
	}

	public void setEnforcement(int enforcement) {
		// Replaces all levels with one; with several values the arrays then fall out of step.
		enforcementTypes = new int [] { enforcement };
	}

	/**
	 * Return array of enforcements.
	 *
	 * @return array of enforcements per attr value.
	 */
	public int [] getEnforcements() {
		return enforcementTypes;
	}

	/**
	 * Set the enforcements.
	 *
	 */
	public void setEnforcements(int [] enforcements) {
		this.enforcementTypes = enforcements;
	}

	/**
	 * Convenience method to access the first expression type.
	 *
	 * @return type - one of EXPRESSION_TYPE_SCRIPT, EXPRESSION_TYPE_REGULAR.
	 */
	public int getExpressionType() {
		return expressionTypes[0];
	}

	public void setExpressionType(int expressionType) {
		// Like setEnforcement, this leaves one expression type for possibly several values.
		expressionTypes = new int [] { expressionType };
	}

	/**
	 * Return array of expression types.
	 *
	 * @return array of expression types per attr value.
	 */
	public int [] getExpressionTypes() {
		return expressionTypes;
	}

	/**
	 * Set the expression types.
	 *
	 */
	public void setExpressionTypes(int [] expressionTypes) {
		this.expressionTypes = expressionTypes;
	}

	public String toXML() {
		int enforcementType = -1;
		int expressionType = -1;
		AttributeValue av = null;
		StringBuffer buff = new StringBuffer();

		buff.append("<Object name = \"");
		buff.append( ServiceAttributeParameter.PROVISIONING_PARAMETER_KEY);
		buff.append("\">");

		av = getAttributeValueObject();
		buff.append(av.toXML());

		// The loop follows enforcementTypes only; a shorter expressionTypes array throws.
		int numberOfElements = enforcementTypes.length ; // should equal expressionTypes.length
		for (int i=0; i<numberOfElements; i++) {
			buff.append("<Attribute name = \"");
			buff.append(ATTR_ENFORCEMENT_KEY);
			buff.append("\" type = \"String\">");
			buff.append(" <Scalar>\"");

			enforcementType = enforcementTypes[i];
			// An unknown level writes an empty scalar with just the quote marks.
			switch (enforcementType) {
			case EXCLUDED :
				buff.append(EXCLUDED_LABEL_KEY);
				break;
			case ALLOWED :
				buff.append(ALLOWED_LABEL_KEY);
				break;
			case DEFAULT :
				buff.append(DEFAULT_LABEL_KEY);
				break;
			case MANDATORY :
				buff.append(MANDATORY_LABEL_KEY);
				break;
			}
			buff.append("\"");
			buff.append("</Scalar></Attribute>");

			// Add expression type Attribute node
			buff.append("<Attribute name = \"");
			buff.append(ATTR_EXPRESSION_TYPE_KEY);
			buff.append("\" type = \"String\">");
			buff.append(" <Scalar>\"");

			expressionType = expressionTypes[i];
			switch (expressionType) {
			case EXPRESSION_TYPE_SCRIPT:
				buff.append(SCRIPT_TYPE_LABEL_KEY);
				break;
			case EXPRESSION_TYPE_REGULAR:
				buff.append(REGULAR_EXP_TYPE_LABEL_KEY);
				break;
			}
			buff.append("\"");
			buff.append("</Scalar></Attribute>");
		}

		buff.append ("</Object>");
		return buff.toString();
	}

	// Alias of getAttributeValueObject()
	public AttributeValue getValue() {
		return this.getAttributeValueObject();
	}

	public String getAttributeName() {
		return this.getParameterName();
	}

	public boolean equals(Object obj) {

		Object oldValue = null, newValue = null;
		int oldEnforcement, newEnforcement;
		int oldExpressionType, newExpressionType;
		boolean changeFound;
		int i, j;

		if (!(obj instanceof ServiceAttributeParameter))
			return false;

		ServiceAttributeParameter newAttribute = (ServiceAttributeParameter) obj;

		String oldName    = this.getParameterName();
		List   oldValues  = this.getParameterValues();
		int [] oldEnforcements = this.getEnforcements();
		int [] oldExpressionTypes = this.getExpressionTypes();

		String newName = newAttribute.getParameterName();
		List newValues        = newAttribute.getParameterValues();
		int  [] newEnforcements = newAttribute.getEnforcements();
		int  [] newExpressionTypes = newAttribute.getExpressionTypes();

		// Name and each value are compared ignoring case, values by their toString.
		if (!oldName.equalsIgnoreCase(newName)) {
			return false;
		}

		if (oldValues.size() != newValues.size()) {
			return false;
		}

		// For each old value some new value must match on value, enforcement and expression type.
		// Matching is not one to one: old [a,a] equals new [a,b], while new [a,b] does not equal
		// old [a,a].
		for (i = 0; i < oldValues.size(); i++) {

			changeFound = true;
			oldValue = oldValues.get(i);
			oldEnforcement = oldEnforcements[i];
			oldExpressionType = oldExpressionTypes[i];

			for (j = 0; j < newValues.size(); j++) {

				newValue = newValues.get (j);
				newEnforcement = newEnforcements[j];
				newExpressionType = newExpressionTypes[j];

				// Comparing just the value string isn't enough; also
				// compare the associated enforcement and expression type.
				String strOldValue = oldValue.toString();
				String strNewValue = newValue.toString();

				if (oldEnforcement == newEnforcement &&
				    strOldValue.equalsIgnoreCase(strNewValue) &&
				    oldExpressionType == newExpressionType) {

					changeFound = false;
					break;
				}
			}

			if (changeFound) {
				return false;
			}
		}

		return true;
	}

	public int hashCode() {

		// Hash of the name followed by each value with its enforcement and expression type
		StringBuffer buff = new StringBuffer();
		// Case is ignored here as it is in equals, so "Mail" and "mail" hash the same.
		buff.append(String.valueOf(this.parameterName).toLowerCase(Locale.ROOT));

		int valueCount = this.attributeValue.getValues().size();
		List values = (List)this.attributeValue.getValues();
		Object value;
		int enforcement, expressionType;

		for (int i = 0; i < valueCount; i++) {

			value = values.get(i);
			enforcement = this.enforcementTypes[i];
			expressionType = this.expressionTypes[i];

			buff.append(String.valueOf(value).toLowerCase(Locale.ROOT));
			buff.append(enforcement);
			buff.append(expressionType);
		}

		return buff.toString().hashCode();
	}

	public String toString() {

		// Maximum length for the value string that will be displayed in the logs
		final int maxValueDisplayedLength = 150;

		StringBuffer buff = new StringBuffer();
		buff.append("\nparameter name:");
		buff.append(parameterName);
		buff.append("\nparameter values:");

		Object value;
		String strValue;

		Collection values = this.attributeValue.getValues();
		Iterator iter = values.iterator();

		for (int i = 0; i < values.size(); i++) {

			value = iter.next();
			buff.append("\n\t");

			if (value != null) {
				// Values are cast to String; a non-String value throws ClassCastException.
				strValue = (String)value;

				if (strValue.length() <= maxValueDisplayedLength) {
					buff.append(strValue);
				} else {
					buff.append(strValue.substring(0, maxValueDisplayedLength));
					buff.append("... ... ...");
				}
			} else {
				buff.append("null");
			}

			String strExpressionType = null;
			String strEnforcement = null;

			switch (this.expressionTypes[i]) {
			case EXPRESSION_TYPE_SCRIPT:
				strExpressionType = "SCRIPT";
				break;
			case EXPRESSION_TYPE_REGULAR:
				strExpressionType = "REGEXP";
				break;
			}

			switch (this.enforcementTypes[i]) {
			case EXCLUDED:
				strEnforcement = "EXCLUDED";
				break;
			case ALLOWED:
				strEnforcement = "OPTIONAL(ALLOWED)";
				break;
			case DEFAULT:
				strEnforcement = "DEFAULT";
				break;
			case MANDATORY:
				strEnforcement = "MANDATORY";
				break;
			}

			buff.append (" [enforcement:"); 
			buff.append(strEnforcement);
			buff.append(", expression type:");
			buff.append(strExpressionType);
			buff.append("]");
		}

        return buff.toString();
	}

	public Object clone() {

	    ServiceAttributeParameter sap = new ServiceAttributeParameter();
	    sap.parameterName = this.parameterName;
	    // Clone the attribute value so that the copy does not share its values with this object.
            sap.attributeValue = (AttributeValue) this.attributeValue.clone();
	    // The arrays are shared with the clone, so changing an element in one changes both.
	    sap.enforcementTypes = this.enforcementTypes;
	    sap.expressionTypes = this.expressionTypes;

	    return sap;
	}

	protected ServiceAttributeParameter() {}
}
