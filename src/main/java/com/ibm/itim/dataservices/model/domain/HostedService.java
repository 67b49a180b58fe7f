package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.logging.SystemLog;

import java.util.Map;

/**
 * A service of type &quot;host service&quot;.
 */

public class HostedService extends com.ibm.itim.dataservices.model.domain.Service {

	/*
	 * default hosted service profile name
	 */
	public static final String SERVICE_HOSTED_PROFILE_NAME = "HostedService";

	/**
	 * Holds the DN string of the concrete service that hosts this one; getHostDN reads it.
	 */
	final static String SERVICE_ATTR_CONCRETE = "erservice";
	public static String HOSTED_ATTR_SERVICE_PROFILE = "erobjectprofilename";
	private String concreteProfileName = "";

	/**
	 * The profile passed in is kept only as the host profile name; the object's own profile is
	 * always "HostedService".
	 */
	public HostedService(String concretServiceProfileName, AttributeValues attrs) {
		super(SERVICE_HOSTED_PROFILE_NAME, attrs);
		this.concreteProfileName = concretServiceProfileName;
	}

	/*
	 * meant to be package protected
	 */
	HostedService(DistinguishedName objectDN, String hostProfileName, String name, AttributeValues attributes,
			Map mapAttrNames) {
		// The profile of the object itself is fixed to "HostedService"; hostProfileName is stored
		// only for getHostProfileName.
		super(objectDN, SERVICE_HOSTED_PROFILE_NAME, name, attributes, mapAttrNames);
		this.concreteProfileName = hostProfileName;
	}

	/**
	 * Creates a new, empty service entity for the given service.
	 *
	 * @return a new, empty service entity for the given service.
	 */
	public ServiceEntity createEntity() {
		return new HostedServiceEntity(this);
	}

	/**
	 * Creates a new, empty service entity for the given service.
	 *
	 * @param profile
	 *            not used for host services.
	 * @return a new, empty service entity for the given service.
	 */
	public ServiceEntity createEntity(ObjectProfile profile) {
		// The profile argument is ignored with a warning, so both overloads always build a
		// HostedServiceEntity.
		SystemLog.getInstance().logWarning(this, "[createEntity] profile parameter ignored for HostedService");
		return new HostedServiceEntity(this);
	}

	/**
	 * Returns the DN of the concrete service
	 *
	 * @return the DN of the hosting service
	 */
	public DistinguishedName getHostDN() {
		AttributeValue value = getAttribute(SERVICE_ATTR_CONCRETE);
		// A hosted service with no erservice value has no host, so null is returned instead of an
		// empty DN.
		if (null == value) {
			return null;
		}
		return new DistinguishedName(value.getString());
	}

	/**
	 *
	 * @return the profile name to be used on the hosting service of this.
	 */
	public String getHostProfileName() {
		// Returns the value given at construction, which may be an empty string or null, as it is.
		return concreteProfileName;
	}
}
