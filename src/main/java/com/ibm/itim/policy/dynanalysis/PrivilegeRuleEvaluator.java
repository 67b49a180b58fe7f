package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.policy.PrivilegeRule;
import com.ibm.itim.dataservices.model.policy.PrivilegeRuleCache;
import com.ibm.itim.dataservices.model.policy.PrivilegeRuleConstants;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Judges a change of a single-valued account attribute by the privilege rule of the
 * attribute in the tenant: the change leaves the privileges as they are (0), revokes
 * privileges (1) or grants privileges (2).
 */
class PrivilegeRuleEvaluator implements PrivilegeRuleConstants {
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$__TRC;

	private DistinguishedName tenantDN = null;

	public PrivilegeRuleEvaluator(DistinguishedName tenantDN) {
		this.tenantDN = tenantDN;
	}

	/**
	 * Returns 0 when the value does not change, 1 when the change revokes privileges and 2
	 * when it grants privileges. Taking a value away revokes, giving one grants; between two
	 * values the rule type decides: GRANTALL grants, REVOKEALL revokes, HIGHER grants for a
	 * higher value, LOWER for a lower one and PRECEDENCE for a value earlier in the
	 * precedence sequence.
	 */
	public int getChangeType(String attrName, Object existingValue, Object newValue) throws PolicyAnalysisException {
		// Equal values, or both null, are no change, and this is decided before the rule is looked
		// up, so an unchanged attribute needs no rule.
		if (existingValue == null ? newValue == null : existingValue.equals(newValue))
			return 0;
		PrivilegeRule rule = null;
		try {
			rule = (PrivilegeRule)PrivilegeRuleCache.getInstance().lookup(tenantDN, attrName).getDirectoryObject();
		} catch (ModelCommunicationException e) {
			throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
		}
		int type = rule.getType();
		// GRANTALL and REVOKEALL are checked before the null cases, so under them removing a value
		// still grants and adding one still revokes.
		if (type == GRANTALL)
			return 2;
		if (type == REVOKEALL)
			return 1;
		if (newValue == null)
			return 1;
		if (existingValue == null)
			return 2;
		int comparison = 0;
		if (type == PRECEDENCE) {
			List sequence = new ArrayList(rule.getPrecedenceSequence());
			// For sequence [a, b, c], a ranks 3 and c ranks 1, so changing c to a gives 3 - 1 = 2,
			// which is a grant.
			comparison = rank(sequence, newValue) - rank(sequence, existingValue);
		} else {
			comparison = compare(newValue, existingValue);
			// Negating makes a lower value compare positive, so LOWER grants on a decrease.
			if (type == LOWER)
				comparison = -comparison;
		}
		if (comparison > 0)
			return 2;
		if (comparison < 0)
			return 1;
		return 0;
	}

	/**
	 * Values earlier in the sequence rank higher; values not in it rank lowest.
	 */
	private int rank(List sequence, Object value) {
		for (int i = 0; i < sequence.size(); i++) {
			if (((String)sequence.get(i)).equalsIgnoreCase(value.toString()))
				return sequence.size() - i;
		}
		return 0;
	}

	/**
	 * Compares numbers by value and everything else as text.
	 */
	private int compare(Object a, Object b) {
		try {
			// Here "10" against "9" compares as 10 > 9, where as text "10" sorts first; if either
			// side is not a number, both are compared as case-insensitive text.
			return Double.compare(Double.parseDouble(a.toString().trim()), Double.parseDouble(b.toString().trim()));
		} catch (NumberFormatException e) {
			return a.toString().compareToIgnoreCase(b.toString());
		}
	}
}
