/*
 * Checked exception type, built with or without a detail message.
 */
package com.ibm;

public class UnableToCreateDirException extends Exception {

    public UnableToCreateDirException() {
        super();
    }

    public UnableToCreateDirException(String msg) {
        super(msg);
    }
}
