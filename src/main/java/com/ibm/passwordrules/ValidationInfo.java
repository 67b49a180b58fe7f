package com.ibm.passwordrules;

import java.util.List;

/**
 * Rules read user data through this interface and may ignore what they do not need.
 */
public interface ValidationInfo {
    /**
     * Since different rules have different needs there must be a way to
     * get information about user ids, accounts, etc.
     */
    public Object getContext(String key);
    
    /**
     * Element type is not fixed here, so each rule must cast the entries it reads.
     */
    public List getPasswordHistory();
    
    /**
     * Returns the user id for validation purposes.			
     * @see getContext().
     */
    public String getUserID();
    
    /**
     * Returns the full name of the user for validation purposes.			
     * @see getContext().
     */
    public String getUserName();
}  // End of interface definition for com.ibm.passwordrules.ValidationInfo.
