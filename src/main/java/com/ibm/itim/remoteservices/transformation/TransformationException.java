package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * Thrown when a problem is encountered during the transformation of remote
 * service entity data.
 */
public class TransformationException extends RemoteServicesException {

    /**
     * The default constructor passes this fully qualified key string as the exception message.
     */
    private static final String TRANSFORMATION_ERROR = "com.ibm.itim.remoteservices.transformation.TransformationException.TRANSFORMATION_ERROR"; //$NON-NLS-1$

    /**
     * Constructs a TransformationException with default message
     */
    public TransformationException() {
        // With no detail available, the message is the TRANSFORMATION_ERROR key rather than
        // readable text.
        super(TRANSFORMATION_ERROR);
    }

    /**
     * Constructs TransformationException with the specified detail message
     * 
     * @param exMsg
     *            exception message
     */
    public TransformationException(String exMsg) {
        super(exMsg);
    }

    /**
     * Constructs TransformationException with the specified detail message
     * 
     * @param exMsg
     *            exception message
     * @param t
     *            nested throwable
     */
    public TransformationException(String exMsg, Throwable t) {
        // Keeps the underlying throwable as the cause, so its stack trace is kept with this
        // exception.
        super(exMsg, t);
    }
}
