package com.ibm.dom.wrappers;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Thrown if an assertion failure occurs.
 */
public class AssertionFailure extends RuntimeException {
    //
    // instance data members
    //
    private Throwable throwable; // nested throwable

    /**
     * Constructs an assertion failiure with a detailed error
     * message and a nested throwable.
     * @param message detailed error message.
     * @param throwable nested throwable.
     */
    public AssertionFailure(String message,Throwable throwable) {
	// The nested throwable is kept in a field of its own, not passed to super as the cause, so the
	// standard cause chain stays empty and the overrides below print it themselves.
	super(message);
	this.throwable = throwable;
    }
    
    /**
     * Constructs an assertion failiure with a detailed error
     * message.
     * @param message detaild error message.
     */
    public AssertionFailure(String message) {
	super(message);
    }
    
    /**
     * Prints the stack trace of the assertion failiure.
     */
    public void printStackTrace() {
	// The nested trace is printed first, then the separator, then this failure's trace, so the
	// outermost failure appears last.
	if (throwable != null) {
	    throwable.printStackTrace();
	    System.err.println("------- Nested Within -------");
	}
	super.printStackTrace();
    }

    /**
     * Prints the stack trace of the assertion failiure.
     * @param s print stream where this stack trace is written.
     */
    public void printStackTrace(PrintStream s) {
	// Same order as the no-argument form, but everything goes to the given stream.
	if (throwable != null) {
	    throwable.printStackTrace(s);
	    s.println("------- Nested Within -------");
	}
	super.printStackTrace(s);
    }
 
    /**
     * Prints the stack trace of the assertion failiure.
     * @param s print writer where this stack trace is written.
     */
    public void printStackTrace(PrintWriter s) {
	// Same order as the no-argument form, but everything goes to the given writer.
	if (throwable != null) {
	    throwable.printStackTrace(s);
	    s.println("------- Nested Within -------");
	}
	super.printStackTrace(s);
    }

}
