/*
 * Checks form values submitted for an identity policy and builds a readable error report.
 * validatePolicy adds one localized message per failed check to validationResults, policyIsValid
 * reports whether any message was collected, and getValidationResults formats them under a header.
 * Text comes from the Messages bundle for the constructor's locale.
 */
package com.ibm.itim.webclient.policy.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.policy.identity.IdentityPolicyDataCollector;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class PolicyValidator extends IdentityPolicyDataCollector {

	private static final String CLASS_NAME = PolicyValidator.class.getName();

	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/**
	 * Holds messages from every validatePolicy call on this instance; nothing in this class clears
	 * it, so results accumulate across calls.
	 */
	private Collection validationResults;

	private StringBuffer message = new StringBuffer();

	private Locale locale;

	private static final String EMPTY_FIELD = "emtpy";

	private static final String BR = "\n\n";

	public PolicyValidator(Locale aLocale) {

		validationResults = new Vector();
		locale = aLocale;
	}

	public boolean policyIsValid(String policyType, Map values) {

		boolean result = true;
		validatePolicy(policyType, values);
		if (validationResults.size() > 0) {
			result = false;
		}
		return result;
	}

	public boolean policyIsValid(String policyType, Map values, Map attrRights) {
		boolean result = true;

		// If required attributes are not writeable, the policy is not
		// validated here.
		if (!requiredAttributesAreWriteable(attrRights)) {
			// If the name, target or rule attribute lacks write access, the policy counts as valid
			// with no check.
			return result;
		}
		validatePolicy(policyType, values);
		if (validationResults.size() > 0) {
			result = false;
		}
		return result;
	}

	private boolean requiredAttributesAreWriteable(Map attrRights) {
		String nameRight = (String) attrRights.get("erpolicyitemname");
		String targetRight = (String) attrRights.get("erpolicytarget");
		String ruleRight = (String) attrRights.get("erjavascript");

		if (isWriteable(nameRight) && isWriteable(targetRight)
				&& isWriteable(ruleRight)) {
			return true;
		}
		return false;
	}

	/**
	 * A right is writeable when it contains "w" anywhere: "rw" is, while "r" and null are not.
	 */
	private boolean isWriteable(String aRight) {
		if (aRight != null && aRight.indexOf("w") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Output is the header message, a rule of 40 underscores, then each message followed by a
	 * blank line.
	 */
	public String getValidationResults() {
		message.append(getMessage("invalid.alert") + "\n");
		message.append(getLine(40) + BR);
		Iterator it = validationResults.iterator();
		while (it.hasNext()) {
			String fieldMsg = (String) it.next();

			message.append(fieldMsg + BR);
		}
		return message.toString();
	}

	public void validatePolicy(String policyType, Map values) {

		if (policyType != null && values != null) {
			// Only the case-sensitive type "Identity" is checked; any other type, or null input,
			// adds no message and so passes.
			if (policyType.equals("Identity")) {
				String key = PolicyConstants.PREFIX + "erpolicyitemname";
				String val = (String) values.get(key);
				// A blank name adds the message stored under
				// "invalid.policy.data.erpolicyitemname".
				if (!this.fieldIsValid(val)) {
					addMessage(key);
				}
				if (!containsAtLeastOneTarget(values)) {
					validationResults.add(getMessage("invalid.targets"));
				}

				key = PolicyConstants.PREFIX + "erjavascript";
				val = (String) values.get(key);
				if (!this.fieldIsValid(val)) {
					addMessage(key);
				}
			}
		}
	}

	public void addMessage(String key) {
		String msgKey = "invalid." + key;
		validationResults.add(getMessage(msgKey));
	}

	/**
	 * Only strings are checked; any other object, including null, counts as valid.
	 */
	public boolean isValid(Object obj) {
		if (obj instanceof String) {
			return fieldIsValid((String) obj);
		}
		return true;
	}

	public boolean containsAtLeastOneTarget(Map values) {
		boolean result = false;
		String alltargets = (String) values.get(PolicyConstants.POLICY_TARGETS_ALL);
		String[] types = (String[]) values.get(PolicyConstants.POLICY_TARGETS_TYPE);
		String[] instances = (String[]) values.get(PolicyConstants.MULTI_PREFIX + PolicyConstants.POLICY_TARGETS_NAME);
		// One target source is enough: a non-blank all-targets value, or a non-empty array of
		// types or of instance names.
		if (fieldIsValid(alltargets) ||
				hasAtLeastOneElement(types) ||
				hasAtLeastOneElement(instances)) {
			result = true;
		}
		return result;
	}

	public boolean hasAtLeastOneElement(String[] array) {
		return array != null && array.length > 0;
	}

	public boolean fieldIsValid(String fieldValue) {
		// Null and whitespace-only text such as "  " are both invalid.
		return fieldValue != null && !fieldValue.trim().equals("");
	}

	public String getMessage(String messageKey) {
		// A missing bundle throws from this call, which sits outside the try below.
		ResourceBundle messages = getMessageBundle(locale);
		String message = "";
		try {
			message = messages.getString(messageKey);
		} catch (MissingResourceException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getMessage", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getMessage",
					e);
			// A missing key becomes the message text itself, so the report still shows which check
			// failed.
			return messageKey;
		}
		return message;
	}

	public ResourceBundle getMessageBundle(Locale locale) {
		final ResourceBundle messages = ResourceBundle.getBundle("Messages",
				locale);
		return messages;
	}

	public String getLine(int size) {
		StringBuffer buff = new StringBuffer();
		// A size of 0 or less yields an empty string.
		for (int i = 0; i < size; i++) {
			buff.append("_");
		}
		return buff.toString();
	}
}
