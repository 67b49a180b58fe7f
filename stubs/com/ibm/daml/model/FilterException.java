// Stand-in for the agent protocol library's com.ibm.daml.model.FilterException: a search filter that
// cannot be parsed or written.
package com.ibm.daml.model;

public class FilterException extends Exception {

    public FilterException(String message) {
        super(message);
    }
}
