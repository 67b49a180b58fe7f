// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AddResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class AddResponseDescriptor extends DsmlDescriptor {
    public AddResponseDescriptor() {
        super(AddResponse.class, "addResponse", RESULT);
    }
}
