/*
 * Pairs a service type string with a set of services. setServices copies the given set into a new
 * HashSet and turns null into an empty set, so the constructor never leaves services null.
 * getServices hands back that internal set itself, so changes made through it alter this object.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.domain.ServiceEntity;

public class ServiceTargets implements java.io.Serializable {

	/**
	 * Starts as an empty string, but the constructor overwrites it with whatever type is passed,
	 * including null.
	 */
	private String serviceType = ""; // type attribute of service

	private java.util.Set services = null; // services of this target

	public ServiceTargets(String type, java.util.Set services) {
		serviceType = type;
		setServices(services);
	}

	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Writes the same field that getServiceType reads.
	 */
	public void setTargetType(String type) {
		serviceType = type;
	}

	public java.util.Set getServices() {
		return services;
	}

	public void setServices(java.util.Set services) {
		if (services == null) {
			this.services = new java.util.HashSet();
		} else {
			this.services = new java.util.HashSet(services);
		}
	}

	/**
	 * A service already in the set is not added twice, because HashSet.add ignores equal entries.
	 */
	public void addService(ServiceEntity service) {
		if (services == null) {
			services = new java.util.HashSet();
		}
		services.add(service);
	}

	/**
	 * Removing a service that is not present leaves the set unchanged.
	 */
	public void removeService(ServiceEntity service) {
		if (services != null) {
			services.remove(service);
		}
	}
}
