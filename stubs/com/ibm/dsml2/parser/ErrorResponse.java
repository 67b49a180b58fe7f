// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ErrorResponse: <errorResponse type=".."><message>..</message></errorResponse>.
package com.ibm.dsml2.parser;

import com.ibm.dsml2.parser.types.ErrorResponseTypeTypeType;

public class ErrorResponse extends DsmlMessage {

    private ErrorResponseTypeTypeType type;
    private String message;

    public ErrorResponseTypeTypeType getType() { return type; }
    public void setType(ErrorResponseTypeTypeType type) { this.type = type; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
