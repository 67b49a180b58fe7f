/*
 * Wraps a directory string and orders values with compareToIgnoreCase. For example, "abc" against
 * "ABD" gives a negative result, and "abc" against "ABC" gives 0.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

public class DirectoryStringCaseIgnore implements Comparable {
    private String rawValue;
    
    public DirectoryStringCaseIgnore(String directoryStringValue) {
        rawValue = directoryStringValue;     
    }
    
    public int compareTo(DirectoryStringCaseIgnore compareTo) {
        return rawValue.compareToIgnoreCase((compareTo.rawValue));
    }
    
    public int compareTo(Object compareTo) {
        return this.compareTo((DirectoryStringCaseIgnore)compareTo);
    }
}
