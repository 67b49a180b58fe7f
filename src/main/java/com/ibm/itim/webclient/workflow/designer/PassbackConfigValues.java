package com.ibm.itim.webclient.workflow.designer;

import java.io.Serializable;

/**
 * The workflow configuration values that the designer servlet passes back to
 * the applet for a notification template: the template's subject and bodies,
 * the escalation limit and which notification factories are enabled.
 */
public class PassbackConfigValues implements Serializable {

	/**
	 * This is a plain bean. Fields start as null, 0 or false and change only through their
	 * setters.
	 */
	private String m_subject;

	private String m_textBody;

	private String m_htmlBody;

	/**
	 * The unit of the limit is not fixed here; it is passed through as set.
	 */
	private long m_escalationLimit;

	/**
	 * Both flags default to false, so a factory reads as disabled unless its setter was called
	 * with true.
	 */
	private boolean m_rfiApprovalFactoryEnabled;

	private boolean m_workOrderFactoryEnabled;

	public String getSubject() {
		return m_subject;
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}

	public String getTextBody() {
		return m_textBody;
	}

	public void setTextBody(String textBody) {
		m_textBody = textBody;
	}

	public String getHtmlBody() {
		return m_htmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		m_htmlBody = htmlBody;
	}

	public long getEscalationLimit() {
		return m_escalationLimit;
	}

	public void setEscalationLimit(long escalationLimit) {
		m_escalationLimit = escalationLimit;
	}

	public boolean isRfiApprovalFactoryEnabled() {
		return m_rfiApprovalFactoryEnabled;
	}

	public void setRfiApprovalFactoryEnabled(boolean enabled) {
		m_rfiApprovalFactoryEnabled = enabled;
	}

	public boolean isWorkOrderFactoryEnabled() {
		return m_workOrderFactoryEnabled;
	}

	public void setWorkOrderFactoryEnabled(boolean enabled) {
		m_workOrderFactoryEnabled = enabled;
	}
}
