/*
 * Supplies a new ServiceAuthenticationProvider on each getProvider call; AuthenticationAuthority
 * loads this class by the name given under its factory key.
 */
package com.ibm.itim.authentication.service;

import com.ibm.itim.authentication.AuthenticationProvider;
import com.ibm.itim.authentication.AuthenticationProviderFactory;
import com.ibm.itim.authentication.ConfigurationException;

import java.util.Hashtable;

/**
 * This class implements the AuthenticationProviderFactory 
 */

public class ServiceAuthenticationProviderFactory implements
		AuthenticationProviderFactory {

	/**
	 * Kept public and argument-free because AuthenticationAuthority creates the factory
	 * reflectively through newInstance.
	 */
	public ServiceAuthenticationProviderFactory() {

	}
	
	public AuthenticationProvider getProvider(Hashtable env) throws ConfigurationException
	{
		return new ServiceAuthenticationProvider(env);
	}

}
