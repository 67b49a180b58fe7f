// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.CompareRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class CompareRequestDescriptor extends DsmlDescriptor {
    public CompareRequestDescriptor() {
        super(CompareRequest.class, "compareRequest", new String[0]);
    }
}
