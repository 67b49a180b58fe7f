/*
 * Holds the violations of one account in insertion order, and each typed getter passes its fixed
 * code, 0 to 4, to one shared filter.
 */
package com.ibm.itim.policy.dynanalysis;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The parameter violations found for one account, selectable by violation type.
 */
class ACParameterViolations {
	/**
	 * Insertion order is kept for getAll and toString, and the same violation object added twice
	 * is stored once.
	 */
	private Set m_violations = new LinkedHashSet();

	public void addViolation(ACParameterViolation violation) {
		m_violations.add(violation);
	}

	public Set getAll() {
		return m_violations;
	}

	public Set getMissingRequiredAttributeValueViolations() {
		return getViolations(0);
	}

	public Set getDisallowedAttributeValueViolations() {
		return getViolations(1);
	}

	public Set getNonCompliantAttributeValueViolations() {
		return getViolations(2);
	}

	public Set getDisallowedAttributeViolations() {
		return getViolations(3);
	}

	public Set getDisallowedAttributeChangeViolations() {
		return getViolations(4);
	}

	/**
	 * Scans every violation and copies the matches into a new HashSet, so the result is unordered,
	 * detached from this object and empty for an unknown type.
	 */
	private Set getViolations(int violationType) {
		Set violations = new HashSet();
		Iterator iter = m_violations.iterator();
		while (iter.hasNext()) {
			ACParameterViolation violation = (ACParameterViolation)iter.next();
			if (violation.getViolationType() == violationType) {
				violations.add(violation);
			}
		}
		return violations;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		Iterator iter = m_violations.iterator();
		while (iter.hasNext()) {
			buff.append("\n\t");
			buff.append(iter.next());
		}
		return buff.toString();
	}
}
