package com.ibm.itim.systemConfig.exception;

import com.ibm.itim.exception.ITIMException;

/**
 * This class represents an LDAP config exception.
 */
public class LdapConfigException extends ITIMException
{

	/**
	 *
	 * If the mapping of "operation" attribute is upgraded and failed
	 *
	 */

	 public static final String OPERATION_UPGRADE_FAILED = "ldapConfig.OPERATION_UPGRADE_FAILED";

	 /**
	 *
	 * If the connection to the LDAP directory could not be established
	 *
	 */

	 public static final String ESTABLISH_LDAP_CONNECTION = "DirectoryTester.DIR_CONNECTION_FAILED";


	/**
	 *
	 * If the mapping of "status" attribute is upgraded and failed
	 *
	 */

	 public static final String PEOPLE_STATUS_UPGRADE_FAILED = "ldapConfig.PEOPLE_STATUS_UPGRADE_FAILED";

	/**
	 *
	 * LdapConfigException constructor with arguments.
	 * @param msgId The message ID
	 * @param tokenValues Array of substitution variables
	 * @param e The cause
	 */
	public LdapConfigException(String msgId, Object[] tokenValues, Throwable e) {
		// Passes the message ID, substitution tokens and cause to ITIMException unchanged. The
		// message ID is expected to be one of the key constants above, such as
		// OPERATION_UPGRADE_FAILED.
		super(msgId, tokenValues, e);

	}

}
