package com.ibm.itim.sdo.store.itim.model;

import java.io.Serializable;

/**
 * <p>
 * The membership of a role.
 * </p>
 * 
 * 
 */
public class ITIMMembership implements Serializable {

    // the role
    private ITIMRole roleMembership;

    // membership set to "others"
    private String othersMembership;

    // membership set to "all"
    private String allMembership;

    /**
     * Default constructor
     * 
     */
    public ITIMMembership() {
        // nothing to do
    }

    public ITIMMembership(ITIMRole role) {
        this.roleMembership = role;
    }

    /**
     * Creates a new instance of Membership
     * 
     * @param type 2 for all, 4 for others
     */
    public ITIMMembership(int type) {
        // Only 2 and 4 set a value. Any other type leaves both allMembership and othersMembership
        // null.
        if (type == 2) {
            allMembership = "2;*;";
        } else if (type == 4) {
            othersMembership = "4;*;";
        }
    }

    /** 
     * @return the role, or null if it is a dynamic role
     */
    public ITIMRole getRole() {
        // A dynamic role shares this field, so only one of getRole and getDynamicRole returns
        // non-null.
        return roleMembership instanceof ITIMDynamicRole ? null : roleMembership;
    }

    /**
     * @SDOTarget accessor "role"
     */
    public ITIMRole createRole() {
        return new ITIMRole();
    }

    /**
     * @SDOTarget accessor "dynamicRole"
     */
    public ITIMDynamicRole createDynamicRole() {
        return new ITIMDynamicRole();
    }

    /** 
     * @return the dynamic role, or null if the role is not dynamic
     */
    public ITIMDynamicRole getDynamicRole() {
        return roleMembership instanceof ITIMDynamicRole ? (ITIMDynamicRole) roleMembership : null;
    }

    /**
     * @SDOTarget container role
     * @SDOType container
     */
    public void setRole(ITIMRole role) {
        this.roleMembership = role;
    }

    /**
     * @SDOTarget container dynamicRole
     * @SDOType container
     */
    public void setDynamicRole(ITIMDynamicRole role) {
        // This uses the same field as setRole, so whichever setter ran last decides the
        // membership.
        this.roleMembership = role;
    }

    /** 
     * @return the OthersMembership
     */
    public String getOthersMembership() {
        return othersMembership;
    }

    public void setOthersMembership(String othersMembership) {
        this.othersMembership = othersMembership;
    }

    /** 
     * @return the allMembership
     */
    public String getAllMembership() {
        return allMembership;
    }

    public void setAllMembership(String allMembership) {
        this.allMembership = allMembership;
    }
}
