/*
 * Carries a caller-supplied message key with optional tokens and cause; a cause alone supplies its
 * message as the token.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;

public class LdapException extends ITIMException {

	public LdapException(String msg){

		super(msg, null);
	}

	public LdapException(String msg, Throwable t){

		super(msg, new Object[]{t.getMessage()}, t);
	}

	public LdapException(String msg, Object[] tokenValues, Throwable t){

		super(msg, tokenValues, t);
	}
}
