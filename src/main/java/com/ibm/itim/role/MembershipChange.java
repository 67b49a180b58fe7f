package com.ibm.itim.role;

import java.io.Serializable;

/**
 * Represents changes in role membership. This can be used to notify person
 * of changes in the roles assigned to the person. The valid values for change 
 * are ADD and REMOVE.
 */
public abstract class MembershipChange implements Serializable {

    /**
     * Indicates role was added.
     */
    public static final int ADD = 0;

    /**
     * Indicates role was removed.
     */
    public static final int REMOVE = 1;

    /**
     * Always holds ADD (0) or REMOVE (1), because every assignment goes through setChange.
     */
    private int change; // ADD or REMOVE
    
    /**
     * @param aChange The change type 
     * 
     */
    protected MembershipChange(int aChange) {
        // The constructor uses the same check as the setter, so an object cannot be built with an
        // invalid change value.
        setChange(aChange);
    }
    
    public void setChange(int aChange) {
        // Any value other than 0 or 1 is rejected, and the previous value is left unchanged.
        if (aChange != ADD && aChange != REMOVE) {
            throw new IllegalArgumentException("aChange should be either ADD or REMOVE");
        }
        this.change = aChange;
    }
    
    public int getChange() {
        return this.change;
    }
}
