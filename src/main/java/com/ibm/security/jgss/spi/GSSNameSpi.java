package com.ibm.security.jgss.spi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * A name as one mechanism knows it.
 */
public interface GSSNameSpi {

    /**
     * The mechanism this name belongs to.
     */
    public Oid getMechanism();

    public Oid getStringNameType();

    public boolean isAnonymousName();

    /**
     * Returns the mechanism's token for the exported name.
     */
    public byte[] export() throws GSSException;

    /**
     * The printable form of the name.
     */
    public String toString();
}
