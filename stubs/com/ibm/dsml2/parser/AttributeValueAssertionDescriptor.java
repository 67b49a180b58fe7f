// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AttributeValueAssertion: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class AttributeValueAssertionDescriptor extends DsmlDescriptor {
    public AttributeValueAssertionDescriptor() {
        super(AttributeValueAssertion.class, "equalityMatch", new String[] {"@name:name", "value:value:String"});
    }
}
