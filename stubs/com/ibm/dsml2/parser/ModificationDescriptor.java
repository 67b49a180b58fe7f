// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Modification: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ModificationDescriptor extends DsmlDescriptor {
    public ModificationDescriptor() {
        super(Modification.class, "modification",
                new String[] {"@name:name", "@operation:operation", "value:value:String*"});
    }
}
