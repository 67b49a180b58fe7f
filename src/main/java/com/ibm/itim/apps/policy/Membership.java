/*
 * Holds a provisioning policy membership as a numeric type plus a name. Role memberships keep the
 * distinguished name they were given. The two types covering all persons or other persons store
 * the wildcard "*" instead. The constructor picks between these once, and toString renders the
 * result.
 */
package com.ibm.itim.apps.policy;

import java.io.Serializable;

/**
 * Membership represents a provisioning policy membership.
 */

public class Membership implements Serializable {

    public static final long TYPE_ALL_PERSONS = 2L;
    public static final long TYPE_ORGANIZATIONAL_ROLE = 3L;
    public static final long TYPE_OTHER_PERSONS = 4L;
    private long membershipType;
    private String membershipName;

    /**
     * Membership Constructor
     */
    public Membership(long type, String DN) {
        membershipType = TYPE_ORGANIZATIONAL_ROLE; // default membership type
        membershipName = ""; // default membership name

        membershipType = type;

        // For example, new Membership(TYPE_ALL_PERSONS, dn) stores "*" and drops dn, while new
        // Membership(TYPE_ORGANIZATIONAL_ROLE, dn) keeps dn. The setters below do not reapply this
        // rule, so changing the type later leaves the name untouched.
        if (type == TYPE_ALL_PERSONS || type == TYPE_OTHER_PERSONS)
            membershipName = "*";
        else
            membershipName = DN;
    }

    public long getMembershipType() {
        return membershipType;
    }

    public void setMembershipType(long inType) {
        membershipType = inType;
    }

    public void setMembershipName(String inName) {
        membershipName = inName;
    }

    public String getMembershipName() {
        return membershipName;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();

        String strMembershipType = null;
        switch ((int)membershipType) {
        case (int)TYPE_ALL_PERSONS:
            strMembershipType = "ALL PERSONS";
            break;
        case (int)TYPE_ORGANIZATIONAL_ROLE:
            strMembershipType = "ORGANIZATIONAL ROLE";
            break;
        case (int)TYPE_OTHER_PERSONS:
            strMembershipType = "OTHERS";
            break;
        }

        buff.append("\nmembership type: ").append(membershipType);
        // The name line is left out for the two wildcard types. A membership of type 2 therefore
        // prints only "\nmembership type: 2".
        if (membershipType != TYPE_ALL_PERSONS && membershipType != TYPE_OTHER_PERSONS) {
            buff.append("\nmembership name: ").append(membershipName);
        }
        return buff.toString();
    }
}
