/*
 * Wraps a directory string and orders values with case-sensitive String.compareTo. The Object
 * overload casts its argument, so any other type throws ClassCastException.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

public class DirectoryStringCaseExact implements Comparable {
    private String rawValue;

    public DirectoryStringCaseExact(String directoryStringValue) {
        rawValue = directoryStringValue;
    }

    public int compareTo(DirectoryStringCaseExact compareTo) {
        return rawValue.compareTo((compareTo.rawValue));
    }

    public int compareTo(Object compareTo) {
        return this.compareTo((DirectoryStringCaseExact)compareTo);
    }
}
