// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.CompareResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class CompareResponseDescriptor extends DsmlDescriptor {
    public CompareResponseDescriptor() {
        super(CompareResponse.class, "compareResponse", RESULT);
    }
}
