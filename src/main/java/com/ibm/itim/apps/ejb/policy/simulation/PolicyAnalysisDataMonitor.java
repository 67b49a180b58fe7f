package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Random;

/**
 * Singleton that owns one daemon thread which periodically asks PolicyAnalysisDataManager to drop
 * idle policy analysis data.
 */
public class PolicyAnalysisDataMonitor {

    private static PolicyAnalysisDataMonitor theInstance = null;
    /**
     * The thread object is created with the instance, so a stopped or finished thread cannot be
     * started again through startThread.
     */
    private PolicyAnalysisDataMonitorThread thread = 
        new PolicyAnalysisDataMonitorThread(this);
    
    
    // tracing constants. CLASS_NAME is its real name.
    private static final String CLASS_NAME = lookupClass("com.ibm.itim.apps.ejb.policy.simulation.PolicyAnalysisDataMonitor").getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private PolicyAnalysisDataMonitor() {
    }

    /**
     * Start the ITIM EJB policy analysis idle timeout thread.
     */
    public static void start() {
        // Calling start twice on the same instance makes Thread.start throw
        // IllegalThreadStateException.
        getInstance().startThread();
    }

    /**
     * Stop the policy analysis data monitor thread.
     */
    public static void stop() {
        // Only signals the thread; it does not wait for it to end.
        getInstance().stopThread();
    }

    /**
     * Gets the singleton instance.
     * 
     * @return The <code>PolicyAnalysisDataMonitor</code> instance.
     */
    static PolicyAnalysisDataMonitor getInstance() {
        // The null check is outside the lock and not repeated inside, so two racing callers can
        // each create an instance, each with its own thread.
        if (theInstance == null) {
            synchronized (lookupClass("com.ibm.itim.apps.ejb.policy.simulation.PolicyAnalysisDataMonitor")) {
                theInstance = new PolicyAnalysisDataMonitor();
            }
        }
        return theInstance;
    }


    void startThread() {
        thread.start();
    }

    /**
     * Setting shouldStop alone would not be seen until the current sleep ends, up to the full
     * heartbeat; the interrupt wakes the sleep so the loop rechecks the flag.
     */
    void stopThread() {

        // Terminate the threads.
        thread.shouldStop = true;
        thread.interrupt();
    }

    public void finalize() {
        if (thread.isAlive()) {
            thread.interrupt();
        }
    }
    
    // for internal use only 
    // lookup the given class or throw NoClassDefFoundError
    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException notFound) {
            // Turns a checked lookup failure into an Error so it can run in static field
            // initializers.
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }


    // Background thread that cleans up idle policy analysis data.
    private static class PolicyAnalysisDataMonitorThread extends Thread {

        /**
         * Volatile so a write from stopThread on another thread is seen by the loop.
         */
        public volatile boolean shouldStop;
        private final PolicyAnalysisDataMonitor monitor;

        /**
         * Creates a new <code>PolicyAnalysisDataMonitorThread</code> instance.
         * 
         * @param monitor
         *            The <code>PolicyAnalysisDataMonitor</code>.
         */
        public PolicyAnalysisDataMonitorThread(PolicyAnalysisDataMonitor monitor) {
            this.monitor = monitor;
            shouldStop = false;
            // Daemon so this thread never keeps the JVM alive on shutdown.
            setDaemon(true);
        }
        
        /**
         * Implements <code>Runnable.run</code>. Checks for manager
         * requests that have timed out.
         */
        public void run() {
            // Seconds between cleanups; the property is read in minutes and multiplied by 60, so
            // 60 gives 3600. Values stay from the last successful read.
            int heartbeat = 3600;
            int idleTimeInt = 30;
            while (!shouldStop) {

                // The outer catch of Throwable keeps the loop alive after any unexpected
                // failure.
                try {
                    // get idle time out from config file
                    try {
                        String idleTimeStr = null;
                        Integer idleTimeInteger = null;
                        idleTimeStr = PropertiesManager.gInstance().getProperty(
                                "enrole", 
                                "provisioning.policy.analysis.idle.timeout");
                        if (idleTimeStr != null) {
                            // A non-numeric value throws NumberFormatException; the last value
                            // read is kept for this pass.
                            idleTimeInteger = new Integer(idleTimeStr);
                            idleTimeInt = idleTimeInteger.intValue();
                        }

                    } catch (IOException e) {

                        traceLogger.exception(Level.DEBUG_MIN,
                                CLASS_NAME,  "run", e);
                    } catch (NumberFormatException e) {
                        traceLogger.exception(Level.DEBUG_MIN,
                                CLASS_NAME,  "run", e);
                    }
                    // for each data manager, check if it is idle for longer than the idle timeout
                    try {
                    PolicyAnalysisDataManager pDataManager = PolicyAnalysisDataManager.getInstance();
                    // The timeout is passed as read; its unit is decided by cleanupPolicyAnalysis.
                    pDataManager.cleanupPolicyAnalysis(idleTimeInt);
                    } catch (Exception e) {
                        traceLogger.exception(Level.DEBUG_MIN,
                                CLASS_NAME,  "run", e);
                    }


                    // sleep 1 hour in case of default
                    try {
                        String pDataHeartbeat = PropertiesManager.gInstance().getProperty(
                                "enrole", 
                                "provisioning.policy.preview.cleanup.interval");
                        
                        if (pDataHeartbeat != null) {
                            Integer pwdBeat = new Integer(pDataHeartbeat);
                            // Minutes to seconds; e.g. 15 gives 900. Very large values overflow
                            // int before the later widening to long.
                            heartbeat = (pwdBeat.intValue() * 60);
                        }

                    } catch (NumberFormatException e) {
                        traceLogger.exception(Level.DEBUG_MIN,
                                CLASS_NAME,  "run", e);
                    } catch (IOException e) {
                        // Just use the defaults, and log this change.
                        SystemLog.getInstance().logWarning(
                                "Failed to retrieve policy analysis data monitor heartbeat from enrole configuration, use default 1 hour", e);
                    }

                    // Randomize the next execution time.
                    long rnd = (new Random()).nextInt(5000);
                    
                    try {
                        // Adds 0 to 4999 ms of jitter; e.g. heartbeat 3600 sleeps between
                        // 3,600,000 and 3,604,999 ms.
                        sleep((heartbeat * 1000L) +  rnd);

                    } catch (java.lang.InterruptedException e) {
                        // An interrupt from stopThread lands here, then the loop condition sees
                        // shouldStop and exits.
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "run", e);
                    }
                } catch (Throwable e) {
                    // All errors should caught and logged. This should not
                    // normally happen.
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "run", e);
                }
            } // end of while

            cleanup();
        }
        
        /**
         * Cleans up resources when the thread ends
         */
        private void cleanup() {
        }
    }
}
