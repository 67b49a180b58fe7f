// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModifyResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ModifyResponseDescriptor extends DsmlDescriptor {
    public ModifyResponseDescriptor() {
        super(ModifyResponse.class, "modifyResponse", RESULT);
    }
}
