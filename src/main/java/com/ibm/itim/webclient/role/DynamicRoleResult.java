/*
 * Holds the name, description, scope and JavaScript definition entered for a dynamic role, plus an
 * error flag and message, as a serializable value that is kept in the session between steps.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.common.formModel.TextUtility;

import java.io.Serializable;

class DynamicRoleResult implements Serializable
{
	boolean m_errorHappened;
	String m_msg;
	String m_name;
	String m_description;
	int m_scope;
	String m_definition;

	DynamicRoleResult(String name,String description ,int scope,String definition)
	{
		m_name = name;
		m_description = description;
		m_scope = scope;
		m_definition = definition;
	}

	void setErrorHappened()
	{
		m_errorHappened = true;
	}
	void setMsg(String msg)
	{
		m_msg = msg;
	}

	/**
	 * Trims the definition and then removes every newline and carriage return, so " a\r\nb "
	 * becomes "ab". Null or empty input is left as it is.
	 */
	void takeCareWhiteSpacesInDefinition()
	{
		if(m_definition == null || m_definition.length() == 0) return;
		m_definition = m_definition.trim();
	  m_definition = TextUtility.escapeCharacter(m_definition,"\n","");
    m_definition = TextUtility.escapeCharacter(m_definition,"\r","");
	}

	/**
	 * Takes a DynamicRoleResult rather than Object, so it does not override Object.equals. It
	 * compares the four form fields and ignores the error flag and message.
	 */
	boolean equals(DynamicRoleResult result)
	{
		return m_name.equals(result.m_name)
			&& m_description.equals(result.m_description)
			&& m_definition.equals(result.m_definition)
			&& m_scope == result.m_scope;
	}

	public String toString()
	{
		return new StringBuffer().append("DynamicRoleResult[name:").append(m_name).append("]")
							.append("[description:").append(m_description).append("]")
							.append("[scope:").append(m_scope).append("]")
							.append("[definition:").append(m_definition).append("]").toString();
	}
}
