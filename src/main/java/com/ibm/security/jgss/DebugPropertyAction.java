package com.ibm.security.jgss;

import java.security.PrivilegedAction;

/**
 * Gives the value of the debug property that selects Debug's categories. The property's name
 * is among the strings the code keeps hidden, so none is read: the value is null, Debug's
 * default (no category enabled).
 */
class DebugPropertyAction implements PrivilegedAction {

    public Object run() {
        return null;
    }
}
