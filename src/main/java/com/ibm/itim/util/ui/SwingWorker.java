package com.ibm.itim.util.ui;

/**
 * Runs the work of construct() on a background thread, so a window stays responsive
 * while it loads.
 */
public abstract class SwingWorker {

    /**
     * The work to do in the background.
     */
    public abstract Object construct();

    /**
     * Starts the background thread.
     */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                construct();
            }
        });
        // A new thread is made on each call, so calling start twice runs construct twice at the
        // same time.
        thread.start();
    }
}
