// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.ErrorResponseTypeTypeType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class ErrorResponseTypeTypeType implements java.io.Serializable {

    public static final ErrorResponseTypeTypeType NOTATTEMPTED = new ErrorResponseTypeTypeType(0, "notAttempted");
    public static final ErrorResponseTypeTypeType COULDNOTCONNECT = new ErrorResponseTypeTypeType(1, "couldNotConnect");
    public static final ErrorResponseTypeTypeType CONNECTIONCLOSED = new ErrorResponseTypeTypeType(2, "connectionClosed");
    public static final ErrorResponseTypeTypeType MALFORMEDREQUEST = new ErrorResponseTypeTypeType(3, "malformedRequest");
    public static final ErrorResponseTypeTypeType GATEWAYINTERNALERROR = new ErrorResponseTypeTypeType(4, "gatewayInternalError");
    public static final ErrorResponseTypeTypeType AUTHENTICATIONFAILED = new ErrorResponseTypeTypeType(5, "authenticationFailed");
    public static final ErrorResponseTypeTypeType UNRESOLVABLEURI = new ErrorResponseTypeTypeType(6, "unresolvableURI");
    public static final ErrorResponseTypeTypeType OTHER = new ErrorResponseTypeTypeType(7, "other");

    private static final ErrorResponseTypeTypeType[] VALUES = {NOTATTEMPTED, COULDNOTCONNECT, CONNECTIONCLOSED, MALFORMEDREQUEST, GATEWAYINTERNALERROR, AUTHENTICATIONFAILED, UNRESOLVABLEURI, OTHER};

    private final int type;
    private final String value;

    private ErrorResponseTypeTypeType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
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
