/*
 * Wraps a GSSCredential, obtained from the standard GSSManager, as this library's credential
 * element for the Kerberos mechanism. Every query passes the Kerberos mechanism OID to the wrapped
 * credential. The lifetime getters return zero for a usage the credential lacks, without asking
 * the credential.
 */
package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * A Kerberos credential element, acquired through the Kerberos mechanism
 * of the Java runtime.
 */
final class KrbCredential implements GSSCredentialSpi {

    private GSSCredential cred;

    KrbCredential(KrbName name, int initLifetime, int acceptLifetime, int usage) throws GSSException {
        // Only one lifetime can be requested, so ACCEPT_ONLY takes acceptLifetime and any other
        // usage, including INITIATE_AND_ACCEPT, takes initLifetime.
        int lifetime = usage == GSSCredential.ACCEPT_ONLY ? acceptLifetime : initLifetime;
        cred = GSSManager.getInstance().createCredential(name == null ? null : name.getName(),
                                                        lifetime, Krb5MechFactory.getMechOid(), usage);
    }

    KrbCredential(GSSCredential cred) {
        this.cred = cred;
    }

    GSSCredential getCredential() {
        return cred;
    }

    public GSSNameSpi getName() throws GSSException {
        return new KrbName(cred.getName(getMechanism()));
    }

    public Oid getMechanism() {
        return Krb5MechFactory.getMechOid();
    }

    public int getInitLifetime() throws GSSException {
        return isInitiatorCredential() ? cred.getRemainingInitLifetime(getMechanism()) : 0;
    }

    public int getAcceptLifetime() throws GSSException {
        return isAcceptorCredential() ? cred.getRemainingAcceptLifetime(getMechanism()) : 0;
    }

    public boolean isInitiatorCredential() throws GSSException {
        // Any usage other than ACCEPT_ONLY counts as initiating, so an INITIATE_AND_ACCEPT
        // credential is both initiator and acceptor.
        return cred.getUsage(getMechanism()) != GSSCredential.ACCEPT_ONLY;
    }

    public boolean isAcceptorCredential() throws GSSException {
        return cred.getUsage(getMechanism()) != GSSCredential.INITIATE_ONLY;
    }

    public void dispose() throws GSSException {
        cred.dispose();
    }
}
