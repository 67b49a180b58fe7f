/*
 * Represents a provisioning policy as a directory object. Its scalar properties (name, caption,
 * description, keywords, enabled flag, scope and priority) live in named attributes, read and
 * written through the inherited getAttribute and setAttribute. Memberships and entitlements are
 * plain collections held outside that attribute set. Each getter returns a fixed default when its
 * attribute is absent. Keywords are stored as separate values split on spaces and joined again on
 * read. Every constructor registers the policy-name attribute as the naming attribute.
 */
package com.ibm.itim.apps.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * ProvisioningPolicy represents an provisioning policy item. The intended typical usage is to retrieve a
 * Provisioning/Role Policy item, make manipulations programmatically, and subsequently visualize / persist them to TIM
 * (e.g., browser, command-line, etc.).
 */

public class ProvisioningPolicy extends DirectoryObject implements Serializable {

    /**
     * These two collections are kept as fields rather than attributes, so the attribute accessors
     * never see them. They stay null until a constructor or setter assigns them.
     */
    private Collection entitlements;
    private Collection memberships;
    private DistinguishedName policyDN = null;

    public static final String POLICY_ATTR_NAME = "erpolicyitemname";
    public static final String POLICY_ATTR_KEY_WORDS = "erkeywords";
    public static final String POLICY_ATTR_CAPTION = "erlabel";
    public static final String POLICY_ATTR_DESCRIPTION = "description";
    public static final String POLICY_ATTR_ENABLED = "erenabled";
    /**
     * The scope values are the SearchParameters scope constants, so the int stored under erscope
     * uses the same numbering as those search scopes.
     */
    public static final int ONELEVEL_SCOPE = SearchParameters.ONELEVEL_SCOPE;
    public static final int SUBTREE_SCOPE = SearchParameters.SUBTREE_SCOPE;
    public static final String POLICY_ATTR_SCOPE = "erscope";
    public static final String PROVISIONING_POLICY_ATTR_ENTITLEMENTS = "erentitlements";
    public static final String PROVISIONING_POLICY_ATTR_PRIORITY = "erpriority";
    public static final String PROVISIONING_POLICY_ATTR_MEMBERSHIP = "erpolicymembership";
    public static final String POLICY_ATTR_REQ_POLICY_TARGET = "erreqpolicytarget";

    static String PROFILE_NAME = "ProvisioningPolicy";

    public ProvisioningPolicy() {
        setNameAttribute(POLICY_ATTR_NAME);
    }

    /**
     * Each scalar argument becomes an attribute through its setter. The two collections are stored
     * by reference, so later changes the caller makes to them show through this policy.
     */
    public ProvisioningPolicy(String name, String caption, String desc, String keywords, boolean enabled, int scope,
                    int priority, Collection memberships, Collection entitlements) {
        this.setName(name);
        this.setCaption(caption);
        this.setDescription(desc);
        this.setKeywords(keywords);
        this.setEnabled(enabled);
        this.setScope(scope);
        this.setPriority(priority);
        this.memberships = memberships;
        this.entitlements = entitlements;

        setNameAttribute(POLICY_ATTR_NAME);
    }

    /**
     * This package-private constructor builds a policy around an existing DN, profile and
     * attribute values. It passes an empty string and a new empty map to the superclass.
     */
    ProvisioningPolicy(DistinguishedName dn, String profile, AttributeValues customAttributes) {
        super(dn, "", profile, customAttributes, new HashMap());
        setNameAttribute(POLICY_ATTR_NAME);
    }

    /**
     * Never returns null. When unset it returns a fresh empty list, and adding to that list stores
     * nothing on the policy, so setEntitlements must be used instead.
     */
    public Collection getEntitlements() {
        if (entitlements != null)
            return entitlements;
        else
            return new ArrayList();
    }

    public void setEntitlements(Collection entitlements) {
        this.entitlements = entitlements;
    }

    /**
     * Same fallback as getEntitlements: an unset field yields a new, detached empty list.
     */
    public Collection getMemberships() {
        if (memberships != null)
            return memberships;
        else
            return new ArrayList();
    }

    public void setMemberships(Collection memberships) {
        this.memberships = memberships;
    }

