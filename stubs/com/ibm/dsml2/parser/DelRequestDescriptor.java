// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.DelRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class DelRequestDescriptor extends DsmlDescriptor {
    public DelRequestDescriptor() {
        super(DelRequest.class, "delRequest", new String[] {"@dn:dn"});
    }
}
