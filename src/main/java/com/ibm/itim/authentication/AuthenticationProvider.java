package com.ibm.itim.authentication;

import com.ibm.itim.dataservices.model.system.SystemUser;

/**
 * Interface for defining authentication providers.
 * 
 */
public interface AuthenticationProvider {

	/**
	 * Authenticates the user represented in the given credentials.
	 * 
	 * @param authenticationContext
	 *            The credentials of the user to be authenticated.
	 * @return A SystemUser representing the user authenticated.
	 * @throws AuthenticationFailedException
	 *             Indicates that authentication for the specified user failed.
	 * @throws ConfigurationException
	 *             Indicates that an internal authentication error occurred.
	 *              
	 */
	public SystemUser authenticate(Credentials authenticationContext)
			throws AuthenticationFailedException, ConfigurationException;
	
}
