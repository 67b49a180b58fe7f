package com.ibm.itim.startup;

import java.util.Properties;

/**
 * This interface is used by services which can provide notification when the
 * server is shutting down. Starter threads which are waiting on the server
 * server shutdown should register with this object so as to be notified when
 * the server is about to shutdown.
 */
public interface IShutdownTrigger {

    /**
     * Must be called before registerShutdownTrigger so the trigger has a listener to notify.
     */
    public void setShutdownListener(IShutdownListener listener);

    /**
     * Receives the trigger's parsed "attributes" properties from the startup configuration.
     */
    public void registerShutdownTrigger(Properties props) throws ServiceException;

    public void unregisterShutdownTrigger() throws ServiceException;

}
