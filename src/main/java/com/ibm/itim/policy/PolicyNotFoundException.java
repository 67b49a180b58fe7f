package com.ibm.itim.policy;

import com.ibm.itim.exception.ITIMException;

/**
 * If we can't find directory policie(s)
 */
public class PolicyNotFoundException extends ITIMException
{

    /**
     * Passes the message string and its substitution values, and no cause is kept.
     */
    public PolicyNotFoundException( String string, Object[] objects )
    {
        super( string, objects );
    }

}
