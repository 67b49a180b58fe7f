// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AbandonRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class AbandonRequestDescriptor extends DsmlDescriptor {
    public AbandonRequestDescriptor() {
        super(AbandonRequest.class, "abandonRequest", new String[0]);
    }
}
