/*
 * Holds a provisioning policy's service profile name, its service DNs and its parameters as
 * directory attributes on a scoped policy. Each accessor goes through one attribute name constant.
 * Each setter wraps its value in an AttributeValue under that name. The getters read the attribute
 * back and return an empty value when it is absent.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ArrayList;
import java.util.Collection;

public class ProvisioningProfile extends ScopedPolicy {

	/**
	 * Attribute key for the single service profile name read by getServiceProfile and written by
	 * setServiceProfile.
	 */
	public static final String PROVISIONING_PROFILE_ATTR_SERVICE_PROFILE = "erserviceprofilename";

	/**
	 * Attribute key for the multi-valued list of service DNs.
	 */
	public static final String PROVISIONING_PROFILE_ATTR_SERVICES = "erservices";

	/**
	 * Attribute key for the parameters, which are stored as one string value.
	 */
	public static final String PROVISIONING_PROFILE_ATTR_PARAMETERS = "erserviceattrparameter";

	public ProvisioningProfile() {
		super();
	}

	/**
	 * Wraps an existing directory entry, passing its DN, namespace and attributes unchanged to the
	 * superclass.
	 */
	ProvisioningProfile(DistinguishedName dn, String namespace,
			AttributeValues attrs) {
		super(dn, namespace, attrs);
	}

	public ProvisioningProfile(String name, String caption, String description,
			String keywords, boolean enabled, int scope, String serviceProfile,
			Collection serviceDNs, Collection parameters) {
		// The superclass is built first, so the three setters below add their attributes to an
		// initialised policy.
		super(name, caption, description, keywords, enabled, scope);
		setServiceProfile(serviceProfile);
		setServiceDNs(serviceDNs);
		setParameters(parameters);
	}

	public String getServiceProfile() {
		AttributeValue av = getAttribute(PROVISIONING_PROFILE_ATTR_SERVICE_PROFILE);
		if (av != null) {
			return av.getString();
		}
		// A missing attribute yields an empty string rather than null, so callers can compare the
		// result without a null check.
		return "";
	}

	public void setServiceProfile(String serviceProfile) {
		setAttribute(new AttributeValue(
				PROVISIONING_PROFILE_ATTR_SERVICE_PROFILE, serviceProfile));
	}

	public Collection getServiceDNs() {
		AttributeValue av = getAttribute(PROVISIONING_PROFILE_ATTR_SERVICES);
		if (av != null) {
			return av.getValues();
		}
		// A fresh empty list is returned on each call, so a caller that adds to it never changes
		// the stored attribute.
		return new java.util.ArrayList(1);
	}

	public void setServiceDNs(Collection serviceDNs) {
		setAttribute(new AttributeValue(PROVISIONING_PROFILE_ATTR_SERVICES,
				serviceDNs));
	}

	public java.util.Collection getParameters() {
		AttributeValue av = getAttribute(PROVISIONING_PROFILE_ATTR_PARAMETERS);
		if (av != null) {
			return loadParameters(av.getString());
		}
		return new java.util.ArrayList(1);
	}

	public void setParameters(Collection parameters) {
		setAttribute(new AttributeValue(PROVISIONING_PROFILE_ATTR_PARAMETERS,
				toLDAPParameters(parameters)));
	}

	private java.util.Collection loadParameters(String xmlString) {
		throw new UnsupportedOperationException();
	}

	private String toLDAPParameters(java.util.Collection params) {
		throw new UnsupportedOperationException();
	}

}
