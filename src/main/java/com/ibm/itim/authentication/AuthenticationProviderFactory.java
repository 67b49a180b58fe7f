package com.ibm.itim.authentication;

import java.util.Hashtable;

/**
 * Interface for defining factories used to configure
 * authentication providers.  
 * 
 */
public interface AuthenticationProviderFactory {

	/**
	 * Gets an AuthenticationProvider to be used by a specific
	 * AuthenticationAuthority
	 * @param env The configuration of the authentication authority
	 * @return An AuthenticationProvider.
	 * @throws ConfigurationException Indicates that an AuthenticationProvider
	 * for the specified configuration could not be constructed.
	 */
	public AuthenticationProvider getProvider(Hashtable env)
			throws ConfigurationException;
	
}
