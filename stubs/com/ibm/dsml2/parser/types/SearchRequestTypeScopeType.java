// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.SearchRequestTypeScopeType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class SearchRequestTypeScopeType implements java.io.Serializable {

    public static final SearchRequestTypeScopeType BASEOBJECT = new SearchRequestTypeScopeType(0, "baseObject");
    public static final SearchRequestTypeScopeType SINGLELEVEL = new SearchRequestTypeScopeType(1, "singleLevel");
    public static final SearchRequestTypeScopeType WHOLESUBTREE = new SearchRequestTypeScopeType(2, "wholeSubtree");

    private static final SearchRequestTypeScopeType[] VALUES = {BASEOBJECT, SINGLELEVEL, WHOLESUBTREE};

    private final int type;
    private final String value;

    private SearchRequestTypeScopeType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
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
