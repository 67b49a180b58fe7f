// Stands in for the maker's X.500 name (com.ibm.security.x509.X500Name): a distinguished
// name, handed on to the runtime's javax.security.auth.x500.X500Principal.
package com.ibm.security.x509;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

public class X500Name implements Principal {

    private final X500Principal principal;

    public X500Name(String name) throws IOException {
        try {
            principal = new X500Principal(name);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }

    public String getName() {
        return principal.getName();
    }

    public boolean equals(Object o) {
        return o instanceof X500Name && principal.equals(((X500Name) o).principal);
    }

    public int hashCode() {
        return principal.hashCode();
    }

    public String toString() {
        return principal.toString();
    }
}
