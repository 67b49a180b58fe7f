package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Map;

/**
 * This is the &quot;ITIM Organizational Unit&quot; domain model object class.
 *
 */

public class OrganizationalUnit extends BusinessUnit {

	/** The attribute name to be used as cn for this profile */
	public static String BU_ATTR_ORGUNIT_NAME = "ou";

	/** The default system profile for &quot;OrganizationalUnit&quot;. */
	static String PROFILE_NAME = "OrganizationalUnit";

	/**
	 * Creates a new &quot;OrganizationalUnit&quot; domain object, using the
	 * system profile &quot;OrganizationalUnit&quot;
	 *
	 *
	 * @param attrs
	 *            the attributes for this object.
	 * @see #OrganizationalUnit(String, AttributeValues)
	 */
	public OrganizationalUnit(AttributeValues attrs) {
		// Uses the "OrganizationalUnit" system profile and reads the unit name from "ou".
		super(PROFILE_NAME, attrs);
		setNameAttribute(OrganizationalUnit.BU_ATTR_ORGUNIT_NAME);
	}

	/**
	 * Creates a new &quot;OrganizationalUnit&quot; domain object for the
	 * ObjectProfile identified by <code>profileName</code> with the attributes
	 * specified.
	 *
	 * @param profileName
	 *            the name of an orgunit profile
	 * @param attrs
	 *            the attributes for this object.
	 *
	 */
	public OrganizationalUnit(String profileName, AttributeValues attrs) {
		// A custom orgunit profile still takes its name from "ou", the same as the system profile.
		super(profileName, attrs);
		setNameAttribute(OrganizationalUnit.BU_ATTR_ORGUNIT_NAME);
	}

	/**
	 * Create an OrganizationalUnit with the specified values.
	 *
	 * @param objectDN
	 *            the new objects DN.
	 * @param profileName
	 *            the name of the object&apos;s profile.
	 * @param name
	 *            the name of the new object
	 * @param customAttributes
	 *            the new objects custom attributes
	 * @param mapAttrNames
	 *            the mapping between the ObjectProfile&apos;s names and actual
	 *            domain <code>OrganizationalUnit</code> attributes.
	 */
	OrganizationalUnit(DistinguishedName objectDN, String profileName, String name,
			AttributeValues customAttributes, Map mapAttrNames) {
		// The name attribute is not set here, unlike the public constructors; naming relies on
		// mapAttrNames.
		super(objectDN, profileName, name, customAttributes, mapAttrNames);
	}

}
