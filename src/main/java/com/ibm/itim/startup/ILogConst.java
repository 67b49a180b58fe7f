package com.ibm.itim.startup;

/**
 * Provides all the log constants needed for services logging.
 */
public interface ILogConst {
    /**
     * Category name passed to SystemLog for all startup-service debug and error messages.
     */
    public static final String LOG_CAT = "com.ibm.itim.startup";
}
