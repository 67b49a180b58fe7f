/*
 * Describes one system change in which a service's enforcement level changes, keeping the service
 * DN and the level the service had before the change. getEventType reports the constant 1 for this
 * kind of event, and toString renders the DN followed by a label for the old level.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Represents an event of the system in which a monitored service changes
 * its enforcement level.
 */
public class ServiceEnforcementChangeEvent implements ISystemChangeEvent {
	/**
	 * Stays -1 until setOldEnforcement is called; toString maps only the four compliance constants
	 * to labels, so -1 or any other value appends the text "null" after the label.
	 */
	private int          oldEnforcement = -1;
	private DistinguishedName service = null;

	/* (non-Javadoc)
	 * @see com.ibm.itim.policy.dynanalysis.ISystemChangeEvent#getEventType()
	 */
	public int getEventType() {
		// event type of a service enforcement change
		return 1;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nService DN: ");
		buff.append(service);
		buff.append("\nold enforcement: ");
		String enforcement = null;
		switch (oldEnforcement) {
			// MARK is shown as "FLAG" rather than by its constant name.
			case IServiceComplianceLevels.MARK:
				enforcement = "FLAG";
				break;
			case IServiceComplianceLevels.SUSPEND:
				enforcement = "SUSPEND";
				break;
			case IServiceComplianceLevels.ENFORCE:
				enforcement = "ENFORCE";
				break;
			case IServiceComplianceLevels.ALERT:
				enforcement = "ALERT";
				break;
		}
		buff.append(enforcement);
		
		return buff.toString();
		
	}

	public int getOldEnforcement() {
		return oldEnforcement;
	}

	public void setOldEnforcement(int oldEnforcement) {
		this.oldEnforcement = oldEnforcement;
	}

	public DistinguishedName getServiceDN() {
		return service;
	}

	public void setServiceDN(DistinguishedName service) {
		this.service = service;
	}

}
