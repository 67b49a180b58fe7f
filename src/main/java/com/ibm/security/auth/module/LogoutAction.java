package com.ibm.security.auth.module;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;

/**
 * Takes the principal, the ticket and the keys a login module put into its
 * subject out again; answers false if the subject is read-only.
 */
class LogoutAction implements PrivilegedAction {

    private final Krb5LoginModule loginModule;

    LogoutAction(Krb5LoginModule loginModule) {
        this.loginModule = loginModule;
    }

    public Object run() {
        Subject subject = Krb5LoginModule.getSubject(loginModule);
        // Answers false instead of throwing, unlike CommitAction.
        if (subject == null || subject.isReadOnly())
            return Boolean.FALSE;
        // Removal is by equality, so the subject's other principals and credentials stay.
        subject.getPrincipals().remove(Krb5LoginModule.getKerberosPrincipal(loginModule));
        // Nothing to remove when there is no ticket.
        if (Krb5LoginModule.getKerberosTicket(loginModule) != null)
            subject.getPrivateCredentials().remove(Krb5LoginModule.getKerberosTicket(loginModule));
        KerberosKey[] keys = Krb5LoginModule.getKerberosKeys(loginModule);
        if (keys != null)
            for (int i = 0; i < keys.length; i++)
                subject.getPrivateCredentials().remove(keys[i]);
        return Boolean.TRUE;
    }
}
