// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ErrorResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ErrorResponseDescriptor extends DsmlDescriptor {
    public ErrorResponseDescriptor() {
        super(ErrorResponse.class, "errorResponse",
                new String[] {"@type:type", "message:message:String"});
    }
}
