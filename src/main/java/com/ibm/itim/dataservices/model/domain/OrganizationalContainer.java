package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Map;

/**
 * A base class for {@link BusinessUnit} and {@link Organization}
 * domain model object classes
 *
 */

public class OrganizationalContainer extends DirectoryObject {
	/**
	 * Protected no-argument constructor
	 */
	protected OrganizationalContainer() {
		// Leaves the profile and attributes unset; the protected no-argument Organization
		// constructor calls it.
		super();
	}

	/**
	 * Creates a new OrgContainer of profile named <code>profileName</code>,
	 * with the specified values.
	 *
	 * @param profileName
	 *            The name of this profile. DirectoryObjects of the same type
	 *            should have the same profileName.
	 * @param attributes
	 *            the attributes for this object.
	 */
	OrganizationalContainer(String profileName, AttributeValues attributes) {
		// Package-private, so only the domain classes in this package can create containers by
		// profile name.
		super(profileName, attributes);
	}

	OrganizationalContainer(DistinguishedName objectDN, String profileName, String name, AttributeValues customAttributes,
			Map mapAttrNames) {
		// Passes the DN, name and attribute-name mapping on to DirectoryObject unchanged.
		super(objectDN, profileName, name, customAttributes, mapAttrNames);
	}

}
