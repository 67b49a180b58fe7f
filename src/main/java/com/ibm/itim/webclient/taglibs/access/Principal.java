/*
 * Holds one access rule, a name paired with an access type string; ControlTag keeps a rule only
 * when isGrant or isDeny is true.
 */
package com.ibm.itim.webclient.taglibs.access;

public class Principal {
	public static final String GRANT = "GRANT";

	public static final String DENY = "DENY";

	private String name = null;

	private String accessType = null;

	public Principal(String name, String accessType) {
		this.name = name;
		this.accessType = accessType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getAccessType() {
		return accessType;
	}

	/**
	 * Matching ignores case, so "grant" counts as GRANT; a null or any other access type is
	 * neither grant nor deny.
	 */
	public boolean isGrant() {
		if (accessType != null) {
			return (accessType.equalsIgnoreCase(GRANT));
		} else {
			return false;
		}
	}

	public boolean isDeny() {
		if (accessType != null) {
			return (accessType.equalsIgnoreCase(DENY));
		} else {
			return false;
		}
	}
}
