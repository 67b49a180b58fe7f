/*
 * Carries a message plus a nested cause kept in its own public field rather than the Throwable
 * cause. Its trace printing shows its own trace first, then the cause's trace after a separator
 * line.
 */
package com.ibm.itim.startup;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ServiceException extends Exception {
    public Throwable _cause = null;

    public ServiceException(String message, Throwable cause) {
        super(message);
        _cause = cause;
    }

    public ServiceException(String message) {
        this(message, null);
    }

    public void printStackTrace(PrintWriter s) {
        StringWriter stWriter = new StringWriter();
        PrintWriter tempWriter = new PrintWriter(stWriter);
        // The own trace is buffered in a StringWriter so it reaches s as a single println, ahead
        // of the nested part.
        super.printStackTrace(tempWriter);
        s.println(stWriter.toString());
        if (_cause != null) {
            s.println("-- Nested Throwable --");
            _cause.printStackTrace(s);
        }
        s.flush();
    }

    public void printStackTrace(PrintStream s) {
        // Wraps the stream so all printing, including the final flush, goes through the
        // PrintWriter version.
        printStackTrace(new PrintWriter(s));
    }

    public void printStackTrace() {
        printStackTrace(System.err);

    }
}
