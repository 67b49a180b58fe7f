package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;

/**
 * PlatformContext interface provides a single point of access to platform specific resources.
 *
 *
 */
public interface
PlatformContext {

    /**
     * Get a <code>Notifier</code> instance that can be used to notify the platform
     * of completed asynchronous requests.
     *
     * @return the platform's <code>Notifier</code> instance.
     *
     * @exception RemoteServicesException if an error occurs while obtaining a <code>Notifier</code> instance
     */
    Notifier getNotifier() throws RemoteServicesException;

    /**
     * Get a <code>UnsolicitedEventProcessor</code> instance that can be used to process any unsolicited
     * messages from a resource agent (as opposed to requested responses sent to the Notifier instance).
     *
     * @return the platform's <code>UnsolicitedEventProcessor</code> instance.
     *
     * @exception RemoteServicesException if an error occurs while obtaining an
     *   <code>UnsolicitedEventProcessor</code> instance
     *
     */
    UnsolicitedEventProcessor getUnsolicitedEventProcessor() throws RemoteServicesException;

    /**
     * Obtain a <code>DirContext</code> instance providing programmatic access to directory queries.
     *
     * @return DirContext
     *
     * @exception NamingException if an error occurs while obtaining a <code>DirContext</code> instance
     */
    DirContext getDirectoryContext() throws NamingException;

    /**
     * Set the subject on the context.
     *
     * @param subject the subject to use
     */
    void setSubject(Subject subject);

}
