package com.ibm.itim.remoteservices.ejb.mediation;

/**
 * Immutable snapshot of a service's lock, status and request limits; every field is final.
 */
public final class ServiceLock {

    public final static int SERVICE_ALIVE = 0;

    public final static int SERVICE_FAILED = 1;

    public final static int SERVICE_BEING_TESTED = 2;

    /**
     * Restart values reuse 0 and 1, overlapping numerically with SERVICE_ALIVE and SERVICE_FAILED,
     * so they must not be compared against serviceStatus.
     */
    public final static int SERVICE_RESTARTING = 1;

    public final static int SERVICE_NOT_RESTARTING = 0;

    public final static int REQUEST_COUNT_UNLIMITED = -1;

    private final String id; // service id

    private final String requestID;

    private final boolean reconciling;

    private final boolean lockService;

    private final long reconStartTime;

    private final int serviceStatus;

    private final int currentRequestCount;

    private final int maxRequestCount;

    private final long accessTime;
    
    private final long restartTime;

    /**
     * Constructor with unlimited max request count.
     * 
     * @param id
     */
    private ServiceLock(String id) {
        this(id, REQUEST_COUNT_UNLIMITED);
    }

    /**
     * Constructor whose only values are id and max request count.
     * 
     * @param id
     * @param maxRequestCount
     */
    ServiceLock(String id, int maxRequestCount) {
        // Starts unlocked, not reconciling, alive, with zero counts and times and no owning
        // request.
        this(id, false, false, 0, null, SERVICE_ALIVE, 0, maxRequestCount, 0, 0);
    }

    /**
     * Constructor
     * 
     * @param id resource id
     * @param reconciling true if resource is being reconciled
     * @param lockService true if resource is locked
     * @param startTime reconciliation start time
     * @param requestID id of the request holding the lock
     * @param serviceStatus current status of service 0=alive, 1=failed,
     *            2=being tested
     * @param currentRequestCount current number of service requests
     * @param maxRequestCount max number of service requests
     * @param accessTime last attempt to access the service.
     * 
     */
    ServiceLock(String id, boolean reconciling, boolean lockService,
            long startTime, String requestID, int serviceStatus,
            int currentRequestCount, int maxRequestCount, long accessTime, long restartTime) {

        this.id = id;
        this.reconciling = reconciling;
        this.lockService = lockService;
        this.requestID = requestID;
        this.serviceStatus = serviceStatus;
        this.reconStartTime = startTime;
        this.currentRequestCount = currentRequestCount;
        // A maxRequestCount of 0 is treated as no limit, e.g. 0 becomes -1; negative values other
        // than -1 are kept as given.
        this.maxRequestCount = (maxRequestCount != 0) ? maxRequestCount : REQUEST_COUNT_UNLIMITED;
        this.accessTime = accessTime;
        this.restartTime = restartTime;
    }

    public String getID() {
        return id;
    }

    /**
     * Get id of lock's owner request.
     * 
     * @return request id
     */
    String getRequestID() {
        return requestID;
    }

    /**
     * @return true if resource is locked
     */
    boolean isLocked() {
        // Locked only when both the reconciling and lockService flags are set.
        return reconciling && lockService;
    }

    /**
     * @return true resource is being reconciled
     */
    boolean isReconciling() {
        return reconciling;
    }

    /**
     * @return reconciliation start time
     */
    long getReconcileStartTime() {
        return reconStartTime;
    }

    /**
     * Find out if service has failed or is being tested
     * 
     * @return true if service has failed or is being tested
     */
    boolean isFailed() {

        // A service being tested counts as failed, so callers treat it as unavailable until the
        // test completes.
        return (serviceStatus == SERVICE_FAILED)
                || (serviceStatus == SERVICE_BEING_TESTED);
    }

    /**
     * Get service status: alive, failed, or being tested.
     * 
     * @return status
     */
    int getStatus() {

        return serviceStatus;
    }

    /**
     * Get last access timestamp.
     * 
     * @return timestamp
     */
    long getAccessTime() {

        return accessTime;
    }

    /**
     * Get the current number of service requests
     * 
     * @return current request count
     */
    int getCurrentRequestCount() {

        return currentRequestCount;
    }

    /**
     * Get the maximum number of allowed requests that service can handle. Can
     * be REQUEST_COUNT_UNLIMITED.
     * 
     * @return max request count
     */
    int getMaxRequestCount() {

        return maxRequestCount;
    }
    
    long getRestartTime() {
    	return restartTime;
    }

}
