package com.ibm.itim.apps;

import java.util.Date;

import javax.security.auth.Subject;

/**
 * This class represents bulk requests.
 *
 */
public class BulkRequest extends Request {
    /**
     * A null value means the bulk operation had no failures, which anyFailures relies on.
     */
    private BulkException exception;

    /**
     * Creates a bulk request object.
     * @param platform - platform context associated with this operation
     * @param subject - JAAS Subject that contains client authentication information.
     * @param id - request ID.
     * @param exception - a collection of accumulated exceptions.
     */
    public BulkRequest(PlatformContext platform,
        Subject subject, long id, BulkException exception) {

        super(platform, subject, id);
        this.exception = exception;
    }   

    /**
     * Creates a bulk request object.
     * @param platform - platform context associated with this operation
     * @param subject - JAAS Subject that contains client authentication information.
     * @param id - request ID.
     * @param scheduledTime - time scheduled for processing the request 
     * @param exception - a collection of accumulated exceptions.
     */   
    public BulkRequest(PlatformContext platform,
        Subject subject, long id, Date scheduledTime, BulkException exception) {
        
        // The scheduled time is forwarded so that Request does not need to look it up from the
        // workflow process.
        super(platform, subject, id, scheduledTime);
        this.exception = exception;
    }
    
    /**
     * Retrieves the accumulated exceptions from a bulk request.
     * @return BulkException.
     */
    public BulkException getException() {
        return exception;
    }
    
    /**
     * Indicates whether there are any failures for one or more objects.
     * @return boolean 'true' if any failures; otherwise false. 
     */
    public boolean anyFailures() {
        // Failure is signalled only by the presence of a BulkException. Its map is not checked, so
        // an empty map still counts as a failure.
        if (exception == null) {
            return false;
        }
        return true;
    }
}
