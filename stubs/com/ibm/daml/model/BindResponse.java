// Stand-in for the agent protocol library's com.ibm.daml.model.BindResponse: the response to a
// BindRequest.
package com.ibm.daml.model;

public class BindResponse extends Response {

    public BindResponse() {
        super("BindResponse");
    }
}
