package com.ibm.itim.apps.provisioning;

/**
 * Holds the result of a <code>ServiceManager#testCommunications()</code> call
 */
public class ServiceTestResult {
	/**
	 * Represents success condition for the <code>getStatus</code> method.
	 */
	public static final int SUCCESS = 0;

	/**
	 * Represents failure condition for the <code>getStatus</code> method.
	 */
	public static final int FAILURE = 1;
	
	/**
	 * Only SUCCESS or FAILURE are expected; the int constructor stores any value unchecked.
	 */
	private int status;
	private Throwable cause;
	
	/**
	 * Creates a new instance of this class with the specified status code.
	 * @param status <code>ServiceTestResult.SUCCESS</code> if the test
	 * succeeded,<code>ServiceTestResult.FAILURE</code> if it did not.
	 */
	public ServiceTestResult(int status) {
		this.status = status;
	}
	
	/**
	 * Creates a new failure status instance of this class, with the
	 * specified cause. 
	 * @param causeOfFailure a <code>Throwable</code> representing the cause
	 * of failure.
	 */
	public ServiceTestResult (Throwable causeOfFailure) {
		// A cause always implies failure, so this constructor never yields SUCCESS.
		status = FAILURE;
		cause = causeOfFailure;
	}
	
	/**
	 * Retrieves the current status.
	 * @return an <code>int</code>, either <code>ServiceTestResult.SUCCESS
	 * </code> or <code>ServiceTestResult.FAILURE</code>
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Retrieves the cause of failure. 
	 * @return a <code>Throwable</code> representing the cause of failure, or 
	 * <code>null</code> if the test has succeeded, or if it has failed but for
	 * another reason than a <code>Throwable</code> object.
	 */
	public Throwable getCauseOfFailure() {
		// Null whenever the int constructor was used, which is how testCommunications always
		// builds its result, even on FAILURE.
		return cause;
	}
	
}
