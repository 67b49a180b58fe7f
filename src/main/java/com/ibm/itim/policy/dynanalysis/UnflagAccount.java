package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

/**
 * An action to remove the Flagged status from an account.
 */
public class UnflagAccount implements IAccountAction,
                                      IEnforcementViolationReason,
                                      Serializable { 
    
    /************************************************
     *                 Constructor
     ************************************************/

    /**
     * Constructs an UnflagAccount action.
     */
    public UnflagAccount() { }

    /************************************************
     *               General methods
     ************************************************/
    
    /*
     * (non-Javadoc)
     * @see com.ibm.itim.policy.dynanalysis.IAccountAction#getActionType()
     */
    public int getActionType() { return UNFLAG; }


    /*
     * Reason for flagging the account.
     * One of: DISALLOWED or NONCOMPLIANT
     */
    private int reason = -1;

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.policy.dynanalysis.IEnforcementViolationReason#getReasonForFlag()
     */
    public int getReasonForFlag() { return reason; }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.policy.dynanalysis.IEnforcementViolationReason#setReasonForFlag()
     */
    public void setReasonForFlag(int reason) { this.reason = reason; }
    
    /*
     * The changes modifying the account.
     */
    private ModifyAccount changes = null;

    /*
     * Gets the account modifications.
     */
    public ModifyAccount getChanges() { return changes; }

    /*
     * Assigns the changes that were done to the Account.
     */
    public void setChanges(ModifyAccount modAccount) { changes = modAccount; }

    /************************************************
     *               Debugging methods
     ************************************************/
    
    public String toString() {
        StringBuffer buff = new StringBuffer();
        String strReason = null;

        buff.append("\nUnflag account action:");
        
        // Changes are left out entirely when unset, unlike reason, which is always printed.
        if(changes != null) {
            buff.append("\nchanges: ");
            buff.append(changes);
        }

        // Reason 0 is DISALLOWED and 1 is NONCOMPLIANT; the default -1, or any other value, leaves
        // strReason null.
        switch(reason) {
            case DISALLOWED: strReason = "DISALLOWED"; break;
            case NONCOMPLIANT: strReason = "NONCOMPLIANT"; break;
            default: break;
        }

        buff.append("\nreason: ");
        // An unset or unknown reason is appended as the text "null".
        buff.append(strReason);
        
        return buff.toString();
    }
}
