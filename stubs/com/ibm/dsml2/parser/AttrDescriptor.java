// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Attr: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class AttrDescriptor extends DsmlDescriptor {
    public AttrDescriptor() {
        super(Attr.class, "attr", new String[] {"@name:name", "value:value:String*"});
    }
}
