/*
 * Reports an invalid report column under the INVALID_REPORT_COLUMN key, with optional tokens and
 * cause.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;

public class InvalidReportColumnException extends com.ibm.itim.exception.ITIMException {
	// Invalid Report Column Exception
	public static final String INVALID_REPORT_COLUMN = "com.ibm.itim.adhocreport.INVALID_REPORT_COLUMN";

	public InvalidReportColumnException() {
		super(INVALID_REPORT_COLUMN,null);
	}

	/**
	 * Unlike the other constructors, the given string itself is passed as the message key, with no
	 * tokens.
	 */
	public InvalidReportColumnException(String errMsg) {
		super(errMsg,null);
	}

	public InvalidReportColumnException(Throwable e) {
		// The cause's message becomes the only token.
		super(INVALID_REPORT_COLUMN,new Object[] {e.getMessage()},e);
	}
	
	public InvalidReportColumnException(Object [] tokenValues,Throwable throwable) {
		super(INVALID_REPORT_COLUMN,tokenValues,throwable);
	}
	
	public InvalidReportColumnException(Object [] tokenValues) {
		super(INVALID_REPORT_COLUMN,tokenValues);
	}
}
