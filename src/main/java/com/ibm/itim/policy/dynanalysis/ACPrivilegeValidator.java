package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * A class that validates an account's compliance with the privilege rules
 *
 */
class ACPrivilegeValidator {
	/** Trace logger used by ACPrivilegeValidatorEntryExit. */
	public static com.ibm.log.PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$__TRC = com.ibm.itim.logging.JLogUtil.getTraceLogger(ACPrivilegeValidator.class);


	/**
	 * Each list gathers change operations while the compliance is calculated, and all are handed
	 * to the result at the end.
	 */
	private AttributeChanges m_requiredRevokingChanges = null;

	private AttributeChanges m_requiredGrantingChanges = null;

	private AttributeChanges m_requiredUnalertedChanges = null;

	private AttributeChanges m_allowedChanges = null;

	private AttributeChanges m_disallowedChanges = null;

	private PrivilegeRuleEvaluator m_privilegeRuleEvaluator = null;

	private ACParameterValidationResult m_parameterValidationResult = null;

	/**
	 * Modification actions stored on the created change operations and passed to the change type
	 * evaluation.
	 */
	public static final int ACTION_ADD = 1;

	public static final int ACTION_REPLACE = 2;

	public static final int ACTION_REMOVE = 3;

	public ACPrivilegeValidator(ACParameterValidationResult parameterValidationResult) {

		m_parameterValidationResult = parameterValidationResult;
		// The evaluator is bound to the tenant of the validation context, so rule lookups stay
		// within that tenant.
		m_privilegeRuleEvaluator = new PrivilegeRuleEvaluator(parameterValidationResult.getContext().getTenantDN());

		m_requiredRevokingChanges = new AttributeChanges();
		m_requiredGrantingChanges = new AttributeChanges();
		m_requiredUnalertedChanges = new AttributeChanges();
		m_allowedChanges = new AttributeChanges();
		m_disallowedChanges = new AttributeChanges();

	} // end ACPrivilegeValidator(...)

