// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.FilterSet: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class FilterSetDescriptor extends DsmlDescriptor {
    public FilterSetDescriptor() {
        super(FilterSet.class, "filterSet", new String[] {"and:filterGroup/and:FilterSet", "or:filterGroup/or:FilterSet",
                "not:filterGroup/not:Filter", "equalityMatch:filterGroup/equalityMatch:AttributeValueAssertion",
                "substrings:filterGroup/substrings:SubstringFilter",
                "greaterOrEqual:filterGroup/greaterOrEqual:AttributeValueAssertion",
                "lessOrEqual:filterGroup/lessOrEqual:AttributeValueAssertion", "present:filterGroup/present:Present",
                "approxMatch:filterGroup/approxMatch:AttributeValueAssertion"});
    }
}
