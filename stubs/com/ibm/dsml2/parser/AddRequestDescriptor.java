// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AddRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class AddRequestDescriptor extends DsmlDescriptor {
    public AddRequestDescriptor() {
        super(AddRequest.class, "addRequest", new String[] {"@dn:dn", "attr:attr:Attr*"});
    }
}
