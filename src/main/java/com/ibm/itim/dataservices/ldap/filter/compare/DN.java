/*
 * Orders DN strings case-insensitively by lowercasing them at construction. The comparison is
 * plain lexicographic String order, with no splitting into RDNs and no whitespace normalisation.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

public class DN implements Comparable {
    String rawValue;

    public DN(String dnString) {
        rawValue = dnString.toLowerCase();
    }

    public int compareTo(DN compareToDN) {
        String compareToString = compareToDN.rawValue.toLowerCase();
        return rawValue.compareTo((compareToString));
    }
    
    public int compareTo(Object compareToDN) {
        return this.compareTo((DN)compareToDN);
    }
}
