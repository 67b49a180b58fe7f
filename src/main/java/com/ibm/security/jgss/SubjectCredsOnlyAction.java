/*
 * Reads the javax.security.auth.useSubjectCredsOnly system property inside a privileged action,
 * and returns null when the property is not set.
 */
package com.ibm.security.jgss;

import java.security.PrivilegedAction;

/**
 * Reads the standard property javax.security.auth.useSubjectCredsOnly.
 */
class SubjectCredsOnlyAction implements PrivilegedAction {

    public Object run() {
        return System.getProperty("javax.security.auth.useSubjectCredsOnly");
    }
}
