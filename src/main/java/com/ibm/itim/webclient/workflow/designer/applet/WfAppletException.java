/*
 * Checked exception that carries an error key and, optionally, an array of tokens, both returned
 * unchanged by its getters.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

/**
 * Exception carrying an error key and optional message tokens.
 */
class WfAppletException extends Exception {
	/**
	 * Stays null when the key-only constructor is used.
	 */
	private Object[] m_tokens = null;
	private String m_errorKey;

	WfAppletException( String errorKey ) {
		m_errorKey = errorKey;
	}

	WfAppletException( String errorKey, Object[] tokens ) {
		m_errorKey = errorKey;
		m_tokens = tokens;
	}

	String getErrorKey() {
		return m_errorKey;
	}

	Object[] getTokens() {
		return m_tokens;
	}
}
