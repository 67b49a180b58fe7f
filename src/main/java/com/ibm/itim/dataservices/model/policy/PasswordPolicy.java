package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.passwordrules.standard.PasswordRulesInfo;
import com.ibm.passwordrules.standard.RuleSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;

/**
 * Defines a Password Policy.
 * Objects of this class represent a set of password control rules and everything
 * that is needed to control passwords:<p>
 *  
 * <b>Password Rules</b><br>
 * A PasswordPolicy contains Password Rules that is used to check passwords 
 * for compliance. <p>
 * 
 * <b>Password generation</b><br>
 * A PasswordPolicy contains Password Rules that can be used by the password generation 
 * facility 
 * 
 */
public class PasswordPolicy extends ServicePolicy {

	/** 
	 * Name of the attribute for the XML Password Rules.
	 */
	public static final String PASSWORD_POLICY_ATTR_RULES = "erxml";

	/** The name of the service profile. */
	static String PROFILE_NAME = "PasswordPolicy";

	/**
	 * Default constructor.
	 */
	public PasswordPolicy() {	
		super();
	}

	/**
	 * Construct a Password Policy according to the arguments.
	 * 
	 * @param dn DN of the policy entry
	 * @param profile the name of the policy
	 * @param profileAttributes the custom attributes
	 */
	PasswordPolicy(DistinguishedName dn, String profile, AttributeValues profileAttributes) {
		super(dn, profile, profileAttributes);
	}

	/**
	 * Construct a Password Policy based on the values supplied as arguments.
	 * 
	 * @param name the policy name
	 * @param caption a string that is used in the UI as a descriptive title
	 * @param description a string that provides more information about the policy
	 * @param keywords a string for the keywords
	 * @param enabled flag indicating if the policy is enabled
	 * @param priority integer passed to the service policy
	 * @param targets list of targets
	 * @param passRules PasswordRulesInfo that define the Password Rules of the Policy
	 * @throws Exception if anything goes wrong
	 */
	public PasswordPolicy(String name, String caption,
			String description, String keywords, boolean enabled,
			int priority, Collection targets, PasswordRulesInfo passRules) throws Exception {
		super(name, caption, description, keywords, enabled, priority, targets);

		//validate the new targets - throws an exception if they are invalid.
		super.setTargets(super.validateTargets(getTargets()));
		
		//set the custom attributes
		setPasswordRules(passRules);
	}

	/**
	 * Set the password rules for this policy.
	 * 
	 * @param rules the password rules.	
	 * @throws Exception if something goes wrong
	 */
	public void setPasswordRules(PasswordRulesInfo rules) throws Exception{		
		// The rule set is serialized to XML and stored as the string value of the erxml attribute,
		// replacing any earlier value.
		String xmlString = new String();
		RuleSet ruleSet = new RuleSet(rules);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RuleSet.saveToXML(ruleSet, os, "Password rules");
		// Uses the platform default charset, and getPasswordRules decodes with the same default,
		// so the round trip only holds when both run under one charset.
		xmlString = os.toString();
		setAttribute(new AttributeValue(PASSWORD_POLICY_ATTR_RULES, xmlString));     		
	}
	
	/**
	 * @return the password rules.	
	 * @throws Exception if something goes wrong
	 */
	public PasswordRulesInfo getPasswordRules() throws Exception {
		PasswordRulesInfo rules = null;
		AttributeValue av = getAttribute(PasswordPolicy.PASSWORD_POLICY_ATTR_RULES);
		if (av == null) {
			// Returns null when the attribute is absent, and also returns null below when the
			// attribute is present but empty.
			return null;
		}
		String rulesString = av.getString();
		if (rulesString.length() > 0) {
			byte[] bArray = rulesString.getBytes();
			ByteArrayInputStream bArrI = new ByteArrayInputStream(bArray);
			RuleSet rset = RuleSet.loadFromXML(bArrI);
			rules = rset.getRulesInfo();
		}
		return rules;
	}
}
