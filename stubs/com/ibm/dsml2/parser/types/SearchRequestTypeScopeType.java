// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.SearchRequestTypeScopeType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class SearchRequestTypeScopeType {

    public static final SearchRequestTypeScopeType BASEOBJECT = new SearchRequestTypeScopeType("baseObject");
    public static final SearchRequestTypeScopeType SINGLELEVEL = new SearchRequestTypeScopeType("singleLevel");
    public static final SearchRequestTypeScopeType WHOLESUBTREE = new SearchRequestTypeScopeType("wholeSubtree");

    private static final SearchRequestTypeScopeType[] VALUES = {BASEOBJECT, SINGLELEVEL, WHOLESUBTREE};

    private final String value;

    private SearchRequestTypeScopeType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public static SearchRequestTypeScopeType valueOf(String text) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].value.equals(text)) {
                return VALUES[i];
            }
        }
        throw new IllegalArgumentException(text + " is not a valid SearchRequestTypeScopeType");
    }
}
