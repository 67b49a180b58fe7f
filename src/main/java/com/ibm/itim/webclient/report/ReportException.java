/*
 * Checked exception for report errors, with or without a message text.
 */
package com.ibm.itim.webclient.report;

/**
 * Exception specific to report
 */
public class ReportException extends Exception {

    public ReportException() {
        super();
    }

    public ReportException(String msg) {
        super(msg);
    }

}
