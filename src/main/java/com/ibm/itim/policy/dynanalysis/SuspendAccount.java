package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

/**
 * An action to suspend an account.
 */
public class SuspendAccount implements IAccountAction,
                                       IEnforcementViolationReason,
                                       Serializable { 
    
    /************************************************
     *                 Constructor
     ************************************************/

    /**
     * Constructs a SuspendAccount action.
     */
    public SuspendAccount() { }

    /************************************************
     *               General methods
     ************************************************/
    
    /*
     * (non-Javadoc)
     * @see com.ibm.itim.policy.dynanalysis.IAccountAction#getActionType()
     */
    public int getActionType() { return SUSPEND; }

    /*
     * Reason for the action.
     * One of: DISALLOWED or NO ALLOWED ACTION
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
     * reference to the AccountCompliance referencing the Account operation.
     */
    private AccountCompliance accountCompliance = null;
        
    /**
     * Assigns the AccountCompliance referencing the Account operation.
     *
     * @param ac AccountCompliance
     */
    public void setAccountCompliance(AccountCompliance ac) {
        // No check is made here; null is stored as given, and the getter then reports the
        // reference as not set.
        accountCompliance = ac;
    }
    
    /**
     * Retrieves the AccountCompliance referencing the Account operation.
     *
     * @return AccountCompliance - <code>null</code> if not set
     */
    public AccountCompliance getAccountCompliance() {
        // Returns null until setAccountCompliance is called with a value.
        return accountCompliance;
    }

    /************************************************
     *               Debugging methods
     ************************************************/
    
    public String toString() {
        StringBuffer buff = new StringBuffer();
        String strReason = null;

        // This text goes at the start of the debug output, so any change here shows up in existing
        // logs.
        buff.append("\nSuspend account acion:");

        // Reason 0 is DISALLOWED and 1 is NO ALLOWED ACTION DETECTED; the default -1, or any other
        // value, leaves strReason null.
        switch(reason) {
            case DISALLOWED: strReason = "DISALLOWED"; break;
            case NONCOMPLIANT: strReason = "NO ALLOWED ACTION DETECTED"; break;
            default: break;
        }

        buff.append("\nreason: ");
        // A reason that was never set is appended as the text "null".
        buff.append(strReason);

        return buff.toString();
    }
}
