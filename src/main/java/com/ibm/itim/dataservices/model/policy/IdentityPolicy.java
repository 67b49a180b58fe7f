package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;

/**
 * Identity Policy
 * 
 */

public class IdentityPolicy extends ServicePolicy {

    // constants specific to IdentityPolicy
    /** IdentityPolicy specific attrbute, erjavascript */
    public static final String IDENTITY_POLICY_ATTR_JAVA_SCRIPT = "erjavascript";

    /** IdentityPolicy specific attrbute, eruserclass */
    public static final String IDENTITY_POLICY_ATTR_USER_CLASS = "eruserclass";

    /**
     * Profile name under which IdentityPolicyEntity registers the identity policy profile and
     * later looks it up per tenant; both sides must use this same value.
     */
    static String PROFILE_NAME = "IdentityPolicy";

    /**
     * Constructs, but does not persist, an empty policy.
     */
    public IdentityPolicy() {
    }

    /**
     * Constructs a policy for an existing entry with the given DN, name and attributes.
     */
    IdentityPolicy(DistinguishedName dn, String name, AttributeValues customAttributes) {
        // Used for entries that already exist, so no targets are validated and no rule or user
        // class is forced here.
        super(dn, name, customAttributes);
    }

    /**
     * Constructs, but doesn't persist, an instance of Identity Policy with specified content.
     * 
     * 
     * @param name Policy Name
     * @param caption
     * @param description Description (optional)
     * @param keywords
     * @param enabled
     * @param scope
     * @param targets
     * @param identityRule Identity generation rule
     * @param userClass
     */
    public IdentityPolicy(String name, String caption, String description, String keywords,
            boolean enabled, int scope, Collection targets, String identityRule, String userClass) {
        super(name, caption, description, keywords, enabled, scope, targets);

        // Targets are validated only after the superclass has stored them, and the validated
        // collection replaces the stored one.
        super.setTargets(super.validateTargets(this.getTargets()));
        // Rule and user class are always written as attributes, even when null, so a later getter
        // call finds an attribute rather than the empty-string fallback.
        setRule(identityRule);
        setUserClass(userClass);
    }

    /**
     * Gets the erjavascript property attribute from the identity policy.
     * 
     * @return identity policy rule
     */
    public String getRule() {

        AttributeValue av = this.getAttribute(IDENTITY_POLICY_ATTR_JAVA_SCRIPT);
        if (av != null) {
            return av.getString();
        }
        // A missing attribute reads as an empty string, never null, so callers cannot tell "unset"
        // from "set to empty".
        return "";
    }

    /**
     * Sets the erjavascript property attribute in the identity policy
     * 
     * @param aRule to be used in identity policy
     */
    public void setRule(String aRule) {
        setAttribute(new AttributeValue(IDENTITY_POLICY_ATTR_JAVA_SCRIPT, aRule));
    }

    /**
     * Gets the eruserclass property attribute from the identity policy.
     * 
     * @return user class
     */
    public String getUserClass() {

        AttributeValue av = this.getAttribute(IDENTITY_POLICY_ATTR_USER_CLASS);
        if (av != null) {
            return av.getString();
        }
        // Same fallback as getRule: an absent user class yields an empty string.
        return "";
    }

    /**
     * Sets the eruserclass property attribute in the identity policy
     * 
     * @param uClass user class to be used in identity policy
     */
    public void setUserClass(String uClass) {
        setAttribute(new AttributeValue(IDENTITY_POLICY_ATTR_USER_CLASS, uClass));
    }

}
