package com.ibm.itim.authentication;

import com.ibm.itim.dataservices.model.system.SystemUser;

import java.util.Hashtable;

/**
 * Implements an authentication authority as configured by an implementor of
 * AuthenticationProviderFactory.
 * 
 */
public class AuthenticationAuthority implements Authenticator {

	/**
	 * Key in the environment table whose value is the fully qualified class name of the provider
	 * factory.
	 */
	public static final String PROVIDER_FACTORY = "factory";
	
	AuthenticationProvider provider;
	
	/**
	 * The factory class needs a public no-argument constructor, because it is created
	 * reflectively.
	 */
	public AuthenticationAuthority(Hashtable env) throws ConfigurationException {
		try {
			// A non-String value here fails the cast and is reported as a ConfigurationException
			// like any other setup error.
			String factoryName = (String) env.get(PROVIDER_FACTORY);
			if (factoryName == null)
				throw new ConfigurationException("factoryName == null");
			Class factoryClass = Class.forName(factoryName);
			AuthenticationProviderFactory factory = (AuthenticationProviderFactory) factoryClass.newInstance();
			provider = factory.getProvider(env);
		} catch (Exception e) {
			// Every failure, including a missing factory name or a ConfigurationException from the
			// factory, is rewrapped with its class name appended to the message.
			throw new ConfigurationException(e.getMessage()
					+ " ( " + e.getClass() + ")");
		}
	}
	
	/*
	 * Assumes that the credentials contain a key
	 * PRINCIPAL with an identifier for the provider (e.g. user id) and a
	 * key KEY with some means of authenticating the user corresponding to the
	 * PRINCIPAL key (e.g. public key or password).
	 */
	public SystemUser authenticate(Credentials authenticationContext)
			throws AuthenticationFailedException, ConfigurationException {
		// Guards against a factory that returned null from getProvider.
		if (provider == null)
			throw new ConfigurationException();
		return provider.authenticate(authenticationContext);
	}

}
