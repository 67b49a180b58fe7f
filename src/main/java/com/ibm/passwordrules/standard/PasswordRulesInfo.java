/*
 * Carries one set of password rules as a serializable bean: numeric limits, allow flags,
 * character-set strings, validity periods, and an open map of custom rules keyed by name. Callers
 * fill it through the setters and read it back through the getters. No setter checks its value or
 * compares it with another field, so a minimum larger than a maximum is kept as given. toString
 * renders the whole set for inspection. The static isRuleTypeTextBox reads the passwordrules
 * properties, apart from any instance, to classify a custom rule name.
 */
package com.ibm.passwordrules.standard;

import com.ibm.itim.common.properties.PropertiesManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PasswordRulesInfo implements Serializable {

    // SerialVersionUID
	private static final long serialVersionUID = -2077533815042770286L;


	// Integer values
	private int minLength = -1;
	private int maxLength = -1;
	private int minDistinctChars = -1;
	private int minAlphabeticChars = -1;
	private int minDigitChars = -1;
	private int maxSequentialCharacters = -1;
	private int repeatedHistoryLength = -1;
	private int reversedHistoryLength = -1;

	// Booleans
	private boolean allowUserID = true;
	private boolean allowUserIDCaseInsensitive = true;
	private boolean allowUserName = true;
	private boolean allowUserNameCaseInsensitive = true;
	private boolean allowInDictionary = true;

	// Strings
	private String invalidChars = "";
	private String requiredChars = "";
	private String restrictedToChars = "";
	private String startsWithChars = "";

	// Longs
	private long minValidityPeriod = -1;
	private long maxValidityPeriod = -1;

	/**
	 * Raw map from custom rule name to value. It stays null until addCustomRule or setCustomRules
	 * sets it, which is why toString checks it for null.
	 */
	private Map m_customRules = null;
	/**
	 * Prepended to a rule name in isRuleTypeTextBox to form the property key.
	 */
	private static final String CUSTOM_RULE_KEY_PREFIX = "password.rule.";

	/// properties file constants
	private static final String PASSWORDRULE_PROPERTIES = "passwordrules";
	

	/**
	 * Method getMinLength.
	 * @return int
	 */
	public int getMinLength() {
		return minLength;
	}

	/**
	 * Method setMinLength.
	 * @param minLength
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * Method getMaxLength.
	 * @return int
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Method setMaxLength.
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Method getMaxSequentialCharacters.
	 * @return int
	 */
	public int getMaxSequentialCharacters() {
		return maxSequentialCharacters;
	}

	/**
	 * Method setMaxSequentialCharacters.
	 * @param maxSequentialCharacters
	 */
	public void setMaxSequentialCharacters(int maxSequentialCharacters) {
		this.maxSequentialCharacters = maxSequentialCharacters;
	}

	/**
	 * Method getMinDistinctCharacters.
	 * @return int
	 */
	public int getMinDistinctCharacters() {
		return minDistinctChars;
	}

	/**
	 * Method setMinDistinctCharacters.
	 * @param minDistinctChars
	 */
	public void setMinDistinctCharacters(int minDistinctChars) {
		this.minDistinctChars = minDistinctChars;
	}


	/**
	 * Method getMinAlphabeticCharacters.
	 * @return int
	 */
	public int getMinAlphabeticCharacters() {
		return minAlphabeticChars;
	}

	/**
	 * Method setMinAlphabeticCharacters.
	 * @param minAlphabeticChars
	 */
	public void setMinAlphabeticCharacters(int minAlphabeticChars) {
		this.minAlphabeticChars = minAlphabeticChars;
	}

	/**
	 * Method getMinDigitCharacters.
	 * @return int
	 */
	public int getMinDigitCharacters() {
		return minDigitChars;
	}

	/**
	 * Method setMinDigitCharacters.
	 * @param minDigitChars
	 */
	public void setMinDigitCharacters(int minDigitChars) {
		this.minDigitChars = minDigitChars;
	}

	/**
	 * Method getInvalidChars.
	 * @return String
	 */
	public String getInvalidChars() {
		return invalidChars;
	}

	/**
	 * Method setInvalidChars.
	 * @param invalidChars
	 */
	public void setInvalidChars(String invalidChars) {
		this.invalidChars = invalidChars;
	}


	/**
	 * Method getRequiredChars.
	 * @return String
	 */
	public String getRequiredChars() {
		return requiredChars;
	}

	/**
	 * Method setRequiredChars.
	 * @param requiredChars
	 */
	public void setRequiredChars(String requiredChars) {
		this.requiredChars = requiredChars;
	}

	/**
	 * Method getRestrictedToChars.
	 * @return String
	 */
	public String getRestrictedToChars() {
		return restrictedToChars;
	}

	/**
	 * Method setRestrictedToChars.
	 * @param restrictedToChars
	 */
	public void setRestrictedToChars(String restrictedToChars) {
		this.restrictedToChars = restrictedToChars;
	}

	/**
	 * Method getStartsWithChars.
	 * @return String
	 */
	public String getStartsWithChars() {
		return startsWithChars;
	}

	/**
	 * Method setStartsWithChars.
	 * @param startsWithChars
	 */
	public void setStartsWithChars(String startsWithChars) {
		this.startsWithChars = startsWithChars;
	}

	/**
	 * Method getRepeatedHistoryLength.
	 * @return int
	 */
	public int getRepeatedHistoryLength() {
		return repeatedHistoryLength;
	}

	/**
	 * Method setRepeatedHistoryLength.
	 * @param repeatedHistoryLength
	 */
	public void setRepeatedHistoryLength(int repeatedHistoryLength) {
		this.repeatedHistoryLength = repeatedHistoryLength;
	}

	/**
	 * Method getReversedHistoryLength.
	 * @return int
	 */
	public int getReversedHistoryLength() {
		return reversedHistoryLength;
	}

	/**
	 * Method setReversedHistoryLength.
	 * @param reversedHistoryLength
	 */
	public void setReversedHistoryLength(int reversedHistoryLength) {
		this.reversedHistoryLength = reversedHistoryLength;
	}


	/**
	 * Method getAllowUserName.
	 * @return boolean
	 */
	public boolean getAllowUserName() {
		return allowUserName;
	}

	/**
	 * Method setAllowUserName.
	 * @param allowUserName
	 */
	public void setAllowUserName(boolean allowUserName) {
		this.allowUserName = allowUserName;
	}

	/**
	 * Method getAllowUserNameCaseInsensitive.
	 * @return boolean
	 */
	public boolean getAllowUserNameCaseInsensitive() {
		return allowUserNameCaseInsensitive;
	}

	/**
	 * Method setAllowUserNameCaseInsensitive.
	 * @param allowUserNameCaseInsensitive
	 */
	public void setAllowUserNameCaseInsensitive(boolean allowUserNameCaseInsensitive) {
		this.allowUserNameCaseInsensitive = allowUserNameCaseInsensitive;
	}

	/**
	 * Method getAllowUserID.
	 * @return boolean
	 */
	public boolean getAllowUserID() {
		return allowUserID;
	}

	/**
	 * Method setAllowUserID.
	 * @param allowUserID
	 */
	public void setAllowUserID(boolean allowUserID) {
		this.allowUserID = allowUserID;
	}

	/**
	 * Method getAllowUserIDCaseInsensitive.
	 * @return boolean
	 */
	public boolean getAllowUserIDCaseInsensitive() {
		return allowUserIDCaseInsensitive;
	}

	/**
	 * Method setAllowUserIDCaseInsensitive.
	 * @param allowUserIDCaseInsensitive
	 */
	public void setAllowUserIDCaseInsensitive(boolean allowUserIDCaseInsensitive) {
		this.allowUserIDCaseInsensitive = allowUserIDCaseInsensitive;
	}

	/**
	 * Method getMinValidityPeriod.
	 * @return long
	 */
	public long getMinValidityPeriod() {
		return minValidityPeriod;
	}

	/**
	 * Method setMinValidityPeriod.
	 * @param minValidityPeriod
	 */
	public void setMinValidityPeriod(long minValidityPeriod) {
		this.minValidityPeriod = minValidityPeriod;
	}

	/**
	 * Method getMaxValidityPeriod.
	 * @return long
	 */
	public long getMaxValidityPeriod() {
		return maxValidityPeriod;
	}

	/**
	 * Method setMaxValidityPeriod.
	 * @param maxValidityPeriod
	 */
	public void setMaxValidityPeriod(long maxValidityPeriod) {
		this.maxValidityPeriod = maxValidityPeriod;
	}

	public boolean getAllowInDictionary() {
		return allowInDictionary;
	}

	public void setAllowInDictionary(boolean allowInDictionary) {
		this.allowInDictionary = allowInDictionary;
	}

	// Convenience function to help visually confirm / debug the actual rules in play
	public String toString() {
		// Each standard rule is followed by a CRLF pair, giving one labelled line per rule in a
		// fixed order.
		String newLine = "\r\n";
		StringBuffer buff = new StringBuffer();
		String delim = ": ";

		buff.append("MinLength" + delim + getMinLength());
		buff.append(newLine);
		buff.append("MaxLength" + delim + getMaxLength());
		buff.append(newLine);
		buff.append("MaxSequentialCharacters" + delim + getMaxSequentialCharacters());
		buff.append(newLine);
		buff.append("MinDistinctCharacters" + delim + getMinDistinctCharacters());
		buff.append(newLine);
		buff.append("MinDigitCharacters" + delim + getMinDigitCharacters());
		buff.append(newLine);
		buff.append("MinAlphabeticCharacters" + delim + getMinAlphabeticCharacters());
		buff.append(newLine);
		buff.append("InvalidChars" + delim + getInvalidChars());
		buff.append(newLine);
		buff.append("RequiredChars" + delim + getRequiredChars());
		buff.append(newLine);
		buff.append("RestrictedToChars" + delim + getRestrictedToChars());
		buff.append(newLine);
		buff.append("StartsWithChars" + delim + getStartsWithChars());
		buff.append(newLine);
		buff.append("RepeatedHistoryLength" + delim + getRepeatedHistoryLength());
		buff.append(newLine);
		buff.append("ReversedHistoryLength" + delim + getReversedHistoryLength());
		buff.append(newLine);
		buff.append("AllowUserName" + delim + getAllowUserName());
		buff.append(newLine);
		buff.append("AllowUserNameCaseInsensitive" + delim + getAllowUserNameCaseInsensitive());
		buff.append(newLine);
		buff.append("AllowUserID" + delim + getAllowUserID());
		buff.append(newLine);
		buff.append("AllowUserIDCaseInsensitive" + delim + getAllowUserIDCaseInsensitive());
		buff.append(newLine);
		buff.append("MinValidityPeriod " + delim +getMinValidityPeriod());
		buff.append(newLine);
		buff.append("MaxValidityPeriod" + delim + getMaxValidityPeriod());
		buff.append(newLine);
		
		// Custom rules are appended only when the map exists, in the map's key iteration order,
		// which for a HashMap is not the order of insertion.
		if (m_customRules != null) {
			Iterator iter = m_customRules.keySet().iterator();
			while (iter.hasNext()) {
				// Keys are cast to String, so a map given to setCustomRules with keys of another
				// type throws ClassCastException here.
				String key = (String)iter.next();
				Object value = m_customRules.get(key);
				// A null value, which addCustomRule accepts, prints the label and delimiter with
				// nothing after them.
				if (value != null) {
					buff.append("CustomRule(" + key + ")" + delim + value.toString());
				} else {
					buff.append("CustomRule(" + key + ")" + delim);
				}
			}
		}
		
		return buff.toString();
	}
	
	/**
	 * Creates the map on first use. Adding a name already present replaces its earlier value, and
	 * the HashMap also accepts a null name or value.
	 */
	public void addCustomRule(String name, String value) {
		if (m_customRules == null) {
			m_customRules = new HashMap();
		}
		m_customRules.put(name, value);
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it show up in toString.
	 * Returns null if no custom rule was ever added or set.
	 */
	public Map getCustomRules() {
		return m_customRules;
	}
	
	/**
	 * Replaces the whole custom rule map, discarding rules added before. Passing null returns the
	 * instance to having no custom rules.
	 */
	public void setCustomRules(Map customRules) {
		m_customRules = customRules;
	}

    /**
     * Reports whether the named custom rule is a text-box rule by looking up its prefixed key in
     * the passwordrules properties, loaded again on every call. A missing key gives true;
     * otherwise only a case-insensitive match of true does. For example, TRUE gives true, while
     * false or yes give false.
     */
    public static boolean isRuleTypeTextBox(String rule) {
        // This empty Properties is kept if loading throws IOException, which is swallowed. Every
        // lookup then finds no key, so every rule reads as a text box.
        Properties properties = new Properties();
        try {
            properties = PropertiesManager.gInstance().getProperties(PASSWORDRULE_PROPERTIES);
        } catch (IOException e) {
        }

        // Reassigns the parameter to the full key, so rule minAge becomes password.rule.minAge.
        rule = CUSTOM_RULE_KEY_PREFIX + rule;
        String property = properties.getProperty(rule);
        return property == null ? true : property.equalsIgnoreCase("true");
    }
	
}
