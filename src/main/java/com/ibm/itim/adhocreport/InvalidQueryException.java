/*
 * Reports an invalid query under the fixed INVALID_QUERY message key; constructors vary only the
 * tokens and cause passed on.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;

public class InvalidQueryException extends com.ibm.itim.exception.ITIMException {
	
	// Invalid Query Exception
	public static final String INVALID_QUERY = "com.ibm.itim.adhocreport.INVALID_QUERY";

	public InvalidQueryException() {
		super(INVALID_QUERY,null);
	}
		
	/**
	 * The cause's message becomes the only token.
	 */
	public InvalidQueryException(Throwable e) {
		super(INVALID_QUERY,new Object[] {e.getMessage()},e);
	}
	
	public InvalidQueryException(Object [] tokenValues,Throwable throwable) {
		super(INVALID_QUERY,tokenValues,throwable);
	}
}
