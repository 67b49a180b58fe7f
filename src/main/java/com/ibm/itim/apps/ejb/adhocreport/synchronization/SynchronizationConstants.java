/*
 * Synchronization status strings and the history-size value, equal to the constants declared in
 * AdhocSynchronizationScheduleManager.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

public class SynchronizationConstants {

        //Constants to define synchronization status
        public final static String SYNCHRONIZATION_STARTED = "Started";
        public final static String SYNCHRONIZATION_SUCCESS = "Success";
        public final static String SYNCHRONIZATION_FAILURE = "Failure";
        public final static String SYNCHRONIZATION_ABORTED = "Aborted";
        /**
         * "ALL" is the status filter value that selects every status when history is fetched.
         */
        public final static String ALL_SYNCHRONIZATION_STATUS = "ALL";

        //Constants to define history retrieval settings
        public final static int COMPLETE_HISTORY = -1;
    
}
