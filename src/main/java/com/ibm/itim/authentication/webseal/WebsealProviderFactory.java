/*
 * Factory that hands out the WebSEAL provider through the AuthenticationProviderFactory interface.
 */
package com.ibm.itim.authentication.webseal;

import com.ibm.itim.authentication.AuthenticationProvider;
import com.ibm.itim.authentication.AuthenticationProviderFactory;
import com.ibm.itim.authentication.ConfigurationException;

import java.util.Hashtable;

public class WebsealProviderFactory implements AuthenticationProviderFactory
{

	/* (non-Javadoc)
	 * @see com.ibm.itim.authentication.AuthenticationProviderFactory#getProvider(java.util.Hashtable)
	 */
	public AuthenticationProvider getProvider(Hashtable environment) throws ConfigurationException
	{
		// Builds a new provider on each call; its constructor ignores the environment, and the
		// provider holds only constant message keys, so instances share no changing state.
		return new WebsealAuthenticationProvider(environment);

	}

}
