/*
 * Run as a privileged action when a Kerberos login commits, it adds the module's principal, ticket
 * and keys to the module's subject. Each of these is read through static accessors of
 * Krb5LoginModule. A missing or read-only subject fails the commit with a LoginException.
 */
package com.ibm.security.auth.module;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginException;

/**
 * Puts the principal, the ticket and the keys a login module acquired
 * into its subject.
 */
class CommitAction implements PrivilegedExceptionAction {

    private final Krb5LoginModule loginModule;

    CommitAction(Krb5LoginModule loginModule) {
        this.loginModule = loginModule;
    }

    public Object run() throws Exception {
        Subject subject = Krb5LoginModule.getSubject(loginModule);
        if (subject == null || subject.isReadOnly())
            throw new LoginException("Subject");
        if (!subject.getPrincipals().contains(Krb5LoginModule.getKerberosPrincipal(loginModule)))
            subject.getPrincipals().add(Krb5LoginModule.getKerberosPrincipal(loginModule));
        KerberosTicket ticket = Krb5LoginModule.getKerberosTicket(loginModule);
        // A null ticket or a null key array is skipped, so a login that holds only keys or only a
        // ticket still commits.
        if (ticket != null)
            subject.getPrivateCredentials().add(ticket);
        KerberosKey[] keys = Krb5LoginModule.getKerberosKeys(loginModule);
        if (keys != null)
            for (int i = 0; i < keys.length; i++)
                subject.getPrivateCredentials().add(keys[i]);
        return null;
    }
}
