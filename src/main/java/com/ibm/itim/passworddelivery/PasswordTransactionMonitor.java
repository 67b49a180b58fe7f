package com.ibm.itim.passworddelivery;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Random;

/**
 * A class to monitor and periodically remove expired password transactions
 *
 *
 */
public class PasswordTransactionMonitor
{
	private static PasswordTransactionMonitor theInstance = null;

    /**
     * Created with the singleton, so start can run only once; a second Thread.start throws
     * IllegalThreadStateException.
     */
    private PasswordTransactionMonitorThread thread = new PasswordTransactionMonitorThread(this);

    private final static String
		CLASS_NAME =
        PasswordTransactionMonitor.class.getName();

    private final static PDLogger
    	traceLogger =
    	JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Constructor
     */
    private PasswordTransactionMonitor()
    {

    }

    /**
     * Static wrapper method to launch the thread
     */
    public static void start()
    {
        getInstance().startThread();
    }

    /**
     * Static wrapper method to stop the thread
     */
    public static void stop()
    {
        getInstance().stopThread();
    }

    /**
     * package-access accessor for the singleton instance.
     */
    static PasswordTransactionMonitor getInstance()
    {
        if (theInstance == null) {
            Class c;
            if (passwordTransactionMonitorClass == null) {
                 c = loadClass("com.ibm.itim.passworddelivery.PasswordTransactionMonitor");
                 passwordTransactionMonitorClass = c;
            } else c = passwordTransactionMonitorClass;
            // No recheck inside the lock, so concurrent first calls can each build a monitor, and
            // then separate threads.
            synchronized(c) {
                theInstance = new PasswordTransactionMonitor();
            }
        }
        return theInstance;
    }


    /**
     * Method to start the monitor thread
     *
     */
    void startThread()
    {
        thread.start();
    }

    /**
     * Method to stop the thread.
     */
    void stopThread()
    {
        // The flag stops the loop between passes; interrupt wakes a sleeping thread so it exits at
        // once.
        thread.shouldStop = true;
        thread.interrupt();
    }


    /**
     * Make reasonable effort to ensure thread is stopped if it is alive after
     * this object is garbage collected.
     */
    public void finalize()
    {
        // Only interrupts; shouldStop is not set, so a thread busy removing transactions continues
        // to its sleep and then exits there.
        if (thread.isAlive()) {
            thread.interrupt();
        }
    }


    /**
     * The background thread that periodically removes expired password
     * transactions.
     */
    private static class PasswordTransactionMonitorThread extends Thread
    {
        public volatile boolean shouldStop;
        private final PasswordTransactionMonitor monitor;


        /**
         * Constructor.
         */
        public PasswordTransactionMonitorThread(PasswordTransactionMonitor monitor)
        {
            super();
            this.monitor = monitor;
            shouldStop = false;
            // Daemon so the sweep never keeps the JVM alive at shutdown.
            setDaemon(true);
        }

        /**
         * @see java.lang.Thread#run()
         */
        public void run()
        {
        	// Seconds; the property below is read in hours and converted, e.g. "2" gives 7200.
        	int heartbeat = 60 * 60;  // by default, beat every 60 minutes
            while (!shouldStop) {
                try {
                	PasswordTransactionManager pwdManager = PasswordTransactionManager.getInstance();
                	// Any failure is logged and the next pass retries, so one bad sweep doesn't
                	// end the thread.
                	pwdManager.removeExpiredTransactions();
                } catch (Exception e)
                {
                	traceLogger.exception(Level.DEBUG_MIN,
                                          CLASS_NAME,
                                          "run",
                                          e);
                	//Do nothing. Try again next time around
                }

                try
                {
                	// Reread every pass so a changed heartbeat takes effect without restart.
                	String pwdHeartbeat =
                		PropertiesManager.gInstance().getProperty("enrole",
                                  											"enrole.passwordtransactionmonitor.heartbeat");
                    if(pwdHeartbeat != null)
                    {
                    	// A non-numeric value throws NumberFormatException, which is not caught
                    	// here and ends the thread.
                    	Integer pwdBeat = new Integer(pwdHeartbeat);
                    	heartbeat = pwdBeat.intValue() * 60 * 60;
                    }
                }catch(IOException e)
                {
                	traceLogger.exception(Level.DEBUG_MIN,
                            			  CLASS_NAME,
                            			  "run",
                            			  e);
                	//Just take the default that was set up from above
                }

                // Sleep for the heartbeat interval offset by a random interval between 0 and 5 seconds

                long rnd = new Random().nextInt(5000);

                try {
                    // Up to five seconds of random jitter spreads out sweeps from several servers
                    // started together.
                    sleep(heartbeat * 1000L + rnd);
                } catch (InterruptedException e) {
                	traceLogger.exception(Level.DEBUG_MIN,
									  	  CLASS_NAME,
									  	  "run",
									  	  e);
                    // Returning on interrupt skips cleanup, which only runs when shouldStop ends
                    // the loop.
                    return;  // exit immediately
                }
            }
            cleanup();
        }

        private void cleanup()
        {
        }
    }

    static Class passwordTransactionMonitorClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
