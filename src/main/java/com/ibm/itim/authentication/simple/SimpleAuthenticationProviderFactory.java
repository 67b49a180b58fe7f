/*
 * Factory that hands out the simple provider through the AuthenticationProviderFactory interface.
 */
package com.ibm.itim.authentication.simple;

import com.ibm.itim.authentication.AuthenticationProvider;
import com.ibm.itim.authentication.AuthenticationProviderFactory;
import com.ibm.itim.authentication.ConfigurationException;

import java.util.Hashtable;

public class SimpleAuthenticationProviderFactory implements
        AuthenticationProviderFactory {

    public AuthenticationProvider getProvider(Hashtable environment)
            throws ConfigurationException {
        
        // Builds a new provider on each call; that constructor only calls super() and ignores the
        // environment.
        return new SimpleAuthenticationProvider(environment);

    }

}
