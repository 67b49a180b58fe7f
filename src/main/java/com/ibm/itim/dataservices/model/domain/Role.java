package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.HashMap;

/**
 * This is the &quot;ITIM Role&quot; domain model object class.
 *
 */

public class Role extends DirectoryObject {
	/** LDAP attribute: &quot;errolename&quot; */
	public static String ROLE_ATTR_NAME = "errolename";
	/** LDAP attribute: &quot;description&quot; */
	public static String ROLE_ATTR_DESCRIPTION = "description";

	/** system profile name: &quot;DefaultRole&quot; */
	static String PROFILE_NAME = "DefaultRole";

	/**
	 * Constructs a role domain model object with empty distinguished name and customName.
	 *
	 *
	 * @param attributes any attributes to set in the model object
	 */
	public Role(AttributeValues attributes) {
		// Has no DN and an empty custom name, and the one-entry map means no profile attribute
		// mapping.
		super(null, PROFILE_NAME, "", attributes, new HashMap(1));
		setNameAttribute(Role.ROLE_ATTR_NAME);
	}

	/**
	 * Constructs a role domain model object using the package default Role
	 * profile (&quot;DefaultRole&quot;).
	 *
	 *
	 * @param objectDN role's distinguished name
	 * @param customName a name that uniquely identifies this custom role. This should
	 * not be the RDN part of the DN, but an attribute that holds a unique value.
	 * @see DirectoryObject#getCustomName()
	 * @param attrs any attributes to set in the role domain model object
	 */
	Role(DistinguishedName objectDN, String customName, AttributeValues attrs) {
		// Unlike the other constructors, this one does not set the name attribute to errolename.
		super(objectDN, PROFILE_NAME, customName, attrs, new HashMap());
	}

	/**
	 * Constructs a role domain object for the ObjectProfile with name
	 * &quot;profileName&quot;.
	 *
	 * @param objectDN role's distinguished name
	 * @param profileName an ObjectProfile name for a role type
	 * @param customName a name that uniquely identifies this custom role. This should
	 * not be the RDN part of the DN, but an attribute that holds a unique value.
	 * @see DirectoryObject#getCustomName()
	 * @param attrs any attributes to set in the role domain model object
	 */
	Role(DistinguishedName objectDN, String profileName, String customName, AttributeValues attrs) {
		// Passes a null attribute-name map, while the other constructors pass an empty HashMap.
		super(objectDN, profileName, customName, attrs, null);
		setNameAttribute(Role.ROLE_ATTR_NAME);
	}

	/**
	 * Protected constructor used to create Role based objects.
	 *
	 * @param profileName role type name
	 * @param attrs any attributes to set in the role domain model object
	 */
	protected Role(String profileName, AttributeValues attrs) {
		// Subclasses such as DynamicRole pass their own profile here; the name attribute is still
		// errolename.
		super(null, profileName, "", attrs, new HashMap(1));
		setNameAttribute(Role.ROLE_ATTR_NAME);
	}

	/**
	 * Gets short descriptive name for the role.
	 *
	 * @return name of an existing role
	 */
	public String getName() {
		AttributeValue attr = this.getAttribute(ROLE_ATTR_NAME);
		// A role with no errolename value reads as "", never null.
		return (null == attr ? "" : attr.getString());
	}

	/**
	 * Gets role description.
	 *
	 * @return role description
	 */
	public String getDescription() {
		AttributeValue attr = this.getAttribute(ROLE_ATTR_DESCRIPTION);
		// A missing description reads as "", never null.
		return (null == attr ? "" : attr.getString());
	}

	/**
	 * Sets role description
	 *
	 * @param description the role description
	 */
	public void setDescription(String description) {
		setAttribute(new AttributeValue(ROLE_ATTR_DESCRIPTION, description));
	}
}
