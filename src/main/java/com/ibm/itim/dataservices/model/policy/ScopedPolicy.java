/*
 * Extends DirectoryPolicy with a search scope kept in the erscope attribute, reusing the one-level
 * and subtree constants of SearchParameters so the stored int is one of those values.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;

/**
 * scoped policy access, behaves as a DirectoryPolicy plus a scope
 * (1 level vs. whole subtree)
 */
public abstract class ScopedPolicy extends DirectoryPolicy {

	public static final int ONELEVEL_SCOPE = SearchParameters.ONELEVEL_SCOPE;
	public static final int SUBTREE_SCOPE = SearchParameters.SUBTREE_SCOPE;

	public static final String POLICY_ATTR_SCOPE = "erscope";

	protected ScopedPolicy() {
		super();
	}

	protected ScopedPolicy(DistinguishedName dn, String name, AttributeValues customAttributes) {
		super(dn, name, customAttributes);
	}

	protected ScopedPolicy(
		String name,
		String caption,
		String description,
		String keywords,
		boolean enabled,
		int scope) {
		super(name, caption, description, keywords, enabled);
		// Stores the scope as an int attribute value with no range check, so any int given here is
		// kept as is.
		setScope(scope);
	}

	public int getScope() {
		AttributeValue av = getAttribute(POLICY_ATTR_SCOPE);
		if (av != null)
			return av.getInt();
		// When no erscope attribute is set, the policy reads as one-level scope.
		return ONELEVEL_SCOPE;
	}

	public void setScope(int scope) {
		setAttribute(new AttributeValue(POLICY_ATTR_SCOPE, scope));
	}
}
