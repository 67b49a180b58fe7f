/*
 * Declares one authentication entry point plus the credential keys callers store in Credentials;
 * AuthenticationAuthority implements it by delegating to its configured provider.
 */
package com.ibm.itim.authentication;

import com.ibm.itim.dataservices.model.system.SystemUser;

/**
 * Inteface for defining an authenticator.
 * 
 */
public interface Authenticator {


	public static final String PRINCIPAL = "com.ibm.itim.authentication.principal";
	public static final String KEY = "com.ibm.itim.authentication.key";
	public static final String TENANT = "com.ibm.itim.authentication.tenant";

	public SystemUser authenticate(Credentials ctx)
			throws AuthenticationFailedException, ConfigurationException;
}
