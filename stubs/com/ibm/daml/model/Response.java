// Stand-in for the agent protocol library's com.ibm.daml.model.Response: the result of one operation
// (response type, result code such as "success", "warning" or "failure", and error message).
package com.ibm.daml.model;

public class Response extends Operation {

    private String responseType;

    private String resultCode;

    private String errMessage;

    public Response() {
    }

    public Response(String responseType) {
        this.responseType = responseType;
    }

    public String getResponseType() { return responseType; }
    public void setResponseType(String responseType) { this.responseType = responseType; }
    public String getResultCode() { return resultCode; }
    public void setResultCode(String resultCode) { this.resultCode = resultCode; }
    public String getErrMessage() { return errMessage; }
    public void setErrMessage(String errMessage) { this.errMessage = errMessage; }

    public String toString() {
        return responseType + " " + resultCode + (errMessage != null ? ": " + errMessage : "");
    }
}
