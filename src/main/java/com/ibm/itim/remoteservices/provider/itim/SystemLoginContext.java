package com.ibm.itim.remoteservices.provider.itim;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Runs work under the system identity rather than the caller's.
 */
public interface SystemLoginContext {

    /**
     * Wrap the execution of the <code>action</code> in the System user.
     * 
     * @param action
     *            the PrivilegedExceptionAction to execute as the system user
     * @return the return value of the action
     * @throws PrivilegedActionException
     *             if the <code>action</code> throws a checked exception
     * @throws Exception
     *             if the action fails
     */
    public abstract Object doAsSystem(PrivilegedExceptionAction action)
            throws PrivilegedActionException, Exception;

}
