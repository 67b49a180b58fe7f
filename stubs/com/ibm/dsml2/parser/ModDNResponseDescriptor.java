// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModDNResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ModDNResponseDescriptor extends DsmlDescriptor {
    public ModDNResponseDescriptor() {
        super(ModDNResponse.class, "modDNResponse", RESULT);
    }
}
