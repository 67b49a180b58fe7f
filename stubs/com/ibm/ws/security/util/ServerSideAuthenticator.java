// Stand-in for the application server's com.ibm.ws.security.util.ServerSideAuthenticator (not
// served by any registry). The stand-in server runs without a security service, so a login is
// refused the way a server with security switched off refuses it (IllegalStateException).
package com.ibm.ws.security.util;

import org.omg.SecurityLevel2.Credentials;

public class ServerSideAuthenticator {
    public Credentials login(String userId, String password, boolean setInvocation) {
        throw new IllegalStateException("Security is not enabled on this server");
    }

    public void setInvocationCredentials(Credentials credentials) {
        throw new IllegalStateException("Security is not enabled on this server");
    }
}
