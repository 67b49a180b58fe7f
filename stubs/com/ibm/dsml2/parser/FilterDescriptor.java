// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Filter: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class FilterDescriptor extends DsmlDescriptor {
    public FilterDescriptor() {
        super(Filter.class, "filter", new String[] {"and:filterGroup.and:FilterSet", "or:filterGroup.or:FilterSet",
                "not:filterGroup.not:Filter", "equalityMatch:filterGroup.equalityMatch:AttributeValueAssertion",
                "substrings:filterGroup.substrings:SubstringFilter",
                "greaterOrEqual:filterGroup.greaterOrEqual:AttributeValueAssertion",
                "lessOrEqual:filterGroup.lessOrEqual:AttributeValueAssertion", "present:filterGroup.present:Present",
                "approxMatch:filterGroup.approxMatch:AttributeValueAssertion"});
    }
}
