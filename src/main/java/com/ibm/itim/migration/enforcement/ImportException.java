/*
 * Exception for import enforcement failures, carrying a message ID and token values; wrapException
 * takes both from any caught exception through StandardExceptionParameters and keeps it as the
 * cause.
 */
package com.ibm.itim.migration.enforcement;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

public class ImportException extends ITIMException {
	
	public ImportException(String msg, Object[] tokenValues) {
		super(msg, tokenValues);
	}
	
	public ImportException(String msg, Object[] tokenValues, Throwable throwable){
		super(msg, tokenValues, throwable);    
	}
	
	public static ImportException wrapException(Exception e) {

		StandardExceptionParameters params = new StandardExceptionParameters(e);
		
		return new ImportException(params.getMessageId(), params.getTokens(), e);
	}
}
