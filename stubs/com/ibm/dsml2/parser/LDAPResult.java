// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.LDAPResult: what every DSML operation
// response has (resultCode, errorMessage, matchedDN).
package com.ibm.dsml2.parser;

public class LDAPResult extends DsmlMessage {

    private String matchedDN;
    private ResultCode resultCode;
    private String errorMessage;

    public String getMatchedDN() { return matchedDN; }
    public void setMatchedDN(String matchedDN) { this.matchedDN = matchedDN; }
    public ResultCode getResultCode() { return resultCode; }
    public void setResultCode(ResultCode resultCode) { this.resultCode = resultCode; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
