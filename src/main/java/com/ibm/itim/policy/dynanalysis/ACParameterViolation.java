package com.ibm.itim.policy.dynanalysis;

/**
 * One attribute value of an account that breaks the parameters of the entitlements that
 * govern it. The violation type is 0 for a missing required value, 1 for a disallowed
 * value, 2 for a non-compliant value, 3 for a disallowed attribute and 4 for a disallowed
 * attribute change.
 */
class ACParameterViolation {
	/**
	 * There is no equals or hashCode, so sets of violations compare by identity and two alike
	 * violations both stay.
	 */
	private String attributeName = null;
	private Object existingValue = null;
	private Object newValue = null;
	/**
	 * This is -1 until a type from 0 to 4 is set. ACParameterViolations selects by these numbers.
	 */
	private int violationType = -1;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public Object getExistingValue() {
		return existingValue;
	}

	public void setExistingValue(Object existingValue) {
		this.existingValue = existingValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	public int getViolationType() {
		return violationType;
	}

	public void setViolationType(int violationType) {
		this.violationType = violationType;
	}

	public String toString() {
		return "type=" + violationType + ", attribute=" + attributeName + ", existing value=" + existingValue
				+ ", new value=" + newValue;
	}
}
