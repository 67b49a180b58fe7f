// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ExtendedRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ExtendedRequestDescriptor extends DsmlDescriptor {
    public ExtendedRequestDescriptor() {
        super(ExtendedRequest.class, "extendedRequest", new String[0]);
    }
}
