package com.ibm.itim.scheduling;

import java.io.Serializable;

/**
 * Base interface for Schedulable tasks. Apps using the Scheduler must be
 * schedulable.
 *
 * @ibm-api
 */
public interface Schedulable extends Serializable {

    /**
     * Compute next schedule time. The time values passed are in 
     * milliseconds since the epoch as per java.lang.System.currentTimeMillis().
     * 
     * @param current the current time in milliseconds
     * @return long the next time in milliseconds
     *
     */    
    public long schedule(long current);

}
