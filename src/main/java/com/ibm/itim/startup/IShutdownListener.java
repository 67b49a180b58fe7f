package com.ibm.itim.startup;

/**
 * This interface is used by services which can provide notification when the
 * server is shutting down. Starter threads which are waiting on the server
 * server shutdown should wait on an object and invoke the containing objects
 * notify() method.
 */
public interface IShutdownListener {

    /**
     * Called by a shutdown trigger to release the thread blocked waiting for server shutdown.
     */
    public void notifyShutdown();

}
