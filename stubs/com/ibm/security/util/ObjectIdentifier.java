// Stands in for the maker's object identifier (com.ibm.security.util.ObjectIdentifier):
// an ASN.1 OID in dotted form.
package com.ibm.security.util;

public class ObjectIdentifier {

    private final String oid;

    public ObjectIdentifier(String oid) {
        this.oid = oid;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && oid.equals(o.toString());
    }

    public int hashCode() {
        return oid.hashCode();
    }

    public String toString() {
        return oid;
    }
}
