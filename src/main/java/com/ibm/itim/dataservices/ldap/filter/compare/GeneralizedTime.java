/*
 * Keeps a generalized-time string unparsed and orders two values by their AttributeDateValue
 * forms.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

import com.ibm.itim.common.AttributeDateValue;

public class GeneralizedTime  implements Comparable  {
    private String rawValue;

    public GeneralizedTime(String gmtString) {
        rawValue = gmtString;
    }

    public int compareTo(GeneralizedTime compareTo) {
        // Both strings are parsed again on every comparison, not at construction. A malformed
        // value therefore only shows up when it is first compared.
        AttributeDateValue aDate = new AttributeDateValue(rawValue);
        AttributeDateValue bDate = new AttributeDateValue(compareTo.rawValue);
        return aDate.compareTo(bDate);
    }
    
    public int compareTo(Object genTime) {
        return this.compareTo((GeneralizedTime)genTime);
    }
}
