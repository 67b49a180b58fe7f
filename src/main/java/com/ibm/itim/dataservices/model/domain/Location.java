package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Map;

/**
 * This is the &quot;ITIM Location&quot; domain model object class.
 *
 */

public class Location extends BusinessUnit {

	/** The attribute name to be used as cn for this profile */
	public static String BU_ATTR_LOCATION_NAME = "l";

	/** The default system profile for &quot;Location&quot; is named &quot;Location&quot;. */
	static String PROFILE_NAME = "Location";

	/**
	 * Creates a new &quot;Location&quot; domain object with the
	 * attributes specified.
	 *
	 * @param attrs
	 *            the attributes for this object.
	 *
	 */
	public Location(AttributeValues attrs) {
		// Uses the "Location" system profile; the name is then read from the "l" attribute rather
		// than from cn.
		super(PROFILE_NAME, attrs);
		setNameAttribute(Location.BU_ATTR_LOCATION_NAME);
	}

	/**
	 * Creates a new object for with the &quot;profileName&quot; profile name.
	 *
	 * @param profileName
	 *            the name of a location profile
	 * @param attrs
	 *            the attributes for this object.
	 */
	public Location(String profileName, AttributeValues attrs) {
		// A custom location profile still takes its name from "l", the same as the system profile.
		super(profileName, attrs);
		setNameAttribute(Location.BU_ATTR_LOCATION_NAME);
	}

	/**
	 * Create a Location with the specified values.
	 *
	 * @param objectDN
	 *            the new objects DN
	 * @param profileName
	 *            the name of the object&apos;s profile
	 * @param name
	 *            the name of the new object
	 * @param attributes
	 *            the new objects custom attributes
	 * @param mapAttrNames
	 *            the mapping between the ObjectProfile names and actual
	 *            domain Location attributes.
	 */
	Location(DistinguishedName objectDN, String profileName, String name, AttributeValues attributes,
			Map mapAttrNames) {
		// This constructor leaves the name attribute unchanged, so naming here depends on
		// mapAttrNames and the superclass.
		super(objectDN, profileName, name, attributes, mapAttrNames);
	}

}
