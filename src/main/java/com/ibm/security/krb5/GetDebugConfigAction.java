package com.ibm.security.krb5;

import java.security.PrivilegedAction;

/**
 * Gives the value of the debug property that selects Krb5Debug's categories. The property's
 * name is among the strings the code keeps hidden, so none is read: the value is null, and
 * Krb5Debug keeps its default (the messages from the Kerberos servers only).
 */
class GetDebugConfigAction implements PrivilegedAction {

    /**
     * Always returns null, whatever the system properties hold.
     */
    public Object run() {
        return null;
    }
}
