// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.DelResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class DelResponseDescriptor extends DsmlDescriptor {
    public DelResponseDescriptor() {
        super(DelResponse.class, "delResponse", RESULT);
    }
}
