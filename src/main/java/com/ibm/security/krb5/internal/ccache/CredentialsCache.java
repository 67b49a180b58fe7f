package com.ibm.security.krb5.internal.ccache;

import com.ibm.security.krb5.PrincipalName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A file credentials cache: its primary principal and its credentials.
 */
public class CredentialsCache {

    private PrincipalName primaryPrincipal;
    private Credentials[] credentials;

    CredentialsCache(InputStream in) throws IOException {
        CredentialsCacheReader reader = new CredentialsCacheReader(in);
        // Only version 0x0504 has a header. Versions 0x0502 and 0x0503 have the principal straight
        // after the version. Other versions throw IOException.
        if (reader.readVersion() == 0x0504)
            reader.skipHeader();
        primaryPrincipal = reader.readPrincipal();
        Vector list = new Vector();
        Credentials c;
        // Entries are read until the stream reports no bytes available.
        while ((c = reader.readCred()) != null)
            list.add(c);
        credentials = (Credentials[]) list.toArray(new Credentials[list.size()]);
    }

    /**
     * Returns the default cache, or null if there is none.
     */
    public static CredentialsCache getInstance() {
        return getInstance(getDefaultCacheName());
    }

    /**
     * Returns the cache in the named file, or null if it cannot be read.
     */
    public static CredentialsCache getInstance(String name) {
        if (name == null)
            return null;
        // "FILE:" is stripped here too, so KRB5CCNAME-style names and plain paths both work.
        if (name.startsWith("FILE:"))
            name = name.substring(5);
        try {
            InputStream in = new FileInputStream(name);
            try {
                return new CredentialsCache(in);
            } finally {
                // The file is closed whether or not parsing succeeds.
                in.close();
            }
        } catch (IOException e) {
            // A missing file and a bad format both give null instead of an exception.
            return null;
        }
    }

    /**
     * Reads a cache from a stream, or returns null if it cannot be read.
     */
    public static CredentialsCache getInstance(InputStream in) {
        // The stream is not closed here, because it belongs to the caller.
        try {
            return new CredentialsCache(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getDefaultCacheName() {
        return CacheLocator.getDefaultCachePath();
    }

    public PrincipalName getPrimaryPrincipal() {
        return primaryPrincipal;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public Credentials[] getCredentialsList() {
        return credentials;
    }
}
