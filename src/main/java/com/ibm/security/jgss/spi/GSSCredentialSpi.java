package com.ibm.security.jgss.spi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * A credential element of one mechanism.
 */
public interface GSSCredentialSpi {

    /**
     * The principal the credential belongs to.
     */
    public GSSNameSpi getName() throws GSSException;

    public Oid getMechanism();

    /**
     * Remaining lifetime in seconds for initiating contexts.
     */
    public int getInitLifetime() throws GSSException;

    /**
     * Remaining lifetime in seconds for accepting contexts.
     */
    public int getAcceptLifetime() throws GSSException;

    /**
     * Whether the credential can initiate contexts.
     */
    public boolean isInitiatorCredential() throws GSSException;

    /**
     * Whether the credential can accept contexts.
     */
    public boolean isAcceptorCredential() throws GSSException;

    public void dispose() throws GSSException;
}
