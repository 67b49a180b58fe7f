package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Represents a Host Selection Policy, holding a user class, a service profile
 * name and a selection script.
 */
public class HostSelectionPolicy extends ScopedPolicy {

	/**
	 * User Class attribute name.
	 */
	public static final String HOST_SELECTION_POLICY_ATTR_USER_CLASS = "eruserclass";

	/**
	 * Service Profile attribute name.
	 */
	public static final String HOST_SELECTION_POLICY_ATTR_SERVICE_PROFILE = "erobjectprofilename";

	/**
	 * Host Selection JavaScript attribute name.
	 */
	public static final String HOST_SELECTION_POLICY_ATTR_SELECTION_SCRIPT = "erjavascript";

	/**
	 * Profile name for host selection policies.
	 */
	static String PROFILE_NAME = "HostSelectionPolicy";

	/**
	 * Default constructor
	 */
	public HostSelectionPolicy() {
		super();
	}

	/**
	 * Creates the policy from directory data.
	 * 
	 * @param dn
	 *            the distinguished name of this object
	 * @param name
	 *            the name of this object
	 * @param customAttributes
	 *            the AttributeValues from the directory
	 */
	HostSelectionPolicy(DistinguishedName dn, String name, AttributeValues customAttributes) {
		// Attribute values are read from customAttributes through the getters, so they are not
		// checked when the object is built.
		super(dn, name, customAttributes);
	}

	/**
	 * Creates a host selection policy.
	 * 
	 * @param name
	 *            name of the policy.
	 * @param caption
	 *            caption of the policy.
	 * @param description
	 *            description of the policy.
	 * @param keywords
	 *            keywords for the policy.
	 * @param enabled
	 *            enable state of the policy.
	 * @param scope
	 *            scope of the policy.
	 * @param userClassName
	 *            the class of user that this policy is targetted for.
	 * @param serviceProfile
	 *            the service profile to use for this policy.
	 * @param selectionScript
	 *            the JavaScript to process.
	 */
	public HostSelectionPolicy(String name, String caption, String description,
			String keywords, boolean enabled, int scope, String userClassName, String serviceProfile,
			String selectionScript) {
		// The three attributes are set after the superclass constructor has run. Each setter
		// stores the value given, including null.
		super(name, caption, description, keywords, enabled, scope);
		setUserClass(userClassName);
		setServiceProfile(serviceProfile);
		setSelectionScript(selectionScript);
	}

	/**
	 * Returns the service profile to use for this policy.
	 * 
	 * @return the service profile, or an empty string if not set.
	 * @see #HOST_SELECTION_POLICY_ATTR_SERVICE_PROFILE
	 */
	public String getServiceProfile() {
		// A missing attribute reads as "", so callers cannot tell an unset value from an empty
		// one.
		AttributeValue av = getAttribute(HOST_SELECTION_POLICY_ATTR_SERVICE_PROFILE);
		if (av != null) {
			return av.getString();
		}
		return "";
	}

	/**
	 * Sets the service profile to use for this policy.
	 * 
	 * @param serviceProfile
	 *            the service profile.
	 * @see #HOST_SELECTION_POLICY_ATTR_SERVICE_PROFILE
	 */
	public void setServiceProfile(String serviceProfile) {
		// Replaces any existing value of the attribute, because getServiceProfile reads a single
		// value.
		setAttribute(new AttributeValue(HOST_SELECTION_POLICY_ATTR_SERVICE_PROFILE, serviceProfile));
	}

	/**
	 * Returns the class of user that this policy is targetted for.
	 * 
	 * @return the class of user, or an empty string if not set.
	 * @see #HOST_SELECTION_POLICY_ATTR_USER_CLASS
	 */
	public String getUserClass() {
		AttributeValue av = getAttribute(HOST_SELECTION_POLICY_ATTR_USER_CLASS);
		if (av != null) {
			return av.getString();
		}
		return "";
	}

	/**
	 * Sets the class of user that this policy is targetted for.
	 * 
	 * @param userClass
	 *            the class of user.
	 * @see #HOST_SELECTION_POLICY_ATTR_USER_CLASS
	 */
	public void setUserClass(String userClass) {
		// Stored under the eruserclass attribute, read back by getUserClass.
		setAttribute(new AttributeValue(HOST_SELECTION_POLICY_ATTR_USER_CLASS, userClass));
	}

	/**
	 * Returns the JavaScript script used with this policy.
	 * 
	 * @return the JavaScript, or an empty string if not set.
	 * @see #HOST_SELECTION_POLICY_ATTR_SELECTION_SCRIPT
	 */
	public String getSelectionScript() {
		AttributeValue av = getAttribute(HOST_SELECTION_POLICY_ATTR_SELECTION_SCRIPT);
		if (av != null) {
			return av.getString();
		}
		return "";
	}

	/**
	 * Sets the JavaScript to process for this policy.
	 * 
	 * @param selectionScript
	 *            the JavaScript to process.
	 * @see #HOST_SELECTION_POLICY_ATTR_SELECTION_SCRIPT
	 */
	public void setSelectionScript(String selectionScript) {
		// The script is stored as text only. It is not checked or run here.
		setAttribute(new AttributeValue(HOST_SELECTION_POLICY_ATTR_SELECTION_SCRIPT, selectionScript));
	}

}
