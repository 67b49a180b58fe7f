package com.ibm.itim.webclient.workflow.designer;

import java.io.Serializable;

/**
 * Passed back by the workflow designer servlet to the applet in place of a
 * result to say that the request failed. The message is an error key for a
 * user error, or a plain description of a system error.
 */
public class ErrorObject implements Serializable {

	private String m_errorMsg;

	private boolean m_userError;

	/**
	 * When userError is true, errorMsg is an error key; otherwise it is a system error's
	 * description.
	 */
	public ErrorObject(String errorMsg, boolean userError) {
		m_errorMsg = errorMsg;
		m_userError = userError;
	}

	public String getErrorMsg() {
		return m_errorMsg;
	}

	public boolean isUserError() {
		return m_userError;
	}
}
