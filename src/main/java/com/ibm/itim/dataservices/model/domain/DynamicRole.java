package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * This is the &quot;ITIM Dynamic Role&quot; domain mode object class.
 * <p>
 * A dynamic role contains definition that when evaluated causes one or more
 * groups of people to be members of this role.
 *
 */

public class DynamicRole extends Role {
	/** scope for searching for members of dynamic roles */
	public static final int SINGLE_LEVEL_SCOPE = 1;

	/** scope for searching for members of dynamic roles */
	public static final int SUBTREE_SCOPE = 2;

	/** LDAP attribute: &quot;erJavaScript&quot; */
	public static final String DEFINITION = "erJavaScript";

	/** LDAP attribute: &quot;erScope&quot; */
	public static final String SCOPE = "erScope";

	/** system profile name: &quot;DefaultDynamicRole&quot; */
	static String PROFILE_NAME = "DefaultDynamicRole";

	/**
	 * Constructs a dynamic role domain model object with the following
	 * attribute values.
	 *
	 * @param attributes
	 *            any attributes to set in the model object
	 */
	public DynamicRole(AttributeValues attributes) {
		// Every dynamic role built this way uses the "DefaultDynamicRole" profile, which shadows
		// the "DefaultRole" name held by Role.
		super(PROFILE_NAME, attributes);
		// The role name is read from errolename, the attribute shared with static roles, not from
		// a dynamic-role-specific attribute.
		setNameAttribute(DynamicRole.ROLE_ATTR_NAME);
	}

	/**
	 * Constructs dynamic role domain model object from the information stored
	 * in LDAP
	 *
	 * @param dn
	 *            Dynamic role&apos;s distinguished name
	 * @param name
	 *            role name
	 * @param attrs
	 *            the dynamic role&apos;s attributes
	 */
	DynamicRole(DistinguishedName dn, String name, AttributeValues attrs) {
		// The dynamic profile name replaces any profile that Role would otherwise pick for a
		// DN-based constructor.
		super(dn, PROFILE_NAME, name, attrs);
		setNameAttribute(DynamicRole.ROLE_ATTR_NAME);
	}

	/**
	 * Gets the value of the JavaScript defining this dynamic role
	 *
	 * @return the JavaScript defining the role
	 */
	public String getDefinition() {
		AttributeValue attr = getAttribute(DEFINITION);
		// A role with no stored definition reads as an empty script, never null, so callers cannot
		// tell an unset definition from an empty one.
		return (null == attr ? "" : attr.getString());
	}

	/**
	 * Sets the definition of the role to the expression defined by the argument
	 *
	 * @param definition
	 *            the definition of the role
	 */
	public void setDefinition(String definition) {
		AttributeValue av = new AttributeValue(DEFINITION, definition);
		setAttribute(av);
	}

	/**
	 * Gets the value of the scope which the definition of the dynamic role is
	 * applied to the organization.
	 *
	 * @return the scope.
	 */
	public int getScope() {
		AttributeValue attr = getAttribute(SCOPE);
		// When erScope is absent the role reads as single-level scope (1); any other stored
		// integer is returned as it is, without a range check.
		return (null == attr ? SINGLE_LEVEL_SCOPE : attr.getInt());
	}

	/**
	 * Sets the value of the scope which the definition of the dynamic role
	 * applies
	 *
	 * @param scope
	 *            the scope
	 */
	public void setScope(int scope) {
		// The int value is written through unchecked, so values other than 1 or 2 are accepted
		// here.
		AttributeValue av = new AttributeValue(SCOPE, scope);
		setAttribute(av);
	}
}
