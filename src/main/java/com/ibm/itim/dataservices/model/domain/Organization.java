package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.util.Map;

/**
 * This is the &quot;ITIM Organization&quot; domain model object class.
 *
 */

public class Organization extends OrganizationalContainer implements Importable {
	/** The attribute name to be used as cn in this profile */
	public static String ORG_ATTR_NAME = "o";

	/** The attribute name to be used as erorgstatus in this profile */
	public static final String ORG_ATTR_STATUS = "erorgstatus";

	/** Organization Active Status flag: &quot;0&quot; */
	public static final int ACTIVE_STATUS = 0;

	/** Organization Inactive Status flag: &quot;1&quot; */
	public static final int INACTIVE_STATUS = 1;

	/** The default system profile for &quot;Organization&quot; is named &quot;Organization&quot;. */
	static String PROFILE_NAME = "Organization";

	/**
	 * Protected no-argument constructor
	 */
	protected Organization() {
		// Leaves the profile and name attribute unset; subclasses or an import step must fill them
		// in.
		super();
	}

	/**
	 * Creates a new Organization with system profile &quot;Organization&quot;.
	 *
	 * @param attrs
	 *            the attributes for this object.
	 */
	public Organization(AttributeValues attrs) {
		super(PROFILE_NAME, attrs);
		// The organization name is read from the "o" attribute.
		setNameAttribute(Organization.ORG_ATTR_NAME);
	}

	/**
	 * Creates a new Organization.
	 *
	 * @param profileName
	 *            the organization profile name.
	 * @param attrs
	 *            the attributes for this object.
	 */
	public Organization(String profileName, AttributeValues attrs) {
		// Any organization profile takes its name from "o".
		super(profileName, attrs);
		setNameAttribute(Organization.ORG_ATTR_NAME);
	}

	/**
	 * Creates a new Organization with the specified values.
	 *
	 * @param objectDN
	 *            the DN for this object
	 * @param profileName
	 *            the objects profile name
	 * @param name
	 *            the name of the object
	 * @param customAttributes
	 *            custom attributes for this object
	 * @param mapAttrNames
	 *            the mapping between - ObjectProfile standard names and domain
	 *            object names.
	 */
	Organization(DistinguishedName objectDN, String profileName, String name, AttributeValues customAttributes,
			Map mapAttrNames) {
		// The name attribute is not set here; the name mapping comes from mapAttrNames in the
		// superclass.
		super(objectDN, profileName, name, customAttributes, mapAttrNames);
	}

	/**
	 * Gets the status of the organization.
	 *
	 * @return possible values {@link #ACTIVE_STATUS} or
	 *         {@link #INACTIVE_STATUS}.
	 */
	public int getStatus() {
		// Reads the stored erorgstatus value; nothing in the shown code restricts it to 0 or 1.
		AttributeValue status = this.getAttribute(ORG_ATTR_STATUS);
		if (null == status) {
			// An organization with no stored status counts as active, so a missing status never
			// means suspended.
			return ACTIVE_STATUS;
		}

		// Any stored integer is returned as it is, even one other than ACTIVE_STATUS or
		// INACTIVE_STATUS.
		return status.getInt();
	}

	/**
	 * Sets the organization status to {@link #INACTIVE_STATUS}. This does
	 * <b>not</b> update the data source.
	 */
	public void suspend() {
		// Only the in-memory attribute changes here; the object must be persisted for the new
		// status to take effect.
		AttributeValue status = new AttributeValue(ORG_ATTR_STATUS, INACTIVE_STATUS);
		this.setAttribute(status);
	}

	/**
	 * Sets the organization status to {@link #ACTIVE_STATUS}. This does
	 * <b>not</b> update the data source.
	 */
	public void restore() {
		AttributeValue status = new AttributeValue(ORG_ATTR_STATUS, ACTIVE_STATUS);
		this.setAttribute(status);
	}

}
