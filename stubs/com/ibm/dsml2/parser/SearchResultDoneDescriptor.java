// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchResultDone: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class SearchResultDoneDescriptor extends DsmlDescriptor {
    public SearchResultDoneDescriptor() {
        super(SearchResultDone.class, "searchResultDone", RESULT);
    }
}
