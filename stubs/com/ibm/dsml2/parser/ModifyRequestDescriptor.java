// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModifyRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ModifyRequestDescriptor extends DsmlDescriptor {
    public ModifyRequestDescriptor() {
        super(ModifyRequest.class, "modifyRequest",
                new String[] {"@dn:dn", "modification:modification:Modification*"});
    }
}
