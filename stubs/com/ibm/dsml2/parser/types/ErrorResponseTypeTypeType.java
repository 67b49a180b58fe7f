// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.ErrorResponseTypeTypeType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class ErrorResponseTypeTypeType {

    public static final ErrorResponseTypeTypeType NOTATTEMPTED = new ErrorResponseTypeTypeType("notAttempted");
    public static final ErrorResponseTypeTypeType COULDNOTCONNECT = new ErrorResponseTypeTypeType("couldNotConnect");
    public static final ErrorResponseTypeTypeType CONNECTIONCLOSED = new ErrorResponseTypeTypeType("connectionClosed");
    public static final ErrorResponseTypeTypeType MALFORMEDREQUEST = new ErrorResponseTypeTypeType("malformedRequest");
    public static final ErrorResponseTypeTypeType GATEWAYINTERNALERROR = new ErrorResponseTypeTypeType("gatewayInternalError");
    public static final ErrorResponseTypeTypeType AUTHENTICATIONFAILED = new ErrorResponseTypeTypeType("authenticationFailed");
    public static final ErrorResponseTypeTypeType UNRESOLVABLEURI = new ErrorResponseTypeTypeType("unresolvableURI");
    public static final ErrorResponseTypeTypeType OTHER = new ErrorResponseTypeTypeType("other");

    private static final ErrorResponseTypeTypeType[] VALUES = {NOTATTEMPTED, COULDNOTCONNECT, CONNECTIONCLOSED, MALFORMEDREQUEST, GATEWAYINTERNALERROR, AUTHENTICATIONFAILED, UNRESOLVABLEURI, OTHER};

    private final String value;

    private ErrorResponseTypeTypeType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public static ErrorResponseTypeTypeType valueOf(String text) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].value.equals(text)) {
                return VALUES[i];
            }
        }
        throw new IllegalArgumentException(text + " is not a valid ErrorResponseTypeTypeType");
    }
}
