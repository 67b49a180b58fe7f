// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.DsmlMessage: what every DSML request and
// response has, its requestID.
package com.ibm.dsml2.parser;

public class DsmlMessage {

    private String requestID;

    public String getRequestID() { return requestID; }
    public void setRequestID(String requestID) { this.requestID = requestID; }
}