    public String getName() {
        AttributeValue av;
        // An absent attribute yields "" rather than null, and the caption and description getters
        // follow the same rule.
        if ((av = getAttribute(POLICY_ATTR_NAME)) != null)
            return av.getString();
        return "";
    }

    // allow null
    public void setName(String name) {
        this.setAttribute(new AttributeValue(POLICY_ATTR_NAME, name));
    }

    public String getKeywords() {
        AttributeValue av;
        // Keywords are held as several values. Stored values [payroll, finance] come back as
        // "payroll finance".
        if ((av = getAttribute(POLICY_ATTR_KEY_WORDS)) != null)
            return combineWords(av.getValues());
        return "";
    }

    public void setKeywords(String keywords) {
        // The string is split on spaces before storing, so "payroll  finance" becomes two values
        // and reads back with a single space. A null argument stores an empty list.
        this.setAttribute(new AttributeValue(POLICY_ATTR_KEY_WORDS, parseWords(keywords)));
    }

    public String getCaption() {
        AttributeValue av;
        if ((av = getAttribute(POLICY_ATTR_CAPTION)) != null)
            return av.getString();
        return "";
    }

    // allow null
    public void setCaption(String caption) {
        this.setAttribute(new AttributeValue(POLICY_ATTR_CAPTION, caption));
    }

    public String getDescription() {
        AttributeValue av;
        if ((av = getAttribute(POLICY_ATTR_DESCRIPTION)) != null)
            return av.getString();
        return "";
    }

    // allow null
    public void setDescription(String desc) {
        this.setAttribute(new AttributeValue(POLICY_ATTR_DESCRIPTION, desc));
    }

    public boolean isEnabled() {

        AttributeValue av;
        // A policy with no enabled attribute reads as disabled.
        if ((av = getAttribute(POLICY_ATTR_ENABLED)) != null)
            return av.getBoolean();
        return false;
    }

    public void setEnabled(boolean isEnabled) {
        this.setAttribute(new AttributeValue(POLICY_ATTR_ENABLED, isEnabled));
    }

    public int getScope() {
        AttributeValue av;
        // An unset scope reads as ONELEVEL_SCOPE, not SUBTREE_SCOPE.
        if ((av = getAttribute(POLICY_ATTR_SCOPE)) != null)
            return av.getInt();
        return ONELEVEL_SCOPE;
    }

    public void setScope(int scope) {
        this.setAttribute(new AttributeValue(POLICY_ATTR_SCOPE, scope));
    }

    /**
     * Gets the priority of this provisioning policy item.
     * 
     * @return the priority value
     */
    public int getPriority() {
        AttributeValue av;
        // An unset priority reads as 0.
        if ((av = getAttribute(PROVISIONING_POLICY_ATTR_PRIORITY)) != null)
            return av.getInt();
        return 0;
    }

    /**
     * Sets the priority of this provisioning policy item.
     * 
     * @param priority
     *            the priority value
     */
    public void setPriority(int priority) {
        setAttribute(new AttributeValue(PROVISIONING_POLICY_ATTR_PRIORITY, priority));
    }

    private Collection parseWords(String words) {
        ArrayList keywords;
        String val;

        keywords = new ArrayList(1);

        if (words == null)
            return keywords;

        // StringTokenizer treats a run of spaces as one delimiter and yields no empty tokens. Only
        // the space character splits, so "a\tb" stays a single keyword.
        StringTokenizer st = new StringTokenizer(words, " ");

        while (st.hasMoreTokens()) {
            val = st.nextToken();
            if (val.length() > 0)
                keywords.add(val);
        }
        return keywords;
    }

    private String combineWords(Collection words) {
        StringBuffer buff = new StringBuffer();
        String val;

        if (words == null)
            return "";

        // The separator is added only between words, so there is no trailing space, and an empty
        // collection gives "".
        for (Iterator i = words.iterator(); i.hasNext(); ) {
            // Every stored keyword value must be a String, or this cast throws ClassCastException.
            val = (String)i.next();
            buff.append(val);
            if (i.hasNext())
                buff.append(" ");
        }
        return buff.toString();
    }

}
