// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.SearchRequestTypeDerefAliasesType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class SearchRequestTypeDerefAliasesType {

    public static final SearchRequestTypeDerefAliasesType NEVERDEREFALIASES = new SearchRequestTypeDerefAliasesType("neverDerefAliases");
    public static final SearchRequestTypeDerefAliasesType DEREFINSEARCHING = new SearchRequestTypeDerefAliasesType("derefInSearching");
    public static final SearchRequestTypeDerefAliasesType DEREFFINDINGBASEOBJ = new SearchRequestTypeDerefAliasesType("derefFindingBaseObj");
    public static final SearchRequestTypeDerefAliasesType DEREFALWAYS = new SearchRequestTypeDerefAliasesType("derefAlways");

    private static final SearchRequestTypeDerefAliasesType[] VALUES = {NEVERDEREFALIASES, DEREFINSEARCHING, DEREFFINDINGBASEOBJ, DEREFALWAYS};

    private final String value;

    private SearchRequestTypeDerefAliasesType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public static SearchRequestTypeDerefAliasesType valueOf(String text) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].value.equals(text)) {
                return VALUES[i];
            }
        }
        throw new IllegalArgumentException(text + " is not a valid SearchRequestTypeDerefAliasesType");
    }
}
