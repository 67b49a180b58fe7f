package com.ibm.itim.dataservices.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Ordered list of distinguished names; duplicates are allowed, and the Vector keeps insertion
 * order.
 */
public class CompoundDN implements Serializable {
    private static final int INITIAL_CAPACITY = 3;
    private Vector/* DistinguishedName */dns;

    public CompoundDN() {
        dns = new Vector(INITIAL_CAPACITY);
    }

    public CompoundDN(DistinguishedName baseDN) {
        dns = new Vector(INITIAL_CAPACITY);
        dns.add(baseDN);
    }

    public CompoundDN(CompoundDN compoundDN) {
        // Copies the list, not the DistinguishedName objects, which stay shared with the source.
        dns = new Vector(compoundDN.getDNs());
    }

    /*
     * Adds to the tail
     */
    public void append(DistinguishedName dn) {
        dns.add(dn);
    }

    /*
     * Adds to the head
     */
    public void prepend(DistinguishedName dn) {
        dns.add(0, dn);
    }

    /**
     * Returns a collection of distinguished names in order.
     */
    public Collection getDNs() {
        // Returns the live Vector, so changes to it alter this object.
        return dns;
    }

    /**
     * Checks to see if a DN is in the list, by using the equals() method.
     * 
     * @param dn
     *            the DN to check
     * @return true if found, false otherwise
     */
    public boolean contains(DistinguishedName dn) {
        return dns.contains(dn);
    }

    /**
     * Returns the DN at the specified position
     * 
     * @param index
     *            the index to retrieve the DN
     * @return the DN for the index
     */
    public DistinguishedName get(int index) {
        return (DistinguishedName) dns.elementAt(index);
    }

    /**
     * Returns the first DN in the list
     * 
     * @return the DN for the first element
     */
    public DistinguishedName first() {
        // first and last throw NoSuchElementException when the list is empty.
        return (DistinguishedName) dns.firstElement();
    }

    /**
     * Returns the last DN in the list
     * 
     * @return the DN for the last element
     */
    public DistinguishedName last() {
        return (DistinguishedName) dns.lastElement();
    }

    /**
     * Returns the number of DN's in the list
     * 
     * @return the number of DN's
     */
    public int size() {
        return dns.size();
    }

    /**
     * Replaces a DN at the specified index
     * 
     * @param index
     *            the index to insert the DN
     * @param dn
     *            the DN to replace
     */
    public void replace(int index, DistinguishedName dn) {
        // An index equal to size() appends. A larger index makes add throw
        // ArrayIndexOutOfBoundsException.
        if (dns.size() > index)
            dns.remove(index);
        dns.add(index, dn);
    }

    /**
     * Removes the DN at the specified index
     * 
     * @param index
     *            the index to remove the DN
     * @return the removed DN
     */
    public DistinguishedName remove(int index) {
        return (DistinguishedName) dns.remove(index);
    }

    /**
     * Returns the list of DN's as a string.
     * 
     * @return a string representation
     */
    public String toString() {
        String stringValue = new String();
        for (Iterator ite = dns.iterator(); ite.hasNext();) {
            // Each DN is written as "<dn>" plus a newline. An empty list gives "".
            stringValue = stringValue + "<"
                    + ((DistinguishedName) ite.next()).toString() + ">\n";
        }
        return stringValue;
    }
}
