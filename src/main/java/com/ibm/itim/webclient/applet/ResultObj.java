/*
 * Carries an error flag, a flag saying whether the error should be shown, a message, and a return
 * value between the servlet and the applet. setValue and setError each overwrite all four fields,
 * so a reused instance keeps no earlier state, and setError clears the return value. The no-arg
 * constructor leaves both flags false and the message and value null.
 */
package com.ibm.itim.webclient.applet;

import java.io.Serializable;

/**
 *	result object returned by applet servlet
 *
 */
public class ResultObj implements Serializable {
	/**
	 * Both sides must use the same value; changing it breaks deserialization of objects written
	 * with the old one.
	 */
	public static final long serialVersionUID = 6735246678615177197L;
	private boolean m_isError = false;
	private boolean m_showError = false;
	private String m_message;
	private Object m_returnValue;
	public ResultObj () {}
	public ResultObj (boolean isError, boolean showError, String message, Object returnValue) {
		setIsError (isError);
		setShowError (showError);
		setMessage (message);
		setReturnValue (returnValue);
	}
	public void setValue (Object returnValue, String message) {
		setIsError (false);
		setShowError (false);
		setReturnValue (returnValue);
		setMessage (message);
	}
	public void setError (boolean showError, String message) {
		setIsError (true);
		setShowError (showError);
		setMessage (message);
		setReturnValue (null);
	}
	public void setIsError (boolean isError) {m_isError = isError;}
	public boolean isError () {return m_isError;}
	public void setShowError (boolean showError) {m_showError = showError;}
	public boolean showError () {return m_showError;}
	public void setMessage (String message) {m_message = message;}
	public String getMessage () {return m_message;}
	public void setReturnValue (Object returnValue) {m_returnValue = returnValue;}
	public Object getReturnValue () {return m_returnValue;}

}
