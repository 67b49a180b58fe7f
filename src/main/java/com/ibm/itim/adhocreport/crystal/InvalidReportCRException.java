/*
 * Checked exception that carries only a message supplied by the caller, with no key or cause.
 */
package com.ibm.itim.adhocreport.crystal;

public class InvalidReportCRException extends java.lang.Exception {
	public InvalidReportCRException(String msg) {
		super(msg);
	}
}
