// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ExtendedResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ExtendedResponseDescriptor extends DsmlDescriptor {
    public ExtendedResponseDescriptor() {
        super(ExtendedResponse.class, "extendedResponse", RESULT);
    }
}
