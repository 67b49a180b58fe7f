// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModDNRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ModDNRequestDescriptor extends DsmlDescriptor {
    public ModDNRequestDescriptor() {
        super(ModDNRequest.class, "modDNRequest", new String[0]);
    }
}
