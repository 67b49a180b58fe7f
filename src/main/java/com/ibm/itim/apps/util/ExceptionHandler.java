package com.ibm.itim.apps.util;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.logging.SystemLog;

/**
 *
 * Creates AppProcessingException instances and logs them as errors.
 */
public class ExceptionHandler {

	/**
	 * Creates and logs an AppProcessingException.
	 * @param errCode  -- the actual error message to be displayed
	 */
	public static AppProcessingException generateAppException(String errCode) {
		// An empty extra message is passed, never null.
		return generateAppException(errCode, "");
	}

	public static AppProcessingException generateAppException(String errCode, String extraMsg) {
		AppProcessingException e = new AppProcessingException(errCode, extraMsg);
		// logs an error
		try { SystemLog.getInstance().logError(ExceptionHandler.class, e.getMessage(), e); }
		catch (Exception ee) {}
		return e;
	}

}
