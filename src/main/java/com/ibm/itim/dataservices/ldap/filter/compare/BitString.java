/*
 * Holds a bit string reduced to its bits and orders two such values by parsing those bits as an
 * Integer.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

public class BitString implements Comparable {
    String rawValue;
	    
    public BitString(String bitString) {
        // For example, "'0101'B" has length 7, so substring(1, 5) keeps "0101".
        rawValue = bitsOnly(bitString);
    }

    public int compareTo(BitString compareTo) {
        // rawValue was already stripped to the bits in the constructor
        String theRawValue = compareTo.rawValue;
        // Parsed as decimal digits: "0101" gives 101 and "0110" gives 110, so their comparison is
        // negative. Non-digit text throws NumberFormatException.
        Integer aInt = new Integer(rawValue);
        Integer bInt = new Integer(theRawValue);
        return aInt.compareTo(bInt);
    }
    
    public int compareTo(Object compareToBitString) {
        return this.compareTo((BitString)compareToBitString);
    }
    
    private String bitsOnly (String compareTo) {
        // Drops the first character and the last two. Input shorter than three characters throws
        // StringIndexOutOfBoundsException.
        StringBuffer buff = new StringBuffer(compareTo.substring(1, compareTo.length()-2));
        return buff.toString();
    }
}