	/**
	 * Calculate the compliance of the account based on the parameter compliance
	 * and the original attribute values.
	 *
	 * @param attributeValues
	 *            - the attribute values of the original account.
	 * @return the compliance of the account.
	 * @throws PolicyAnalysisException
	 */
	public AccountCompliance calculateAccountCompliance(AttributeValues attributeValues)
			throws PolicyAnalysisException {
		// A fresh result is built on every call, but the change lists come from fields of this
		// validator.
		AccountCompliance accountCompliance = new AccountCompliance();
		// Any parameter violation marks the account state as 1. Without violations the state is 0.
		if (m_parameterValidationResult.containsAnyViolations()) {
			accountCompliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT);
		} else {
			accountCompliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.COMPLIANT);
		}

		AttributeValues avs = m_parameterValidationResult.getAllowedAttributeValues();
		AttributeValueIterator iter = avs.iterator();
		while (iter.hasNext()) {
			AttributeValue newAV = iter.next();
			String attrName = newAV.getName();
			AttributeValue existingAV = attributeValues.get(attrName);
			String strExistingValue = existingAV == null ? null : existingAV.getString();
			newAV.getString();
			// need to make these calculations so we know if this is an add or replace
			int action = -1;
			// A null existing string means the attribute has no value yet, so the allowed value is
			// added rather than replacing one.
			if (strExistingValue == null) {
				action = ACPrivilegeValidator.ACTION_ADD;
			} else {
				action = ACPrivilegeValidator.ACTION_REPLACE;
			}
			addAllowedOperation(newAV, action);

		}

		// Evaluate missing attribute values
		Set violations = null;
		Iterator violationsIter = null;
		int changeType = -1;
		violations = m_parameterValidationResult.getMissingAttributeValues();
		violationsIter = violations.iterator();
		while (violationsIter.hasNext()) {
			AttributeValue newAV = (AttributeValue) violationsIter.next();
			String attrName = newAV.getName();
			AttributeValue existingAV = attributeValues.get(attrName);
			// Missing values must be added, so their privilege potential is judged as an add.
			changeType = getChangeType(existingAV, newAV, ACPrivilegeValidator.ACTION_ADD);
			switch (changeType) {
			case 0:
				addRequiredUnalertedOperation(newAV, ACPrivilegeValidator.ACTION_ADD);
				break;
			case 1:
				addRequiredRevokingOperation(newAV, ACPrivilegeValidator.ACTION_ADD);
				break;
			case 2:
				addRequiredGrantingOperation(newAV, ACPrivilegeValidator.ACTION_ADD);
				break;
			}
		}

		// Evaluate disallowed attribute values
		violations = m_parameterValidationResult.getDisallowedAttributeValues();
		violationsIter = violations.iterator();
		while (violationsIter.hasNext()) {
			AttributeValue newAV = (AttributeValue) violationsIter.next();
			String attrName = newAV.getName();
			AttributeValue existingAV = attributeValues.get(attrName);
			// Disallowed values are judged as removals and recorded with a remove operation.
			changeType = getChangeType(existingAV, newAV, ACPrivilegeValidator.ACTION_REMOVE);
			switch (changeType) {
			case 0:
				addRequiredUnalertedOperation(newAV, ACPrivilegeValidator.ACTION_REMOVE);
				break;
			case 1:
				addRequiredRevokingOperation(newAV, ACPrivilegeValidator.ACTION_REMOVE);
				break;
			case 2:
				addRequiredGrantingOperation(newAV, ACPrivilegeValidator.ACTION_REMOVE);
				break;
			}
		}

		// Evaluate non-compliant attribute values
		violations = m_parameterValidationResult.getNonCompliantAttributeValues();
		violationsIter = violations.iterator();
		while (violationsIter.hasNext()) {
			AttributeValue newAV = (AttributeValue) violationsIter.next();
			String attrName = newAV.getName();
			AttributeValue oldAV = attributeValues.get(attrName);
			// skip when both the existing and the new value are empty or null
			boolean existingSameAsNewNull = (oldAV == null) ? (newAV.isValueEmpty() || newAV.getSingleValue() == null)
					: ((newAV.isValueEmpty() && oldAV.isValueEmpty())
					|| (newAV.getSingleValue() == null && oldAV.getSingleValue() == null));
			int action = -1;
			// When old and new are both empty, or both have a null single value, nothing changes,
			// so no operation is recorded.
			if (!existingSameAsNewNull) {
				changeType = getChangeType(oldAV, newAV, ACPrivilegeValidator.ACTION_REPLACE);
				// The operation follows how the value moves. A non-null to null change is a
				// remove, a null to non-null change is an add, and everything else is a replace.
				// The change type was already worked out as a replace.
				if (oldAV == null) {
					action = ACPrivilegeValidator.ACTION_ADD;
				} else if (!newAV.isValueEmpty() && !oldAV.isValueEmpty() && newAV.getSingleValue() == null
						&& oldAV.getSingleValue() != null) {
					action = ACPrivilegeValidator.ACTION_REMOVE;
				} else if (!newAV.isValueEmpty() && !oldAV.isValueEmpty() && newAV.getSingleValue() != null
						&& oldAV.getSingleValue() == null) {
					action = ACPrivilegeValidator.ACTION_ADD;
				} else {
					action = ACPrivilegeValidator.ACTION_REPLACE;
				}

				// Change type codes map to the lists: 0 goes to unalerted, 1 to revoking and 2 to
				// granting. Any other code, such as -1, is dropped without notice.
				switch (changeType) {
				case 0:
					addRequiredUnalertedOperation(newAV, action);
					break;
				case 1:
					addRequiredRevokingOperation(newAV, action);
					break;
				case 2:
					addRequiredGrantingOperation(newAV, action);
					break;
				}
			}
		}
		// remove disallowed attributes
		violations = m_parameterValidationResult.getDisallowedAttributes();
		violationsIter = violations.iterator();
		while (violationsIter.hasNext()) {
			AttributeValue newAV = (AttributeValue) violationsIter.next();
			String attrName = newAV.getName();
			AttributeValue existingAV = attributeValues.get(attrName);
			// The privilege potential is judged as a removal, and the result decides which list
			// gets the operation.
			changeType = getChangeType(existingAV, newAV, ACPrivilegeValidator.ACTION_REMOVE);
			switch (changeType) {
			case 0:
				addRequiredUnalertedOperation(newAV, ACPrivilegeValidator.ACTION_REMOVE);
				break;
			case 1:
				addRequiredRevokingOperation(newAV, ACPrivilegeValidator.ACTION_REMOVE);
				break;
			case 2:
				addRequiredGrantingOperation(newAV, ACPrivilegeValidator.ACTION_REMOVE);
				break;
			}
		}
		// remove or revert changes
		violations = m_parameterValidationResult.getDisallowedAttributeChanges();
		violationsIter = violations.iterator();

		while (violationsIter.hasNext()) {
			AttributeValue newAV = (AttributeValue) violationsIter.next();
			String attrName = newAV.getName();
			AttributeValue existingAV = attributeValues.get(attrName);
			newAV.getString();
			// Disallowed attribute changes are always recorded as revoking removals. The privilege
			// rules are not consulted for them.
			int action = ACPrivilegeValidator.ACTION_REMOVE;
			addRequiredRevokingOperation(newAV, action);
		}
		// The lists live on this instance and are never cleared, so a second call on the same
		// validator would also return the operations from the first call.
		accountCompliance.addRequiredRevokingChanges(m_requiredRevokingChanges);
		accountCompliance.addRequiredGrantingChanges(m_requiredGrantingChanges);
		accountCompliance.addRequiredUnalertedChanges(m_requiredUnalertedChanges);
		accountCompliance.addAllowedChanges(m_allowedChanges);
		accountCompliance.addDisallowedChanges(m_disallowedChanges);

		return accountCompliance;
	} // end calculateAccountCompliance(...)

	/**
	 * Calculate the potential for the attribute to introduce privilege escalation
	 * into the account.
	 *
	 * @param existingAV
	 *            - the original account's attribute values
	 * @param newAV
	 *            - the attribute value resulting from a parameter compliance
	 *            violation.
	 * @return the potential for privilege escalation
	 * @throws PolicyAnalysisException
	 */
	private int getChangeType(AttributeValue existingAV, AttributeValue newAV, int action)
			throws PolicyAnalysisException {
		String attrName = null;
		Object newValue = null;
		Object existingValue = null;
		int changeType = -1;

		if (newAV != null) {
			attrName = newAV.getName();
			if (!newAV.isValueEmpty()) {
				newValue = newAV.getSingleValue();
			}
		}
		if (existingAV != null) {
			// When both values are given, the existing value's name wins, so it decides single- or
			// multi-valued handling.
			attrName = existingAV.getName();
			if (!existingAV.isValueEmpty()) {
				existingValue = existingAV.getSingleValue();
			}
		}
		// A value only counts when the attribute is not empty. An empty attribute passes null to
		// the evaluator, just as a missing one does.
		boolean isSingleValued = StaticUtils.isSingleValued(attrName);
		if (isSingleValued) {
			if (action == ACPrivilegeValidator.ACTION_REMOVE) {
				newValue = null;
			}
			// Single-valued attributes are judged by the privilege rules for this tenant. Here a
			// removal is judged as a change from the existing value to null, whatever value the
			// violation carries.
			changeType = m_privilegeRuleEvaluator.getChangeType(attrName, existingValue, newValue);
		} else {
			// Multi-valued attributes skip the rule evaluator. An add with no value and any
			// removal count as revoking (1), and an add with a value counts as granting (2). A
			// replace matches no branch, so -1 is returned and the callers record nothing for it.
			if (newValue == null && action == ACPrivilegeValidator.ACTION_ADD) {
				changeType = 1;
			} else if (action == ACPrivilegeValidator.ACTION_REMOVE) {
				changeType = 1;
			} else if (action == ACPrivilegeValidator.ACTION_ADD) {
				changeType = 2;
			}
		}

		return changeType;
	} // end getChangeType(...)

	/**
	 * Create an attribute change operation and add it to the list of required
	 * granting operations.
	 *
	 * @param av
	 *            - the attribute value associated with the operation.
	 * @param operation
	 *            - the operation being performed against the attribute.
	 */
	private void addRequiredGrantingOperation(AttributeValue av, int operation) {
		AttributeChangeOperation aco = createAttributeChangeOperation(av, operation);

		m_requiredGrantingChanges.add(aco);
	}

	/**
	 * Create an attribute change operation and add it to the list of required
	 * revoking operations.
	 *
	 * @param av
	 *            - the attribute value associated with the operation.
	 * @param operation
	 *            - the operation being performed against the attribute value.
	 */
	private void addRequiredRevokingOperation(AttributeValue av, int operation) {
		AttributeChangeOperation aco = createAttributeChangeOperation(av, operation);
		m_requiredRevokingChanges.add(aco);
	}

	/**
	 * Create an attribute change operation and add it to the list of allowed
	 * operations.
	 *
	 * @param av
	 *            - the attribute value associated with the operation.
	 * @param operation
	 *            - the operation being performed against the attribute value.
	 */
	private void addAllowedOperation(AttributeValue av, int operation) {
		AttributeChangeOperation aco = createAttributeChangeOperation(av, operation);
		m_allowedChanges.add(aco);
	}

	/**
	 * Create an attribute change operation and add it to the list of required
	 * unalerted changes.
	 *
	 * @param av
	 *            - the attribute value associated with the operation.
	 * @param operation
	 *            - the operation being performed against the attribute value.
	 */
	private void addRequiredUnalertedOperation(AttributeValue av, int operation) {
		AttributeChangeOperation aco = createAttributeChangeOperation(av, operation);
		m_requiredUnalertedChanges.add(aco);
	}

	/**
	 * Create an attribute change operation and add it to the list of disallowed
	 * operations.
	 *
	 * @param av
	 *            - the attribute value associated with the operation.
	 * @param operation
	 *            - the operation being performed against the attribute value.
	 */
	private void addDisallowedOperation(AttributeValue av, int operation) {
		AttributeChangeOperation aco = createAttributeChangeOperation(av, operation);
		m_disallowedChanges.add(aco);
	}

	/**
	 * Builds an operation that carries the given modification action and a one-element list
	 * holding this value.
	 */
	private static AttributeChangeOperation createAttributeChangeOperation(AttributeValue av, int operation) {
		AttributeChangeOperation aco = new AttributeChangeOperation();
		aco.setModificationAction(operation);
		ArrayList al = new ArrayList(1);
		al.add(av);
		aco.setChangeData(al);

		return aco;
	}
} // end ACPrivilegeValidator
