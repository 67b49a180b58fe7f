package com.ibm.itim.sdo.store;

import com.ibm.itim.sdo.SDOException;

/**
* This class is used for storing an event (either the progress or
* completed event )
*/
public class StoreEvent
{
	/**
	 * Events start as successful; StoreEventListener aborts only on ERROR_STATUS.
	 */
	private int status = SUCCESS_STATUS;

	/**
	 * Thrown by DifferenceOperation when a listener returns ABORT_EXCEPTION.
	 */
	private SDOException exception;

	public static final int SUCCESS_STATUS = 1;

	public static final int ERROR_STATUS = 2;

	public static final int CANCEL_STATUS = 3;

	public int getStatus()
	{
		return status;
	}

	public SDOException getException()
	{
		return exception;
	}

	public void setException(SDOException e)
	{
		this.exception = e;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
