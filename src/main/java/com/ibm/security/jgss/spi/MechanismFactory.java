/*
 * Declares the factory that creates one mechanism's names, credential elements and contexts, and
 * reports the mechanism's OID, provider and accepted name types. The getMechanismContext overloads
 * differ by role: a peer name and a lifetime for an initiator, a credential alone or with an
 * initiator context for an acceptor, and an exported token to restore a context.
 */
package com.ibm.security.jgss.spi;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Creates the names, credential elements and contexts of one mechanism.
 */
public interface MechanismFactory {

    public Oid getMechanismOid();

    public Provider getProvider();

    public Oid[] getNameTypes() throws GSSException;

    public GSSCredentialSpi getCredentialElement(GSSNameSpi name, int initLifetime,
                                                 int acceptLifetime, int usage) throws GSSException;

    public GSSNameSpi getNameElement(String nameStr, Oid nameType) throws GSSException;

    public GSSNameSpi getNameElement(byte[] name, Oid nameType) throws GSSException;

    public GSSContextSpi getMechanismContext(GSSNameSpi peer, GSSCredentialSpi myCred,
                                             int lifetime) throws GSSException;

    public GSSContextSpi getMechanismContext(GSSCredentialSpi myCred) throws GSSException;

    public GSSContextSpi getMechanismContext(GSSCredentialSpi myCred, GSSContext initiatorCtx)
        throws GSSException;

    public GSSContextSpi getMechanismContext(byte[] exportedContext) throws GSSException;
}
