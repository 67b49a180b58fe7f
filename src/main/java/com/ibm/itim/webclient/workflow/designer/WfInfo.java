package com.ibm.itim.webclient.workflow.designer;

import java.io.Serializable;

/**
 * What the workflow designer applet is told of a workflow it may call as a
 * subflow: its name, its DN and the service profile it belongs to.
 */
public class WfInfo implements Serializable {

	private String m_name;

	private String m_dn;

	private String m_serviceProfileName;

	public WfInfo(String name, String dn, String serviceProfileName) {
		m_name = name;
		m_dn = dn;
		m_serviceProfileName = serviceProfileName;
	}

	public String getName() {
		return m_name;
	}

	public String getDN() {
		return m_dn;
	}

	public String getServiceProfileName() {
		return m_serviceProfileName;
	}

	/**
	 * The name, as shown in a list of workflows.
	 */
	public String toString() {
		// Only the name is returned, so two workflows with the same name look alike in a list.
		// getDN tells them apart.
		return m_name;
	}
}
