package com.ibm.itim.remoteservices.provider;

import java.io.Serializable;

/**
 * The <code>AsynchronousResponse</code> class includes status and error information
 * for asynchronous request processing.
 */
public class AsynchronousResponse implements Serializable {

    /**
     * Both fields are set only by the constructors, since the class has no setters.
     */
    private String requestId = null; // Asynchronous request ID
    private RequestStatus resultStatus = null; // Result status

    /**
     * Constructor for AsynchronousResponse class
     *
     * @param requestId Request ID must be provided for asynchronous operations
     * @param resultCode Result code of request processing
     */
    public AsynchronousResponse(String requestId, int resultCode) {
        this.requestId = requestId;
        // Wraps the code in a new RequestStatus with an empty message, so getMessage returns ""
        // rather than null.
        this.resultStatus = new RequestStatus(resultCode);
    }

    /**
     * Constructor for AsynchronousResponse class
     *
     * @param requestId Request ID must be provided for asynchronous operations
     * @param resultStatus RequestStatus instance holding the result status of
     * an asynchronous request
     */
    public AsynchronousResponse(String requestId, RequestStatus resultStatus) {
        this.requestId = requestId;
        // The status is kept by reference. A null status makes getResultCode and getMessage throw
        // NullPointerException.
        this.resultStatus = resultStatus;
    }

    /**
     * Returns the request ID
     *
     * @return String Asynchronous request ID
     */
    public String getRequestId() {
        return this.requestId;
    }

    /**
     * Returns the result code
     *
     * @return int Request result code
     */
    public int getResultCode() {
        return this.resultStatus.getStatus();
    }

    /**
     * Returns the plain text message associated with the result
     * or null.
     *
     * @return String Result message
     */
    public String getMessage() {
        return this.resultStatus.getReasonMessage();
    }

    /**
     * Returns the RequestStatus instance associated with the request ID
     *
     * @return RequestStatus RequestStatus instance for the request
     */
    public RequestStatus getResultStatus() {
        // Returns the held instance itself, so changes made through it show in this response.
        return this.resultStatus;
    }
}
