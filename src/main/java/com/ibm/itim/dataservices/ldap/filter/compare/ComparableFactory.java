/*
 * Lookup contract that maps an attribute name or OID, optionally with an equality rule, to the
 * comparable class for its values. It also maps a name to its syntax and equality names.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

public interface ComparableFactory {
    public java.lang.Class getComparableFromName(java.lang.String attrName);
    public java.lang.Class getComparableFromOID(java.lang.String attrOID);
    public java.lang.Class getComparableFromOIDAndEquality(java.lang.String attrOID, java.lang.String equality);
    public java.lang.String getSyntaxFromName(java.lang.String attrName);
    public java.lang.String getEqualityFromName(java.lang.String attrName);
}
