// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SubstringFilter: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class SubstringFilterDescriptor extends DsmlDescriptor {
    public SubstringFilterDescriptor() {
        super(SubstringFilter.class, "substrings", new String[] {"@name:name", "initial:initial:String",
                "any:any:String*", "final:final:String"});
    }
}
