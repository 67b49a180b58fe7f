// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Present: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class PresentDescriptor extends DsmlDescriptor {
    public PresentDescriptor() {
        super(Present.class, "present", new String[] {"@name:name"});
    }
}
