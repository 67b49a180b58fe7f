/*
 * Exception for a report document that is not initialized, sharing one fixed key whether it is
 * thrown bare or wrapping a cause.
 */
package com.ibm.itim.adhocreport.crystal;

import com.ibm.itim.exception.ITIMException;

public class ReportDocumentCRNotInitializedException extends ITIMException {
	
	private static final String key = "com.ibm.itim.adhocreport.crystal.REPORT_DOCUMENT_NOT_INITIALIZED_ERROR";

	public ReportDocumentCRNotInitializedException() {
		super(key, null);
	}

	/**
	 * The cause must be non-null: its message becomes the key's single argument, and the cause
	 * stays chained.
	 */
	public ReportDocumentCRNotInitializedException(Throwable unwrapException) {
		super(key, new Object[] {unwrapException.getMessage()}, unwrapException);
	}

}
